/*
 * Holds every table bitmap as a static field, plus the screen coordinates and drawing helpers that
 * use them on a 1280x720 layout. loadImages must run first, since initLayout reads boardBitmap and
 * each draw method reads its bitmap's size. Most helpers treat an image as a strip of equal cells
 * and draw one cell: the hand strip has 78 cells, the discard strips 35 columns in two rows, and
 * the dice and number strips 6 and 10. Tile cells are found from TileUtil's suit and rank as (suit
 * - 1) * 9 + rank - 1.
 */
package com.galrorex.game.mj.render;

import android.content.Context;
import android.graphics.Bitmap;

import com.galrorex.game.mj.MahjongScreen;
import com.galrorex.game.mj.logic.TileUtil;
import com.galrorex.game.mj.table.MahjongTable;

import tvgame.gamebase.BitmapUtil;
import tvgame.gamebase.CanvasPainter;

public final class BoardImages
{
    public static Bitmap fortuneFrameBitmap;
    public static Bitmap boardBitmap;
    public static Bitmap boardFourBitmap;
    public static Bitmap boardThreeBitmap;
    public static Bitmap boardTwoBitmap;
    public static Bitmap typeIcon;
    public static Bitmap addIcon;
    public static Bitmap liujuBitmap;
    public static Bitmap okBitmap;
    public static Bitmap headBitmap;
    public static Bitmap extraBitmap;
    public static Bitmap readyIcon;
    public static Bitmap markIcon;
    public static Bitmap buttonBackground;
    public static Bitmap buttonBitmap;
    public static Bitmap startIcon;
    public static Bitmap castIcon;
    public static Bitmap arrowBitmap;
    public static Bitmap pisaBottomHand;
    public static Bitmap pisaTopBottomDiscard;
    public static Bitmap pisaLeftRightDiscard;
    public static Bitmap pisaLeftRightMeld;
    public static Bitmap pisaTopMeld;
    public static Bitmap pisaLeftRightWall;
    public static Bitmap pisaTopBottomWall;
    public static Bitmap clockBitmap;
    public static Bitmap numberBitmap;
    public static Bitmap diceBitmap;
    public static Bitmap quanBitmap;
    public static Bitmap fengBitmap;
    public static Bitmap pointBitmap;
    public static Bitmap resultBitmap;
    public static Bitmap scoreBitmap;
    public static Bitmap fengweiBitmap;
    /**
     * boardX and boardY stay 0 until initLayout sets them to the gap left after the board image in
     * 1280x720.
     */
    public static int boardX = 0;
    public static int boardY = 0;

    /**
     * Positions of the two dice that BoardRenderer draws; initLayout replaces these defaults.
     */
    public static int pisaOneX = 277;
    public static int pisaOneY = 213;
    public static int pisaTwoX = 321;
    public static int pisaTwoY = 213;
    /**
     * drawTileFace swaps a tile value equal to one of these for the other before it picks a cell.
     */
    public static int ORIENT_A = -1;
    public static int ORIENT_B = -1;

    /**
     * Frame indexes into the five-frame markIcon strip, within drawActionMark's accepted range of
     * 0 to 4.
     */
    public static int MARK_CHOW = 0;
    public static int MARK_PONG = 1;
    public static int MARK_KONG = 2;
    public static int MARK_TING = 3;
    public static int MARK_WIN = 4;
    
    /**
     * Returns a new ARGB_8888 bitmap and leaves the source as it is. Each pixel keeps its RGB and
     * gets alpha 0x50, about 31 percent opacity, so 0xFF123456 becomes 0x50123456.
     */
    public static Bitmap toTranslucent(Bitmap source) {
        // 半透明效果
        short width = (short) source.getWidth();
        short height = (short) source.getHeight();
        
        // getPixels fills the buffer row by row with a stride of width, so the buffer must hold
        // width * height entries.
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width,  0, 0, width, height);
        for (int i = 0; i < pixels.length; i++)
        {
        
         // & binds tighter than |, so the old alpha is cleared before the new one is set.
         pixels[i] = pixels[i] & 0x00ffffff | 0x50000000;
        
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        }
    
    
    
    /**
     * Must follow loadImages, because boardBitmap is read here; a board 1280 wide gives boardX =
     * 0.
     */
    public static void initLayout()
    {
        boardX = (1280 - boardBitmap.getWidth());
        boardY = (720 - boardBitmap.getHeight());
            // The dice positions are overwritten with fixed values on every call, whatever the
            // board size.
            pisaOneX = 580;
            pisaOneY = 275;
            pisaTwoX = 664;
            pisaTwoY = 324; 
      
    }

   /**
    * Loads every asset under MaJiang through BitmapUtil. If one load throws, the assignments after
    * it are skipped and the error is only printed, so those fields keep their previous values.
    */
   public static void loadImages(Context context)
   {
      try {
    	  
             boardTwoBitmap = BitmapUtil.loadBitmap(context,"MaJiang/mj_board2.png");
             boardThreeBitmap = BitmapUtil.loadBitmap(context,"MaJiang/mj_board3.png");
             boardFourBitmap = BitmapUtil.loadBitmap(context,"MaJiang/mj_board4.png");
             fortuneFrameBitmap = BitmapUtil.loadBitmap(context,"MaJiang/mj_caisheng_kuang.png");
             quanBitmap = BitmapUtil.loadBitmap(context,"MaJiang/mj_quan.png");
             fengBitmap = BitmapUtil.loadBitmap(context,"MaJiang/mj_feng.png");
             typeIcon = BitmapUtil.loadBitmap(context,"MaJiang/mj_type.png");
             addIcon = BitmapUtil.loadBitmap(context,"MaJiang/mj_add.png");
             okBitmap = BitmapUtil.loadBitmap(context,"MaJiang/mj_ok.png");
             headBitmap = BitmapUtil.loadBitmap(context,"MaJiang/mj_head.png");
             boardBitmap = BitmapUtil.loadBitmap(context,"MaJiang/mj_board.png");
             readyIcon = BitmapUtil.loadBitmap(context,"MaJiang/mj_ready.png");
             markIcon = BitmapUtil.loadBitmap(context,"MaJiang/mj_do.png");
             buttonBackground = BitmapUtil.loadBitmap(context, "MaJiang/mj_btnBG.png");
             buttonBitmap = BitmapUtil.loadBitmap(context,"MaJiang/mj_btn.png");
             startIcon = BitmapUtil.loadBitmap(context,"MaJiang/mj_start.png");
             castIcon = BitmapUtil.loadBitmap(context, "MaJiang/mj_cast.png");
             pisaBottomHand = BitmapUtil.loadBitmap(context,"MaJiang/mj_pisa_b_shou.png");
             pisaTopBottomDiscard = BitmapUtil.loadBitmap(context,"MaJiang/mj_pisa_tb_chu.png");
             pisaLeftRightDiscard = BitmapUtil.loadBitmap(context,"MaJiang/mj_pisa_lr_chu.png");
             pisaLeftRightMeld = BitmapUtil.loadBitmap(context,"MaJiang/mj_pisa_lr_li.png");
             pisaTopMeld = BitmapUtil.loadBitmap(context,"MaJiang/mj_pisa_t_li.png");
             pisaLeftRightWall = BitmapUtil.loadBitmap(context,"MaJiang/mj_pisa_lr_wall.png");
             pisaTopBottomWall = BitmapUtil.loadBitmap(context,"MaJiang/mj_pisa_tb_wall.png");
             clockBitmap = BitmapUtil.loadBitmap(context, "MaJiang/mj_clock.png");
             numberBitmap = BitmapUtil.loadBitmap(context, "MaJiang/mj_number.png");
             diceBitmap = BitmapUtil.loadBitmap(context,"MaJiang/mj_dice.png");
             fengweiBitmap = BitmapUtil.loadBitmap(context,"MaJiang/mj_fengwei.png");
             pointBitmap = BitmapUtil.loadBitmap(context,"MaJiang/mj_point.png");
             resultBitmap = BitmapUtil.loadBitmap(context,"MaJiang/mj_result.png");
             arrowBitmap = BitmapUtil.loadBitmap(context,"MaJiang/mj_arrow_1.png");
             liujuBitmap = BitmapUtil.loadBitmap(context,"MaJiang/mj_liuju.png");
             scoreBitmap = BitmapUtil.loadBitmap(context,"MaJiang/mj_score.png");
             // A blank cell of the hand strip; toTranslucent turns it into the dark mask drawn over
             // hand tiles that may not be discarded after ting.
             extraBitmap = Bitmap.createBitmap(pisaBottomHand.getWidth() / 78, pisaBottomHand.getHeight(), Bitmap.Config.ARGB_8888);

   
     
        }
        catch (Exception error)
        {
          error.printStackTrace();
          System.out.println("---ImageShow类中静态初始化图片错误---------");
        }
    }
   
   
    /**
     * Places the four board pieces left to right from x = 0, each one starting where the pieces
     * before it end, then draws typeIcon at (425, 440).
     */
    public static void drawBoard(CanvasPainter canvas)
    {
    	canvas.drawBitmapAligned(boardBitmap, 0, 0, 0);
    	canvas.drawBitmapAligned(boardTwoBitmap, boardBitmap.getWidth(), 0, 0);
    	canvas.drawBitmapAligned(boardThreeBitmap, boardBitmap.getWidth()+boardTwoBitmap.getWidth(), 0, 0);
    	canvas.drawBitmapAligned(boardFourBitmap, boardBitmap.getWidth()+boardTwoBitmap.getWidth()+boardThreeBitmap.getWidth(), 0, 0);   	
        canvas.drawBitmapAligned(typeIcon, 425,440, 0);
    }

    
    
    
  public static void drawPisaWall(CanvasPainter g, int x, int y)
  {
    g.drawBitmapAligned(pisaLeftRightWall, x, y, 0);
   }

  /**
   * Direction 0 draws the left half of the left/right meld image, 2 draws the right half, and 1
   * draws the whole top meld image. Other values draw nothing.
   */
  public static void drawPisaMeld(CanvasPainter g, int direction, int x, int y)
  {
    switch (direction)
    {
    case 0:
      int i = pisaLeftRightMeld.getWidth() / 2;
      int j = pisaLeftRightMeld.getHeight();
      g.drawBitmapRegion(pisaLeftRightMeld, 0, 0, i, j, x, y);
      break;
    case 2:
      int k = pisaLeftRightMeld.getWidth() / 2;
      int m = pisaLeftRightMeld.getHeight();
      g.drawBitmapRegion(pisaLeftRightMeld, k, 0, k, m, x, y);
      break;
    case 1:
      g.drawBitmapAligned(pisaTopMeld, x, y, 0);
    }
  }

  /**
   * kind picks the strip and row: 100 and 101 use the hand strip, 0 to 3 use the discard strips. A
   * negative tileValue is only logged and nothing is drawn.
   */
  public static void drawTileFace(CanvasPainter g, int tileValue, int kind, int x, int y)
  {
    int i = 0;
    int j = 0;
    if (tileValue < 0)
    {
      System.out.println("showApisa()方法参数ps小于0");
    }
    else
    {
      if (tileValue != -1)
      {
        if (tileValue == ORIENT_A)
        {
          tileValue = ORIENT_B;
        }
        else if (tileValue == ORIENT_B) {
          tileValue = ORIENT_A;
        }
      }

      switch (kind)
      {
      // Ranks above 10 are reduced by 3 first. For suit 2 and rank 5 the cell is 5 + 9 - 1 = 13,
      // so the source x is 13 cell widths.
      case 100:
        i = TileUtil.suit(tileValue);
        j = TileUtil.rank(tileValue);
        if (j > 10) {
          j -= 3;
        }
        int k = pisaBottomHand.getWidth() / 78;
        int n = pisaBottomHand.getHeight();
        g.drawBitmapRegion(pisaBottomHand, k * ((j + (i - 1) * 9) - 1), 0, k, n, 
          x, y);
        break;
      // Same cell formula with a fixed offset of 43 cells, so suit 1 and rank 1 maps to cell 43.
      case 101:
        i = TileUtil.suit(tileValue);
        j = TileUtil.rank(tileValue);
        int i1 = pisaBottomHand.getWidth() / 78;
        int i2 = pisaBottomHand.getHeight();
        g.drawBitmapRegion(pisaBottomHand, i1 * (43 + (i - 1) * 9 + j - 1), 0, i1, i2, x, y);
        break;
      // Top row of the 35-column left/right discard strip; suit 3 and rank 4 gives column 18 + 4 -
      // 1 = 21.
      case 0:
        i = TileUtil.suit(tileValue);
        j = TileUtil.rank(tileValue);
        int i3 = pisaLeftRightDiscard.getWidth() / 35;
        int i4 = pisaLeftRightDiscard.getHeight() / 2;
        g.drawBitmapRegion(pisaLeftRightDiscard, 
          i3 * ((i - 1) * 9 + j - 1), 0, i3, i4, 
          x, y);
        break;
      // Top row of the top/bottom discard strip.
      case 3:
        i = TileUtil.suit(tileValue);
        j = TileUtil.rank(tileValue);
        int i5 = pisaTopBottomDiscard.getWidth() / 35;
        int i6 = pisaTopBottomDiscard.getHeight() / 2;
        g.drawBitmapRegion(pisaTopBottomDiscard, 
          i5 * ((i - 1) * 9 + j - 1), 0, i5, i6, 
          x, y);
        break;
      // Bottom row of the top/bottom discard strip, because the source y is half the image height.
      case 1:
        i = TileUtil.suit(tileValue);
        j = TileUtil.rank(tileValue);
        int i7 = pisaTopBottomDiscard.getWidth() / 35;
        int i8 = pisaTopBottomDiscard.getHeight() / 2;
        g.drawBitmapRegion(pisaTopBottomDiscard, 
          i7 * ((i - 1) * 9 + j - 1), i8, i7, i8, 
          x, y);
        break;
      // Bottom row of the left/right discard strip.
      case 2:
        i = TileUtil.suit(tileValue);
        j = TileUtil.rank(tileValue);
        int i9 = pisaLeftRightDiscard.getWidth() / 35;
        int i10 = pisaLeftRightDiscard.getHeight() / 2;
        g.drawBitmapRegion(pisaLeftRightDiscard, 
          i9 * ((i - 1) * 9 + j - 1), i10, i9, i10, 
          x, y);
      }
    }
  }

  /**
   * button 1 is start and 2 is cast, each with a normal and a focused frame.
   * Values 3 to 9 use the six-frame strip, and values of 0 or less, or above 9, draw nothing.
   */
  public static void drawButton(CanvasPainter g, int px, int py, int button, boolean focus)
  {
    switch (button)
    {
    case 1:
      if ((button <= 0) || (button > 9))
        break;
      int startW = startIcon.getWidth() / 2;
      int startH = startIcon.getHeight();
      g.drawBitmapRegion(startIcon, startW * (focus ? 1 : 0), 0, startW, startH, px, py);
      break;
    case 2:    	
        int castW = castIcon.getWidth() / 2;
        int castH = castIcon.getHeight();
        g.drawBitmapRegion(castIcon, castW * (focus ? 1 : 0), 0, castW, castH, px, py);

        break;
    default:
      if ((button <= 0) || (button > 9))
        break;
      // The strip has six equal frames. The chosen frame is also moved right by its own offset, so
      // focused button 5 uses frame 2 and is drawn at px + 2 * buttonW.
      int buttonW = buttonBitmap.getWidth() / 6;
      int buttonH = buttonBitmap.getHeight();

      // only the focused button is drawn from the strip
      if (focus)
      {
        // Frame and x offset follow button - 3, except 9, which uses button - 4; 8 and 9 both resolve
        // to frame 5.
        if (button == 9)
          g.drawBitmapRegion(buttonBitmap, buttonW * (button - 4), 0, buttonW, buttonH, 
            px + buttonW * (button - 4), py);
        else
          g.drawBitmapRegion(buttonBitmap, buttonW * (button - 3), 0, buttonW, buttonH, 
            px + buttonW * (button - 3), py);
        
      }
    }
  }

  public static void drawButtonBackground(CanvasPainter g)
  {
    g.drawBitmapAligned(buttonBackground, 762,433, 0);
  }

  public static void drawPisaTopWall(CanvasPainter g, int x, int y)
  {
    g.drawBitmapAligned(pisaTopBottomWall, x, y, 0);
  }

  /**
   * Draws column 34, the last of the 35 discard columns, from the top row: seats 0 and 2 use the
   * left/right strip and seat 1 the top/bottom strip. Any other seat gets cell 77, the last of the
   * hand strip's 78.
   */
  public static void drawPisaBack(CanvasPainter g, int seat, int x, int y)
  {
    switch (seat)
    {
    case 0:
      int i = pisaLeftRightDiscard.getWidth() / 35;
      int j = pisaLeftRightDiscard.getHeight() / 2;
      g.drawBitmapRegion(pisaLeftRightDiscard, i * 34, 0, i, j, x, y);
      break;
    case 2:
      int k = pisaLeftRightDiscard.getWidth() / 35;
      int m = pisaLeftRightDiscard.getHeight() / 2;
      g.drawBitmapRegion(pisaLeftRightDiscard, k * 34, 0, k, m, x, y);
      break;
    case 1:
      int n = pisaTopBottomDiscard.getWidth() / 35;
      int i1 = pisaTopBottomDiscard.getHeight() / 2;
      g.drawBitmapRegion(pisaTopBottomDiscard, n * 34, 0, n, i1, x, y);
      break;
    default:
      int i2 = pisaBottomHand.getWidth() / 78;
      int i3 = pisaBottomHand.getHeight();
      g.drawBitmapRegion(pisaBottomHand, i2 * 77, 0, i2, i3, x, y);
    }
  }

  /**
   * Centred in 1280x720, with statusText on the first line and scoreHint below it.
   */
  public static void drawConfirmDialog(CanvasPainter g)
  {
    // Minus binds tighter than >>, so y = (720 - 3 * charWidth) / 2; a char width of 25 gives y =
    // 322.
    int x = (1280 - g.measureTextWidth(MahjongTable.statusText)) >> 1;
    int y = 720 - 3 * g.measureChineseCharWidth() >> 1;
    int width = g.measureTextWidth(MahjongTable.statusText) + 15;
    int height = 3 * g.measureChineseCharWidth() + 15;

    // Six rounded rects, each 1 px smaller on every side, leave 1 px rings of colour, and the last
    // light fill becomes the body.
    g.setColorRgb(34, 40, 14);
    g.fillRoundRect(x - 5, y - 5, width + 10, height + 10, 8, 8);
    g.setColorRgb(154, 128, 67);
    g.fillRoundRect(x - 4, y - 4, width + 8, height + 8, 8, 8);
    g.setColorRgb(89, 71, 34);
    g.fillRoundRect(x - 3, y - 3, width + 6, height + 6, 8, 8);
    g.setColorRgb(127, 139, 65);
    g.fillRoundRect(x - 2, y - 2, width + 4, height + 4, 8, 8);
    g.setColorRgb(34, 40, 14);
    g.fillRoundRect(x - 1, y - 1, width + 2, height + 2, 8, 8);
    g.setColorRgb(200, 228, 185);
    g.fillRoundRect(x, y, width + 1, height, 8, 8);

    g.setColor(0);
    // Uses text colour 0, with the status line at y + 10 and the hint line at y + 2 * charWidth.
    g.drawText(MahjongTable.statusText, x + 10, y + 10);
    g.drawText(MahjongTable.scoreHint, x + 10, y + 2 * g.measureChineseCharWidth());
   }

  public static void drawPoint(CanvasPainter g, int x, int y)
  {
    g.drawBitmapAligned(pointBitmap, x, y, 0);
  }

  public static void drawDice(CanvasPainter g, int dice, int px, int py)
  {
	  // The multiplication happens before the division, so a strip 300 wide with dice 3 gives x =
	  // 2 * 300 / 6 = 100; dice must be 1 to 6.
	  g.drawBitmapRegion(diceBitmap, (dice - 1) * diceBitmap.getWidth() / 6,0,diceBitmap.getWidth() / 6,diceBitmap.getHeight(),px,py);
  }

  public static void drawReady(CanvasPainter g, int x, int y)
  {
	  g.drawBitmapAligned(readyIcon, x, y, 0);
  }

  /**
   * Always draws two digits, tens then ones, so 7 shows as 07 and 123 is clamped to 99; negative
   * values show as 00.
   */
  public static void drawNumber(CanvasPainter g, int px, int py, int num)
  {
	int shown =  num <= 99 ? num : 99;
	if(shown<0) shown = 0;
    int numW = numberBitmap.getWidth() / 10;
    int numH = numberBitmap.getHeight();
    g.drawBitmapRegion(numberBitmap, numW * (shown / 10), 0, numW, numH, 
      px, py);
    g.drawBitmapRegion(numberBitmap, numW * (shown % 10), 0, numW, numH, 
      numW + px, py);
  }

  public static void drawScore(CanvasPainter g, int px, int py)
  {
    g.drawBitmapAligned(scoreBitmap, px, py, 0);
  }

  /**
   * seat selects one of four quarter-width frames. frameCounter / 2 % 2 turns from 0 to 1 every
   * two frames, so the clock shifts 3 px to and fro: left for seat 0, right for 2, up for 1 and
   * down for 3. Other seats draw nothing.
   */
  public static void drawClock(CanvasPainter g, int px, int py, int seat)
  {
    switch (seat)
    {
    case 0:
      g.drawBitmapRegion(clockBitmap, seat * (clockBitmap.getWidth() >> 2), 0, 
        clockBitmap.getWidth() >> 2, 
        clockBitmap.getHeight(), px 
        - (MahjongScreen.frameCounter / 2 % 2) * 3, py);
      break;
    case 2:
      g.drawBitmapRegion(clockBitmap, seat * (clockBitmap.getWidth() >> 2), 0, 
        clockBitmap.getWidth() >> 2, 
        clockBitmap.getHeight(), px 
        + (MahjongScreen.frameCounter / 2 % 2) * 3, py);
      break;
    case 1:
    	g.drawBitmapRegion(clockBitmap, seat * (clockBitmap.getWidth() >> 2), 0, 
        clockBitmap.getWidth() >> 2, 
        clockBitmap.getHeight(), px, py 
        - (MahjongScreen.frameCounter / 2 % 2) * 3);
      break;
    case 3:
    	g.drawBitmapRegion(clockBitmap, seat * (clockBitmap.getWidth() >> 2), 0, 
        clockBitmap.getWidth() >> 2, 
        clockBitmap.getHeight(), px, py 
        + (MahjongScreen.frameCounter / 2 % 2) * 3);
    }
  }

  public static void drawHead(CanvasPainter g, int x, int y)
  {
	 g.drawBitmapAligned(headBitmap, x, y, 0);
  }

  /**
   * wind picks one of five equal cells from the strip.
   */
  public static void drawWindPosition(CanvasPainter g, int px, int py, int wind)
  {
    int i = fengweiBitmap.getWidth() / 5;
    int j = fengweiBitmap.getHeight();
    g.drawBitmapRegion(fengweiBitmap, i * wind, 0, i, j, px, py);
  }

  /**
   * Draws the quan frame at (1052, 45), then three cells from the feng strip in a row starting at
   * x 1071: windIndex, the fixed cell 4, then roundIndex.
   */
  public static void drawWindRound(CanvasPainter g, int windIndex, int roundIndex)
  {
    int i = fengBitmap.getWidth() / 5;
    int j = fengBitmap.getHeight();
    g.drawBitmapAligned(quanBitmap, 1052, 45, 0);
    g.drawBitmapRegion(fengBitmap, i * windIndex, 0, i, j, 1071, 50);
    g.drawBitmapRegion(fengBitmap, i * 4, 0, i, j, 1071 + i, 50);
    g.drawBitmapRegion(fengBitmap, i * roundIndex, 0, i, j, 1071 + i * 2, 50);
  }

  public static void drawActionMark(CanvasPainter g, int index, int px, int py)
  {
    if ((index >= 0) && (index <= 4))
    {
      int markWidth = markIcon.getWidth() / 5;
      int markHeight = markIcon.getHeight();
      g.drawBitmapRegion(markIcon, index * markWidth, 0, markWidth, markHeight, px, py);
    }
  }
}
