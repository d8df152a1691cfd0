package com.galrorex.game.mj.render;

import com.galrorex.game.mj.MahjongScreen;

import tvgame.gamebase.CanvasPainter;

/**
 * A button slot. buttonId is passed to drawButton as the button id, and offsetX and offsetY shift
 * every slot at once.
 */
final class ButtonSlot
{
  int x;
  int y;
  int height;
  int buttonId;
  boolean visible;
  boolean showArrow;
  int width;
  public static int offsetX = 0;
  public static int offsetY = 0;

  public ButtonSlot(int x, int y, int buttonId, int width, int height)
  {
    this.x = x;
    this.y = y;
    this.buttonId = buttonId;
    this.width = width;
    this.height = height;
    this.visible = true;
  }

  public final void draw(CanvasPainter canvas)
  {
    if (this.visible)
      BoardImages.drawButton(canvas, offsetX+this.x, offsetY+this.y, this.buttonId, this.showArrow);
  }

  public final void drawArrow(CanvasPainter canvas)
  {
    if ((this.visible) && (this.showArrow))
    {
      canvas.getColor();  
    	
      if (this.buttonId == 9)
      {
    	  // The arrow is centred over the same column drawButton uses and bobs 2 px. With
    	  // width 100 and a 40 px arrow it sits 30 px into the column.
    	  canvas.drawBitmapAligned(BoardImages.arrowBitmap, offsetX+(this.buttonId - 4) * this.width + (this.width - BoardImages.arrowBitmap.getWidth() >> 1), offsetY-BoardImages.arrowBitmap.getHeight() - (MahjongScreen.frameCounter / 2 % 2) * 2,0);
      }
      else
      {
    	  canvas.drawBitmapAligned(BoardImages.arrowBitmap, offsetX+(this.buttonId - 3) * this.width + (this.width - BoardImages.arrowBitmap.getWidth() >> 1), offsetY-BoardImages.arrowBitmap.getHeight() - (MahjongScreen.frameCounter / 2 % 2) * 2,0);
   	  } 

    }
  }
}
