package tvgame.gamebase;

import android.content.Context;
import android.graphics.Bitmap;

public final class PasswordInput {
    int posX;
    int posY;
    public int state;
    private Context context;
    private StringBuffer inputText;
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

    public final int handleKey(int i) {
        byte kcode = 0;
        if (this.state == 0) {
            switch (i) {
                case 20:
                    this.state = 1;
                    break;
                case 23:
                    this.active = false;
                    kcode = 1;
                    break;
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                    if (this.maxLength <= 0 || this.inputText.length() < this.maxLength) {
                        this.inputText.append("" + (i - 7));
                        this.maskText.append('*');
                    }
                    break;
                default:
                    break;
            }
        } else if (this.state == 1) {
            if (i == 23) {
                this.active = false;
                kcode = 1;
            } else if (i == 21) {
                this.state = 3;
            } else if (i == 22) {
                this.state = 2;
            } else if (i == 19) {
                this.state = 0;
            }
        } else if (this.state == 2) {
            if (i == 23) {
                if (this.inputText.length() > 0) {
                    this.inputText.deleteCharAt(this.inputText.length() - 1);
                    this.maskText.deleteCharAt(this.maskText.length() - 1);
                }
            } else if (i == 21) {
                this.state = 1;
            } else if (i == 22) {
                this.state = 3;
            } else if (i == 19) {
                this.state = 0;
            }
        } else if (this.state == 3) {
            if (i == 23) {
                this.active = false;
                kcode = -1;
            } else if (i == 21) {
                this.state = 2;
            } else if (i == 22) {
                this.state = 1;
            } else if (i == 19) {
                this.state = 0;
            }
        }
        return kcode;
    }

    public final void reset() {
        this.active = true;
        this.inputText.setLength(0);
        this.maskText.setLength(0);
        this.state = 0;
    }

    public final void init(String str, int i, boolean flag) {
        try {
            if (this.bgBitmap == null) {
                this.bgBitmap = BitmapUtil.loadBitmap(this.context, "hall/d_password.png");
            }
            if (this.keyBitmap == null) {
                this.keyBitmap = BitmapUtil.loadBitmap(this.context, "hall/d_btn.png");
            }
            this.picBitmap = null;
            if (str != null) {
                this.picBitmap = BitmapUtil.loadBitmap(this.context, str);
            }
        } catch (Exception e) {
        }

        this.posX = 260;
        this.posY = 162;
        this.inputText.setLength(0);
        this.maskText.setLength(0);
        this.state = 0;
        this.masked = flag;
        this.maxLength = i;
    }

    public final void draw(CanvasPainter renderer) {
        if (this.active) {
            int i = renderer.getColor();
            renderer.setColor(0xffffff);
            renderer.drawBitmapAligned(this.bgBitmap, this.posX, this.posY, 0);
            if (this.picBitmap != null) {
                renderer.drawBitmapAligned(this.picBitmap, this.posX + (this.bgBitmap.getWidth() - this.picBitmap.getWidth()) / 2, this.posY + 10, 0);
            }

            if (this.state == 0) {
                if (this.masked) {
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
                int i1 = (this.state - 1) * 48;
                int i2 = this.posX + 13 - 133;
                renderer.drawBitmapRegion(bitmap, 0, i1, 108, 48, i2 + this.state * 133, this.posY + 135);
            }

            renderer.setColor(i);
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
