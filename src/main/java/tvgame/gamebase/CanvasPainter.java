/*
 * Wraps an Android Canvas and one Paint so game code can draw lines, rectangles, text and bitmaps
 * using x, y, width and height instead of Android's edge coordinates. The Paint is shared state:
 * colour and text size set through the setters apply to every later draw and measurement. The
 * canvas may start null and can be swapped with setCanvas; any draw call made while it is null
 * throws a NullPointerException.
 */
package tvgame.gamebase;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

public final class CanvasPainter
{
  private Canvas canvas;
  private Paint paint;

  /**
   * Leaves the canvas null, so setCanvas must be called before any draw method.
   */
  public CanvasPainter()
  {
    this(null);
  }

  public CanvasPainter(Canvas canvas) {
    this.canvas = canvas;
    // Asks for a bold typeface by family name; the text size starts at 30.
    Typeface typeface = Typeface.create("宋体", 1);
    this.paint = new Paint();
    this.paint.setTextSize(30.0F);
    this.paint.setAntiAlias(true);
    this.paint.setFakeBoldText(false);
    this.paint.setTypeface(typeface);
  }

  public final int getColor() {
    return this.paint.getColor();
  }

  /**
   * Uses the tight ink bounds from getTextBounds, which can be narrower than the advance width
   * that Paint.measureText reports.
   */
  public final int measureTextWidth(String text) {
    Rect r = new Rect();
    this.paint.getTextBounds(text, 0, text.length(), r);

    return r.width();
  }

  public final CanvasPainter setCanvas(Canvas canvas) {
    this.canvas = canvas;
    return this;
  }

  /**
   * Forces full alpha: 0x336699 becomes 0xFF336699, and any alpha bits the caller passes end up
   * opaque.
   */
  public final void setColor(int rgb) {
    this.paint.setColor(0xFF000000 | rgb);
  }

  /**
   * Packs the components as 0xFFRRGGBB, so (255, 128, 0) gives 0xFFFF8000. If any component lies
   * outside 0 to 255, the call is ignored and the previous colour stays.
   */
  public final void setColorRgb(int r, int g, int b)
  {
    if ((r >= 0) && (r <= 255) && (g >= 0) && (g <= 255) && (b >= 0) && 
      (b <= 255))
      this.paint.setColor(0xFF000000 | r << 16 | g << 8 | b);
  }

  public final void drawLine(int x1, int y1, int x2, int y2)
  {
    this.canvas.drawLine(x1, y1, x2, y2, this.paint);
  }

  /**
   * Same call as drawRoundRect. No method here changes the Paint's default FILL style, so both
   * methods fill.
   */
  public final void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
    this.canvas.drawRoundRect(new RectF(x, y, x + width, y + height), arcWidth, arcHeight, this.paint);
  }

  // anchor bits: 1 = horizontal center, 8 = right, 2 = vertical center, 0x20 = bottom
  public final void drawBitmapAligned(Bitmap bitmap, int x, int y, int anchor) {
    Rect src = new Rect();
    Rect dst = new Rect();
    src.left = 0;
    src.top = 0;
    src.right = bitmap.getWidth();
    src.bottom = bitmap.getHeight();

    dst.left = x;
    dst.top = y;

    int width = bitmap.getWidth();
    int height = bitmap.getHeight();

    // The horizontal and vertical anchors are independent, and centre wins when a right or bottom
    // bit is also set. A 40x20 bitmap at (100, 50) with anchor 1|0x20 gets its top-left corner at
    // (80, 30).
    if ((anchor & 0x1) != 0)
      dst.left -= width / 2;
    else if ((anchor & 0x8) != 0)
      dst.left -= width;
    if ((anchor & 0x2) != 0)
      dst.top -= height / 2;
    else if ((anchor & 0x20) != 0) {
      dst.top -= height;
    }

    // The destination keeps the bitmap's own size, so nothing is scaled.
    dst.right = (dst.left + src.right);
    dst.bottom = (dst.top + src.bottom);

    this.canvas.drawBitmap(bitmap, src, dst, null);
  }

  /**
   * Copies a width x height region starting at (srcX, srcY) to (x, y) at 1:1 scale.
   */
  public final void drawBitmapRegion(Bitmap bitmap, int srcX, int srcY, int width, int height, int x, int y) {
    Rect src = new Rect();
    Rect dst = new Rect();
    src.left = srcX;
    src.top = srcY;
    src.right = (src.left + width);
    src.bottom = (src.top + height);
    dst.left = x;
    dst.top = y;
    dst.right = (dst.left + width);
    dst.bottom = (dst.top + height);
    this.canvas.drawBitmap(bitmap, src, dst, null);
  }

  /**
   * Treats y as the top of the text; Canvas.drawText expects a baseline, so the height of the
   * measured bounds is added. That height depends on the string, so strings with and without tall
   * or descending glyphs land on slightly different baselines.
   */
  public final void drawText(String text, int x, int y) {
    Rect r = new Rect();
    this.paint.getTextBounds(text, 0, text.length(), r);

    int rh = r.height();

    this.canvas.drawText(text, x, y + rh, this.paint);
  }

  /**
   * 32 against the starting size of 30.
   */
  public final void setLargeTextSize()
  {
    this.paint.setTextSize(32.0F);
  }

  public final void setTextSize(int textSize) {
    this.paint.setTextSize(textSize);
  }

  public final void drawRect(int x, int y, int width, int height) {
    this.canvas.drawRect(x, y, x + width, y + height, this.paint);
  }

  public final void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
  {
    this.canvas.drawRoundRect(new RectF(x, y, x + width, y + height), arcWidth, arcHeight, this.paint);
  }

  /**
   * Ink width of one "中" glyph at the current text size.
   */
  public final int measureChineseCharWidth() {
    Rect r = new Rect();
    this.paint.getTextBounds("中", 0, 1, r);

    return r.width();
  }

  /**
   * Same call as drawRect; both draw with the shared Paint's current style.
   */
  public final void fillRect(int x, int y, int width, int height) {
    this.canvas.drawRect(x, y, x + width, y + height, this.paint);
  }
}
