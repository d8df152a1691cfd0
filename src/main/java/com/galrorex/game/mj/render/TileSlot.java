package com.galrorex.game.mj.render;

import com.galrorex.game.mj.MahjongScreen;

import tvgame.gamebase.CanvasPainter;

/**
 * A button slot. seat is passed to drawHandTile as the button id, and offsetX and offsetY shift
 * every slot at once.
 */
final class TileSlot
{
  int tileX;
  int tileY;
  int tileValue;
  int seat;
  boolean visible;
  boolean showArrow;
  int spacing;
  public static int offsetX = 0;
  public static int offsetY = 0;

  public TileSlot(int x, int y, int seat, int spacing, int val)
  {
    this.tileX = x;
    this.tileY = y;
    this.seat = seat;
    this.spacing = spacing;
    this.tileValue = val;
    this.visible = true;
  }

  public final void draw(CanvasPainter canvas)
  {
    if (this.visible)
      BoardImages.drawHandTile(canvas, offsetX+this.tileX, offsetY+this.tileY, this.seat, this.showArrow);
  }

  public final void drawArrow(CanvasPainter canvas)
  {
    if ((this.visible) && (this.showArrow))
    {
      canvas.getColor();  
    	
      if (this.seat == 9)
      {
    	  // The arrow is centred over the same column drawHandTile uses and bobs 2 px. With
    	  // spacing 100 and a 40 px arrow it sits 30 px into the column.
    	  canvas.drawBitmapAligned(BoardImages.arrowBitmap, offsetX+(this.seat - 4) * this.spacing + (this.spacing - BoardImages.arrowBitmap.getWidth() >> 1), offsetY-BoardImages.arrowBitmap.getHeight() - (MahjongScreen.frameCounter / 2 % 2) * 2,0);
      }
      else
      {
    	  canvas.drawBitmapAligned(BoardImages.arrowBitmap, offsetX+(this.seat - 3) * this.spacing + (this.spacing - BoardImages.arrowBitmap.getWidth() >> 1), offsetY-BoardImages.arrowBitmap.getHeight() - (MahjongScreen.frameCounter / 2 % 2) * 2,0);
   	  } 

    }
  }
}
