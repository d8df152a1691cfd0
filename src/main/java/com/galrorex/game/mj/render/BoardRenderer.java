package com.galrorex.game.mj.render;

import com.galrorex.game.mj.table.MahjongTable;

import tvgame.gamebase.CanvasPainter;

/**
 * Draws the whole table each frame. Later calls paint over earlier ones, so the board goes first
 * and the dialogs go last.
 */
public final class BoardRenderer
{
  private MahjongTable game = null;
  public TableRenderer tiles = null;
  /**
   * One bubble per seat, indexed like the seat arrays and anchored at that seat's label position.
   */
  public TextBubble[] bubbles = new TextBubble[4];

  public static boolean hintShown = false;
  public static boolean waiting = false;

  public BoardRenderer(MahjongTable mjGame)
  {
    this.game = mjGame;
    this.tiles = new TableRenderer(mjGame);
    this.bubbles[0] = new TextBubble(TableRenderer.playerLabelX[0], TableRenderer.playerLabelY[0]);
    this.bubbles[1] = new TextBubble(TableRenderer.playerLabelX[1], TableRenderer.playerLabelY[1]);
    this.bubbles[2] = new TextBubble(TableRenderer.playerLabelX[2], TableRenderer.playerLabelY[2]);
    this.bubbles[3] = new TextBubble(TableRenderer.playerLabelX[3], TableRenderer.playerLabelY[3]);
  }

  public final void selectTile(int index)
  {
    this.game.turnController().selectCandidate(index);
  }

  // Server status codes have no place on the table screen, so nothing is drawn for them.
  public final void showStatus(int status)
  {
  }

  public final void draw(CanvasPainter g)
  {
    g.setLargeTextSize();
    BoardImages.drawBoard(g);

    // Outside phase 3, or with no current seat, seat 0's counter shows 00 rather than a countdown.
    if ((this.game.phase != 3) || (this.game.currentSeat == -1))
    {
      BoardImages.drawNumber(g, TableRenderer.seatPositions[0][0], TableRenderer.seatPositions[0][1], 0);
    }

    if (this.game.phase == 2)
    {
      if (this.game.dieA != 0)
      {
        // Rule type 35 shows a single die. Otherwise two dice are shown: dieA with dieB
        // while dieC is 0, else dieC with dieD. Each value must be 1 to 6 for
        // drawDice.
        if (this.game.ruleType == 35)
        {
          BoardImages.drawDice(g, this.game.dieC, BoardImages.pisaOneX, BoardImages.pisaOneY);
        }
        else if (this.game.dieC == 0)
        {
          BoardImages.drawDice(g, this.game.dieA, BoardImages.pisaOneX, BoardImages.pisaOneY);
          BoardImages.drawDice(g, this.game.dieB, BoardImages.pisaTwoX, BoardImages.pisaTwoY);
        }
        else
        {
          BoardImages.drawDice(g, this.game.dieC, BoardImages.pisaOneX, BoardImages.pisaOneY);
          BoardImages.drawDice(g, this.game.dieD, BoardImages.pisaTwoX, BoardImages.pisaTwoY);
        }
      }

    }

    this.tiles.drawPendingTiles(g);

    this.tiles.drawWallTiles(g);

    // All three conditions must hold; hintShown is static and so is shared by every renderer.
    if ((this.game.drawPending) && (!this.game.gameEnded) && (hintShown))
    {
      TableRenderer.drawBackdrop(g);
    }

    this.game.turnController().drawScreen(g);

    // Set on every frame before the hands are drawn; it is true only in phase 4.
    this.tiles.revealAll = (this.game.phase == 4);
    this.tiles.drawAllHands(g);

    this.tiles.drawPlayerNames(g);

    for (int i = 0; i < 4; i++)
    {
      if (this.game.seats[i].markShown)
      {
        // drawActionMark ignores indexes outside 0 to 4, so other values draw no marker.
        BoardImages.drawActionMark(g, this.game.seats[i].actionMark, 
          TableRenderer.discardAnchors[i][0], TableRenderer.discardAnchors[i][1]);
      }
    }

    if ((this.game.phase == 3) && (this.game.currentSeat != -1))
    {
      int seconds;
      // The first non-zero of actionTimer, hurryCountdown and idleTimer is shown; drawNumber clamps it to 0 to
      // 99.
      if (this.game.countdown.actionTimer != 0)
      {
        seconds = this.game.countdown.actionTimer;
      }
      else if (this.game.countdown.hurryCountdown != 0)
      {
        seconds = this.game.countdown.hurryCountdown;
      }
      else
      {
        seconds = this.game.countdown.idleTimer;
      }

      BoardImages.drawNumber(g, TableRenderer.seatPositions[this.game.currentSeat][0], 
        TableRenderer.seatPositions[this.game.currentSeat][1], seconds);

      BoardImages.drawClock(g, TableRenderer.meldPositions[this.game.currentSeat][0], 
        TableRenderer.meldPositions[this.game.currentSeat][1], this.game.currentSeat);
    }

    this.game.rules.draw(g);
    this.game.menuRenderer.draw(g);

    if (this.game.infoShown)
    {
      this.tiles.drawInfoBoxes(g);
    }

    if (this.game.helpShown)
    {
      TableRenderer.drawHelpText(g);
    }

    this.game.phraseMenu.draw(g);
    this.bubbles[0].draw(g);
    this.bubbles[1].draw(g);
    this.bubbles[2].draw(g);
    this.bubbles[3].draw(g);

    // This quit confirmation is centred and sized at text size 35.
    if (this.game.quitConfirm)
    {
      String str = "逃跑会扣分,确定？";
      g.setTextSize(35);
      int x = (TableRenderer.screenWidth - g.measureTextWidth(str)) >> 1;
      // Shift binds looser than minus, so this is (screenHeight - 3 * charWidth) / 2. For example,
      // (720 - 90) >> 1 = 315.
      int y = TableRenderer.screenHeight - 3 * g.measureChineseCharWidth() >> 1;
      int boxWidth = g.measureTextWidth(str) + 40;
      int boxHeight = 3 * g.measureChineseCharWidth() + 35;
      g.setColorRgb(200, 228, 185);
      // The light outline lies 1 px outside a stack of filled rounded rects, each 1 px smaller per
      // side, so every colour shows as a 1 px ring and the last dark fill becomes the body.
      g.drawRoundRect(x - 6, y - 6, boxWidth + 12, boxHeight + 12, 8, 8);
      g.setColorRgb(34, 40, 14);
      g.fillRoundRect(x - 5, y - 5, boxWidth + 10, boxHeight + 10, 8, 8);
      g.setColorRgb(154, 128, 67);
      g.fillRoundRect(x - 4, y - 4, boxWidth + 8, boxHeight + 8, 8, 8);
      g.setColorRgb(89, 71, 34);
      g.fillRoundRect(x - 3, y - 3, boxWidth + 6, boxHeight + 6, 8, 8);
      g.setColorRgb(127, 139, 65);
      g.fillRoundRect(x - 2, y - 2, boxWidth + 4, boxHeight + 4, 8, 8);
      g.setColorRgb(34, 40, 14);
      g.fillRoundRect(x - 1, y - 1, boxWidth + 2, boxHeight + 2, 8, 8);
      g.setColor(14397802);
      g.drawText("逃跑会扣分,确定？", x + 5, y + 6);
      // Width of a fixed five-character string at size 35; it sets the left offset of the option
      // pair.
      int pairWidth = g.measureTextWidth("确定确定定");
      g.setTextSize(40);
      int color;
      // the focused option is drawn in the highlight color
      if (this.game.quitChoice == 0)
      {
        // A quitChoice of 0 focuses the first option; any other value focuses the second.
        color = 16360982;
        g.setColor(color);
        g.drawText("确定", ((boxWidth - pairWidth >> 1) + x - 20), y + 6 + g.measureChineseCharWidth() + 15);
        color = 6448487;
        g.setColor(color);
        // The second option sits two fifths of the box width to the right of the first.
        g.drawText("取消", ((boxWidth - pairWidth >> 1) + x - 20 + boxWidth * 2 / 5), y + 6 + g.measureChineseCharWidth() + 15);
      }
      else
      {
        color = 6448487;
        g.setColor(color);
        g.drawText("确定", ((boxWidth - pairWidth >> 1) + x - 20), y + 6 + g.measureChineseCharWidth() + 15);
        color = 16360982;
        g.setColor(color);
        g.drawText("取消", ((boxWidth - pairWidth >> 1) + x - 20 + boxWidth * 2 / 5), y + 6 + g.measureChineseCharWidth() + 15);
      }
      // Restores size 25 for whatever is drawn next.
      g.setTextSize(25);

    }

    if ((this.game.escapeShown) && (this.game.leftSeat != -1))
    {
      // escapeShown is cleared once 3000 ms have passed since gameOverTime. The dialog is still drawn
      // on that frame.
      if ((int) System.currentTimeMillis() - this.game.gameOverTime >= 3000)
      {
        this.game.escapeShown = false;
      }
      BoardImages.drawConfirmDialog(g);
    }
  }
}
