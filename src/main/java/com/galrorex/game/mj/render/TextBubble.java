/*
 * Shows a player's chat text as a rounded, bordered bubble that wraps to a set width and
 * disappears six seconds after it is set. setText measures text with the canvas that draw stored,
 * so draw must have run once before non-empty text is set. setText stores the wrapped lines and
 * box size; each draw call checks the elapsed time, then paints the box and the lines.
 */
package com.galrorex.game.mj.render;

import java.util.Vector;

import tvgame.gamebase.CanvasPainter;

public final class TextBubble
{
  private static int DISPLAY_SECONDS = 6;
  private CanvasPainter canvas;
  private boolean highlight;
  private boolean visible;
  /**
   * Whole seconds since the epoch, cast to int, taken when the text was set.
   */
  private int startTime;
  private int x;
  private int y;
  private int textWidth;
  private int boxHeight;
  private int lineCount;
  /**
   * Wrapping width; 5 px of it is kept as margin, so lines fit within 181 px.
   */
  private int maxWidth = 186;
  private String text = null;
  private Vector lines;
  private int textColor;
  public TextBubble(int x, int y)
  {
    this.x = x;
    this.y = y;

    this.visible = false;
    this.lines = new Vector();
   }

  public final void setText(String str, boolean highlight)
  {
    this.textColor = 16777215;
    this.text = str;
    if (this.text != "") {
      this.lines.removeAllElements();
      // wrap the text into lines that fit the bubble width
      while (true) {
        // Text of at most (186 - 5) / 20 = 9 chars is left unwrapped.
        int length = this.text.length();
        if (length <= (this.maxWidth - 5) / 20)
          break;
        int cut;
         // Starting at 9 chars, the loop grows the cut until the prefix is wider than 181 px, then
         // steps back one. At 20 px a char, the 10-char prefix measures 200, so 9 chars are split
         // off.
         for (cut = (this.maxWidth - 5) / 20; cut < length; cut++)
        {
          if (this.canvas.measureTextWidth(this.text.substring(0, cut)) <= this.maxWidth - 5)
            continue;
          cut--;
          break;
        }
        // The whole remainder fits, so it becomes the last line.
        if (cut == length)
          break;
        this.lines.addElement(this.text.substring(0, cut));
        this.text = this.text.substring(cut);
      }
      
      this.lines.addElement(this.text);
      this.lineCount = this.lines.size();
      int boxWidth;
      if (this.lineCount == 1)
      {
        boxWidth = this.canvas.measureTextWidth(this.text);
      }
      else
      {
        // For two or more lines, the box is the wider of maxWidth and the second line's width.
        int w = this.canvas.measureTextWidth(this.lines.elementAt(1).toString());
        boxWidth = (this.maxWidth > w ? this.maxWidth : w);
      }

      this.textWidth = boxWidth;
      // Lines are drawn 5 px further apart than their height (draw), so each line after the first adds 5.
      this.boxHeight = (this.lineCount * (this.canvas.measureChineseCharWidth() + 5) + 1);
    }

    this.visible = true;
    this.highlight = highlight;
    this.startTime = (int) (System.currentTimeMillis() / 1000L);
  }

  public final void draw(CanvasPainter g)
  {
    this.canvas = g;
    if (this.visible)
    {
      // Elapsed time is counted in whole seconds, and at more than 6 the bubble is hidden.
      if ((int) (System.currentTimeMillis() / 1000L) - this.startTime <= DISPLAY_SECONDS)
        do
        {
          int left = this.x;
          // Anchors right of x 520 put the box to the left of the anchor, so the bubble stays on
          // screen.
          if (left > 520)
            left -= this.textWidth;
          int savedColor = this.canvas.getColor();

          this.canvas.setColorRgb(34, 40, 14);
          this.canvas.fillRoundRect(left - 5, this.y - 5, this.textWidth + 10, this.boxHeight + 10, 8, 8);
          this.canvas.setColorRgb(154, 128, 67);
          this.canvas.fillRoundRect(left - 4, this.y - 4, this.textWidth + 8, this.boxHeight + 8, 8, 8);
          this.canvas.setColorRgb(89, 71, 34);
          this.canvas.fillRoundRect(left - 3, this.y - 3, this.textWidth + 6, this.boxHeight + 6, 8, 8);
          this.canvas.setColorRgb(127, 139, 65);
          this.canvas.fillRoundRect(left - 2, this.y - 2, this.textWidth + 4, this.boxHeight + 4, 8, 8);
          this.canvas.setColorRgb(34, 40, 14);
          this.canvas.fillRoundRect(left - 1, this.y - 1, this.textWidth + 2, this.boxHeight + 2, 8, 8);
          this.canvas.setColorRgb(200, 228, 185);
          this.canvas.fillRoundRect(left, this.y, this.textWidth + 1, this.boxHeight, 8, 8);

          this.canvas.setTextSize(20);
          this.canvas.setColor(this.textColor);
          // highlight chooses the text colour and overrides textColor; the caller's colour is put
          // back after drawing.
          if (this.highlight)
          {
            this.canvas.setColor(6684825);
          }
          else
          {
            this.canvas.setColor(13056);
          }

          int lineStep = this.canvas.measureChineseCharWidth() + 5;
          for (int line = 0; ; line++)
          {
            if (line >= this.lines.size())
              break;
            if (this.lines.elementAt(line) == null)
              continue;
            this.canvas.drawText((String) this.lines.elementAt(line), left + 3, this.y + 3 + line * lineStep);
          }
          this.canvas.setColor(savedColor);
        }
        while (false);
      else
        this.visible = false;
    }
  }
}
