/*
 * Key-driven numeric input box. A focus state selects the text field or one of three buttons, and
 * handleKey edits the digits or moves the focus and reports confirm or cancel. init loads the
 * images and sets the limits, and reset clears the text and makes the box active. draw paints the
 * box, the plain or masked text and the focused button, and paints nothing while the box is
 * inactive.
 */
package tvgame.gamebase;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;

public final class PasswordInput {
    int posX;
    int posY;
    /**
     * Focus: 0 is the text field, and 1, 2 and 3 are the buttons drawn left to right; handleKey
     * only ever sets 0 to 3.
     */
    public int state;
    private Context context;
    private StringBuffer inputText;
    /**
     * Holds one '*' per digit of inputText; both buffers grow and shrink together so they keep the
     * same length.
     */
    private StringBuffer maskText;
    private int maxLength;
    private boolean masked;
    private boolean active;
    private Bitmap bgBitmap = null;
    private Bitmap picBitmap = null;
    private Bitmap keyBitmap = null;

    public PasswordInput(Context context) {
        this.context = context;
        this.inputText = new StringBuffer();
        this.maskText = new StringBuffer();
        this.active = false;
    }

    /**
     * Returns 1 when the entry is confirmed, -1 when it is cancelled and 0 otherwise; confirming
     * or cancelling also makes the box inactive.
     */
    public final int handleKey(int keyCode) {
        byte result = 0;
        if (this.state == 0) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    this.state = 1;
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    this.active = false;
                    result = 1;
                    break;
                case KeyEvent.KEYCODE_0:
                case KeyEvent.KEYCODE_1:
                case KeyEvent.KEYCODE_2:
                case KeyEvent.KEYCODE_3:
                case KeyEvent.KEYCODE_4:
                case KeyEvent.KEYCODE_5:
                case KeyEvent.KEYCODE_6:
                case KeyEvent.KEYCODE_7:
                case KeyEvent.KEYCODE_8:
                case KeyEvent.KEYCODE_9:
                    // Digits are taken only while the field has focus, and a maxLength of zero or
                    // below means no limit; e.g. with maxLength 6 a seventh digit is ignored.
                    // KEYCODE_0 to KEYCODE_9 are consecutive, so the subtraction yields the digit.
                    if (this.maxLength <= 0 || this.inputText.length() < this.maxLength) {
                        this.inputText.append("" + (keyCode - KeyEvent.KEYCODE_0));
                        this.maskText.append('*');
                    }
                    break;
                default:
                    break;
            }
        } else if (this.state == 1) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                this.active = false;
                result = 1;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                this.state = 3;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                this.state = 2;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                this.state = 0;
            }
        } else if (this.state == 2) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                // The middle button deletes the last digit and its mask character, and does
                // nothing on empty input.
                if (this.inputText.length() > 0) {
                    this.inputText.deleteCharAt(this.inputText.length() - 1);
                    this.maskText.deleteCharAt(this.maskText.length() - 1);
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                this.state = 1;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                this.state = 3;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                this.state = 0;
            }
        } else if (this.state == 3) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                this.active = false;
                result = -1;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                this.state = 2;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                this.state = 1;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                this.state = 0;
            }
        }
        return result;
    }

    public final void reset() {
        this.active = true;
        this.inputText.setLength(0);
        this.maskText.setLength(0);
        this.state = 0;
    }

    /**
     * The background and button images are loaded once and kept across calls, while the title
     * image is reloaded each time and cleared when titlePath is null. init does not make the box
     * active; reset does.
     */
    public final void init(String titlePath, int maxLength, boolean masked) {
        try {
            if (this.bgBitmap == null) {
                this.bgBitmap = BitmapUtil.loadBitmap(this.context, "hall/d_password.png");
            }
            if (this.keyBitmap == null) {
                this.keyBitmap = BitmapUtil.loadBitmap(this.context, "hall/d_btn.png");
            }
            this.picBitmap = null;
            if (titlePath != null) {
                this.picBitmap = BitmapUtil.loadBitmap(this.context, titlePath);
            }
        } catch (Exception e) {
        }

        this.posX = 260;
        this.posY = 162;
        this.inputText.setLength(0);
        this.maskText.setLength(0);
        this.state = 0;
        this.masked = masked;
        this.maxLength = maxLength;
    }

    public final void draw(CanvasPainter renderer) {
        if (this.active) {
            // The painter's color is saved and restored, so drawing this box leaves the caller's
            // color unchanged.
            int color = renderer.getColor();
            renderer.setColor(0xffffff);
            renderer.drawBitmapAligned(this.bgBitmap, this.posX, this.posY, 0);
            if (this.picBitmap != null) {
                renderer.drawBitmapAligned(this.picBitmap, this.posX + (this.bgBitmap.getWidth() - this.picBitmap.getWidth()) / 2, this.posY + 10, 0);
            }

            if (this.state == 0) {
                if (this.masked) {
                    // The trailing bar acts as a caret and shows only while the text field has
                    // focus.
                    renderer.drawText(this.maskText + "|", this.posX + 26, this.posY + 86);
                } else {
                    renderer.drawText(this.inputText + "|", this.posX + 26, this.posY + 86);
                }
            } else {
                if (this.masked) {
                    renderer.drawText(this.maskText.toString(), this.posX + 26, this.posY + 86);
                } else {
                    renderer.drawText(this.inputText.toString(), this.posX + 26, this.posY + 86);
                }

                Bitmap bitmap = this.keyBitmap;
                // keyBitmap stacks three 48 px high button images; state 1 uses rows 0 to 47 and
                // state 3 rows 96 to 143.
                int frameY = (this.state - 1) * 48;
                // Buttons sit 133 px apart starting at posX + 13; with posX 260, state 1 draws at
                // x 273, state 2 at 406 and state 3 at 539, all at posY + 135.
                int buttonsLeft = this.posX + 13 - 133;
                renderer.drawBitmapRegion(bitmap, 0, frameY, 108, 48, buttonsLeft + this.state * 133, this.posY + 135);
            }

            renderer.setColor(color);
        }
    }

    public final String getText() {
        return this.inputText.toString();
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void deactivate() {
        this.active = false;
    }
}
