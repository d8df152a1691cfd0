/*
 * Draws a four-seat mahjong table from the shared MahjongTable in state onto a CanvasPainter:
 * hands and melds, discard piles, remaining wall stacks, the framed wild tile, player heads and
 * names, and info boxes. drawAllHands draws seats[1] itself and passes seats 0, 2 and 3 to the
 * left, right and bottom helpers, which share the meld-drawing pattern and the tile codes 0 and 1
 * of drawTileFace. loadPlayerStats and drawInfoBoxes copy record fields from DataCodec's current
 * RecordList into each seat's names array, and drawInfoBoxes then draws from that array.
 * drawPendingTiles clears and recomputes state.wallShown on every call, and drawBottomHand
 * publishes where the bottom hand starts in discardEndX and discardEndY. Fixed pixel coordinates
 * assume the 1280 by 720 screen in screenWidth and screenHeight.
 */
package com.galrorex.game.mj.render;

import com.galrorex.game.mj.MahjongScreen;
import com.galrorex.game.mj.analysis.PlayerState;
import com.galrorex.game.mj.logic.TableUtil;
import com.galrorex.game.mj.logic.TileEntry;
import com.galrorex.game.mj.logic.TileList;
import com.galrorex.game.mj.logic.TileUtil;
import com.galrorex.game.mj.table.MahjongTable;
import com.galrorex.game.mj.table.RoundState;

import tvgame.gamebase.CanvasPainter;
import tvgame.net.DataCodec;
import tvgame.net.RecordList;
import tvgame.net.Slot;

/**
 * Keeps no game state of its own apart from the table reference, the reveal flag and the two
 * parallel rank tables, so each draw call reflects state at the moment it is made.
 */
public final class TableRenderer {
    /**
     * Read by every draw method and written by drawPendingTiles (wallShown), loadPlayerStats and
     * drawInfoBoxes (seats[].names), so the renderer and the table logic share one object.
     */
    public MahjongTable state;
    /**
     * When true, concealed hands and the fourth tile of kind-3 melds are drawn face up instead of
     * as backs or placeholders.
     */
    public boolean revealAll = false;

    /*
     * 计算某座位牌墙中第 tileIdx 张牌对应的抓牌序号（1-144）
     */
    private int drawPosition(int seatIdx, int tileIdx) {
        // Maps a tile of seatIdx's wall to its place in the draw order, 1..144. Each seat's wall
        // ahead of it in rotation adds 18 stacks of two (36 tiles), and the count shifts back by 2
        // * fourDice. Adding total before % keeps the result in range only while 2 * fourDice
        // <= tilesBefore * 2 + tileIdx - 1 + 144, because Java's % keeps a negative sign. Example:
        // seatOffset 1, tileIdx 1, fourDice 5 gives (36 + 1 - 10 - 1 + 144) % 144 + 1 = 27.
        int seat = TableUtil.unrotateSeat(state.dealerSeat,
                state.dieA + state.dieB);
        // threeDice only feeds fourDice; the starting seat above uses just dieA + dieB.
        int threeDice = state.dieA + state.dieB + state.dieC;
        int fourDice = state.dieD + threeDice;
        int seatOffset = TableUtil.rotateSeat(seatIdx, seat);
        int tilesBefore = 0;
        // Equivalent to tilesBefore = 18 * seatOffset, and the return line doubles it because each
        // stack holds two tiles.
        for (int i = 0; i < seatOffset; i++) {
            tilesBefore += 18;
        }
        int total = totalTileCount();
        return (tilesBefore * 2 + tileIdx - fourDice * 2 - 1 + total)
                % total + 1;
    }

    /*
     * 各级别称号
     */
    String[][] rankTitles = {{"\u767d\u677f", "\u4e00\u4e07", "\u4e8c\u4e07", "\u4e09\u4e07", "\u56db\u4e07", "\u4e94\u4e07",
            "\u516d\u4e07", "\u4e03\u4e07", "\u516b\u4e07", "\u4e5d\u4e07", "\u4e1c\u98ce\u7834", "\u897f\u98ce\u75be",
            "\u5357\u98ce\u548c", "\u5317\u98ce\u70c8", "\u4e2d\u56fd\u9f99", "\u53d1\u5982\u96ea", "\u96c0\u5723"},
            {"\u4e00\u6761\u9f99", "\u4e8c\u8fdb\u5f20", "\u4e09\u76f8\u9022", "\u56db\u5f52\u4e00",
            "\u4e94\u95e8\u9f50", "\u516d\u9762\u542c", "\u4e03\u5c0f\u5bf9", "\u516b\u652f\u661f",
            "\u4e5d\u5934\u9e1f", "\u5341\u756a\u724c", "\u5341\u4e00\u7a7f", "\u5341\u4e8c\u6297",
            "\u5341\u4e09\u5e7a", "\u5730\u548c", "\u5929\u548c"},
            {"\u7c97\u5236\u8336\u53f6", "\u666e\u901a\u8336\u53f6", "\u7cbe\u5236\u8336\u53f6",
            "\u73cd\u7a00\u8336\u53f6", "\u7c97\u5236\u7eff\u8336", "\u666e\u901a\u7eff\u8336",
            "\u7cbe\u5236\u7eff\u8336", "\u73cd\u7a00\u7eff\u8336", "\u7c97\u5236\u9f99\u4e95",
            "\u666e\u901a\u9f99\u4e95", "\u7cbe\u5236\u9f99\u4e95", "\u73cd\u7a00\u9f99\u4e95",
            "\u77f3\u8d28\u8336\u58f6", "\u94c1\u8d28\u8336\u58f6", "\u94dd\u8d28\u8336\u58f6",
            "\u9676\u8d28\u8336\u58f6", "\u74f7\u8d28\u8336\u58f6", "\u7389\u8d28\u8336\u58f6",
            "\u94f6\u8d28\u8336\u58f6", "\u91d1\u8d28\u8336\u58f6"},
            {"\u521d\u54c1\u5c0f\u751c\u6912", "\u826f\u54c1\u5c0f\u751c\u6912", "\u4e0a\u54c1\u5c0f\u751c\u6912",
            "\u521d\u54c1\u9ec4\u706f\u7b3c", "\u826f\u54c1\u9ec4\u706f\u7b3c", "\u4e0a\u54c1\u9ec4\u706f\u7b3c",
            "\u521d\u54c1\u5927\u7ea2\u888d", "\u826f\u54c1\u5927\u7ea2\u888d", "\u4e0a\u54c1\u5927\u7ea2\u888d",
            "\u521d\u54c1\u4e03\u661f\u6912", "\u826f\u54c1\u4e03\u661f\u6912", "\u4e0a\u54c1\u4e03\u661f\u6912",
            "\u521d\u54c1\u671d\u5929\u6912", "\u826f\u54c1\u671d\u5929\u6912", "\u4e0a\u54c1\u671d\u5929\u6912",
            "\u521d\u54c1\u6dae\u6912", "\u826f\u54c1\u6dae\u6912", "\u4e0a\u54c1\u6dae\u6912",
            "\u521d\u54c1\u6307\u5929\u6912", "\u826f\u54c1\u6307\u5929\u6912", "\u4e0a\u54c1\u6307\u5929\u6912"},
            {"\u6c5f\u6e56\u6df7\u6df7", "\u592a\u6e05\u9053\u7ae5", "\u4e0a\u6e05\u9053\u7ae5",
            "\u7389\u6e05\u9053\u7ae5", "\u592a\u6e05\u9053\u5f92", "\u4e0a\u6e05\u9053\u5f92",
            "\u7389\u6e05\u9053\u5f92", "\u592a\u6e05\u9053\u58eb", "\u4e0a\u6e05\u9053\u58eb",
            "\u7389\u6e05\u9053\u58eb", "\u592a\u6e05\u9053\u5e08", "\u4e0a\u6e05\u9053\u5e08",
            "\u7389\u6e05\u9053\u5e08", "\u592a\u6e05\u9053\u5c0a", "\u4e0a\u6e05\u9053\u5c0a",
            "\u7389\u6e05\u9053\u5c0a", "\u4e00\u4ee3\u5b97\u5e08", "\u5f00\u5c71\u7956\u5e08",
            "\u6b66\u6797\u6cf0\u6597", "\u6b66\u6797\u76df\u4e3b"},
            {"\u9e1f\u86cb", "\u9e1f\u4ed4", "\u4e00\u5934\u9e1f", "\u4e8c\u5934\u9e1f", "\u4e09\u5934\u9e1f",
            "\u56db\u5934\u9e1f", "\u4e94\u5934\u9e1f", "\u516d\u5934\u9e1f", "\u4e03\u5934\u9e1f",
            "\u516b\u5934\u9e1f", "\u4e5d\u5934\u9e1f", "\u53cc\u775b", "\u6731\u96c0", "\u4ed9\u9e64", "\u5927\u9e4f",
            "\u82b1\u7fce", "\u706b\u51e4", "\u9752\u9e3e", "\u51e4\u51f0", "\u6bd5\u65b9", "\u7cbe\u536b",
            "\u592a\u9633\u795e\u9e1f"},
            {"\u521d\u54c1\u8c46\u5b50", "\u826f\u54c1\u8c46\u5b50", "\u4e0a\u54c1\u8c46\u5b50",
            "\u7cbe\u54c1\u8c46\u5b50", "\u6781\u54c1\u8c46\u5b50", "\u8d21\u54c1\u8c46\u5b50",
            "\u521d\u54c1\u8c46\u8150", "\u826f\u54c1\u8c46\u8150", "\u4e0a\u54c1\u8c46\u8150",
            "\u7cbe\u54c1\u8c46\u8150", "\u6781\u54c1\u8c46\u8150", "\u8d21\u54c1\u8c46\u8150",
            "\u521d\u54c1\u81ed\u8c46\u8150", "\u826f\u54c1\u81ed\u8c46\u8150", "\u4e0a\u54c1\u81ed\u8c46\u8150",
            "\u7cbe\u54c1\u81ed\u8c46\u8150", "\u6781\u54c1\u81ed\u8c46\u8150", "\u8d21\u54c1\u81ed\u8c46\u8150",
            "\u706b\u5bab\u81ed\u8c46\u8150", "\u957f\u6c99\u81ed\u8c46\u8150"},
            {"\u97f6\u534e\u4e00\u7b11\u95f4", "\u72ec\u8d4f\u4e8c\u6708\u96ea", "\u7545\u610f\u4e09\u6c5f\u6c34",
            "\u83ab\u95ee\u56db\u4e66\u610f", "\u7518\u9996\u4e94\u671d\u81e3", "\u80f8\u6000\u516d\u56fd\u5fd7",
            "\u53ef\u541f\u4e03\u6b65\u8bd7", "\u80fd\u8bc6\u516b\u65b9\u8bed", "\u6709\u4e3a\u4e5d\u5b50\u80fd",
            "\u62d4\u5251\u5341\u91cc\u5bd2", "\u5c1d\u4ee5\u58eb\u81ea\u5c45", "\u5374\u5177\u738b\u4faf\u5fc3",
            "\u4e16\u88ad\u4e1c\u4e09\u516c", "\u5b98\u62dc\u897f\u5e73\u4faf", "\u5e05\u5370\u5357\u90e1\u5c06",
            "\u8d24\u6cbb\u5317\u7586\u76f8", "\u5750\u9547\u4e2d\u90fd\u738b", "\u5f00\u56fd\u9738\u738b\u6c14",
            "\u76db\u4e16\u4e7e\u5764\u5e1d", "\u4e00\u7edf\u5929\u4e0b\u7687"}};

    /*
     * 各级别所需积分
     */
    int[][] scoreThresholds = {
            { 100, 300, 700, 1200, 1800, 2600, 3600, 5000, 7000, 10000, 15000,
                    20000, 30000, 45000, 70000, 100000 },
            { 50, 200, 500, 1000, 2000, 5000, 10000, 20000, 50000, 90000,
                    150000, 240000, 360000, 500000 },
            { 100, 300, 600, 1000, 1500, 2200, 3000, 4000, 5500, 7500, 10000,
                    13000, 17000, 22000, 30000, 40000, 55000, 75000, 100000 },
            { 150, 350, 650, 1000, 1500, 2400, 3500, 5000, 7000, 10000,
                    14000, 20000, 28000, 38000, 50000, 65000, 80000, 100000,
                    130000, 180000 },
            { 20, 50, 150, 300, 500, 800, 1200, 1800, 2600, 3700, 5200, 7200,
                    9800, 13100, 17400, 23000, 30000, 40000, 60000 },
            { 1000, 3000, 6000, 10000, 15000, 22000, 30000, 40000, 60000,
                    90000, 140000, 210000, 300000, 410000, 550000, 750000,
                    1000000, 1300000, 1700000, 2200000, 3000000 },
            { 100, 300, 600, 1000, 1500, 2500, 4000, 6000, 9000, 14000, 20000,
                    28000, 40000, 55000, 75000, 100000, 150000, 210000, 300000 },
            { 20, 50, 150, 300, 500, 800, 1200, 1800, 2700, 4000, 5800, 8100,
                    11000, 14500, 19000, 25000, 35000, 50000, 80000 } };

    /**
     * Starts with revealAll false so hands are hidden until a caller sets it, and asks
     * TurnController to reset its canvas size before any drawing.
     */
    public TableRenderer(MahjongTable state) {
        this.state = state;
        this.revealAll = false;
        TurnController.resetCanvasSize();
    }

    // 牌墙总张数
    private int totalTileCount() {
        // drawPosition's modulus and isInWall's upper limit both rest on this 144.
        return 144;
    }

    /**
     * Returns rankTitles[index][n] for the smallest n whose threshold is at least score. The scan
     * runs from the end, so the last hit wins. In row 0, score 250 gives n = 1 (300), and score
     * 100 gives n = 0. A score above every threshold falls back to the row's last name, which has
     * no threshold of its own. index must be 0..7.
     */
    private String rankName(int score, int[][] scores, int index) {
        // Starts at the last threshold of the row, so the name that survives the loop belongs to
        // the lowest index whose threshold is not below score.
        int n = (scores[index]).length - 1;
        String name = "";
        while (n >= 0) {
            if (score <= (scores[index])[n]) {
                name = (rankTitles[index])[n];
            }
            n--;
        }
        // name still holds the "" literal it was given only when no threshold in the row was at
        // least score.
        if (name == "") {
            name = (rankTitles[index])[(rankTitles[index]).length - 1];
        }
        return name;
    }

    /**
     * Codes 0 and 1 select the placeholder and back images, so only values other than 0 and 1
     * reach BoardImages.drawTileFace as real faces. direction is passed on unchanged, and callers
     * use 0, 1, 2, 100 and 101.
     */
    private static void drawTileFace(CanvasPainter g, int tile, int posId, int startPos, int direction) {
        if (tile == 0)
            BoardImages.drawPisaMeld(g, direction, posId, startPos);
        else if (tile == 1)
            BoardImages.drawPisaBack(g, direction, posId, startPos);
        else
            BoardImages.drawTileFace(g, tile, direction, posId, startPos);
    }

    /**
     * Draws the left seat as a vertical column at x 135, melds first and concealed tiles after.
     * The run is centred in a 340 px span that starts at y 155: 13 tiles and no melds give baseLen
     * 221 and startPos (340 - 221) / 2 + 155 = 214.
     */
    private void drawLeftHand(CanvasPainter g, RoundState ps) {
        int num = ps.melds.size();
        int hsize = ps.seatHand.size();
        // 17 px per concealed tile and 18 px per meld tile, three meld tiles counted per meld,
        // plus the 20 px gap that the drawing loop adds after the melds.
        int baseLen = hsize * 17 + num * 18 * 3;
        if (num != 0)
            baseLen += 20;
        int startPos = (340 - baseLen) / 2 + 155;
        for (int m = 0; m < ps.melds.size(); m++) {
            PlayerState meld = (PlayerState) ps.melds.elementAt(m);
            // meld.kind picks the layout. For 3, three backs are drawn with tiles[3] over them,
            // face-up only when revealAll. KIND_WINDS and KIND_DRAGONS draw a list ended by -1.
            // Anything else draws tiles[2], [1], [0].
            if (meld.kind == 3) {
                // A kind-3 meld begins as three backs. Its fourth tile is placed over them after
                // the branch.
                drawTileFace(g, 1, 135, startPos, 0);
                startPos += 18;
                drawTileFace(g, 1, 135, startPos, 0);
                startPos += 18;
                drawTileFace(g, 1, 135, startPos, 0);
                startPos += 18;
            } else if (meld.kind == PlayerState.KIND_WINDS
                    || meld.kind == PlayerState.KIND_DRAGONS) {
                // sn becomes the index of the first -1 terminator within the first 16 entries,
                // which is the number of listed tiles.
                int sn = 0;
                for (int i = 0; i < 16; i++)
                    if (meld.tiles[i] == -1) {
                        sn = i;
                        break;
                    }
                // Runs of equal adjacent tiles collapse to one drawn tile with the run length
                // written beside it. For tiles a, a, b, -1 the loop draws a labelled 2 and then b
                // labelled 1. The i != 15 test stops the comparison from reading tiles[16].
                int pairnum = 1;
                for (int i = 0; i < sn; i++) {
                    if ((meld.kind == PlayerState.KIND_WINDS || meld.kind == PlayerState.KIND_DRAGONS)
                            && i != 15 && meld.tiles[i] == meld.tiles[i + 1])
                        pairnum++;
                    else {
                        drawTileFace(g, meld.tiles[i], 135, startPos, 0);
                        if (meld.kind == PlayerState.KIND_WINDS
                                || meld.kind == PlayerState.KIND_DRAGONS) {
                            g.setColor(0);
                            g.drawText(pairnum + "", 129, startPos - 1);
                            pairnum = 1;
                        }
                        startPos += 18;
                    }
                }
            } else {

                // Other kinds are drawn from tiles[2] down to tiles[0], so the tile stored first
                // ends up lowest in the column.
                drawTileFace(g, meld.tiles[2], 135, startPos, 0);
                startPos += 18;
                drawTileFace(g, meld.tiles[1], 135, startPos, 0);
                startPos += 18;
                drawTileFace(g, meld.tiles[0], 135, startPos, 0);
                startPos += 18;

            }
            // startPos - 8 - 36 is 8 px before the middle of the three tiles just drawn, so the
            // fourth tile overlaps them. It is a face only under revealAll and a back otherwise.
            if (meld.kind == 3) {
                if (revealAll)
                    drawTileFace(g, meld.tiles[3], 135, startPos - 8 - 36, 0);
                else
                    drawTileFace(g, 1, 135, startPos - 8 - 36, 0);
            }
            // Kinds 4 and 5 show tiles[3] face up at the same overlap position whatever revealAll
            // is.
            if (meld.kind == 4 || meld.kind == 5)
                drawTileFace(g, meld.tiles[3], 135, startPos - 8 - 36, 0);
        }
        // Matches the 20 px added to baseLen, keeping the centred length equal to the space
        // actually used.
        if (num != 0)
            startPos += 20;
        for (int i = 0; i < hsize; i++) {
            if (revealAll) {
                drawTileFace(g, ps.seatHand.getTile(i), 135, startPos, 0);
            } else {
                // Hidden tiles use the placeholder image at x 154, while revealed faces stay at x
                // 135 with the melds.
                drawTileFace(g, 0, 154, startPos, 0);
            }
            startPos += 17;
        }
    }

    /*
     * 判断牌墙中该位置（side 为上下两层：0、1）的牌是否还需要绘制
     */
    private boolean isInWall(int seatId, int index, int side) {
        // A stack at index holds wall tiles index * 2 + 1 and index * 2 + 2. side picks which of
        // them is position, and the other is otherPosition; index 3 with side 0 gives 7 and 8. The tile is
        // shown while position is above drawCount, otherPosition is at most 144 - replaceCount, and phase
        // is 1 or 2 or the deck is non-empty. With dieC 0, every tile is shown.
        boolean res = true;
        if (state.dieC != 0) {
            int position = drawPosition(seatId, index * 2 + side + 1);
            int otherPosition = drawPosition(seatId, (side == 0 ? 1 : 0) + index * 2
                    + 1);
            int total = totalTileCount();
            res = position > state.drawCount
                    && otherPosition <= total - state.replaceCount
                    && (state.phase == 2 || state.phase == 1 || state.deck
                    .size() > 0);
        }
        return res;
    }

    /**
     * Maps a game type to a row of scoreThresholds and rankTitles. Any type not listed gives -1,
     * which is not a row rankName can index.
     */
    private static int bonusIndex(int game) {
        int ti = -1;
        switch (game) {
            case 26:
                ti = 6;
                break;
            case 27:
                ti = 0;
                break;
            case 28:
                ti = 1;
                break;
            case 29:
                ti = 2;
                break;
            case 30:
                ti = 3;
                break;
            case 31:
                ti = 4;
                break;
            case 32:
                ti = 5;
                break;
            case 35:
                ti = 7;
                break;
        }
        return ti;
    }

    /**
     * The outline comes first, 6 px outside, then five filled layers from 5 px outside in to 1 px
     * outside. Each layer is one pixel smaller per side, so earlier colours stay as rings;
     * reversing the order would let the outer fill hide the inner ones. Callers draw text afterwards.
     */
    private static void drawBorderBox(CanvasPainter g, int px, int py, int bw,
                                      int bh) {
        g.setColorRgb(200, 228, 185);
        g.drawRoundRect(px - 6, py - 6, bw + 12, bh + 12, 8, 8);
        g.setColorRgb(34, 40, 14);
        g.fillRoundRect(px - 5, py - 5, bw + 10, bh + 10, 8, 8);
        g.setColorRgb(154, 128, 67);
        g.fillRoundRect(px - 4, py - 4, bw + 8, bh + 8, 8, 8);
        g.setColorRgb(89, 71, 34);
        g.fillRoundRect(px - 3, py - 3, bw + 6, bh + 6, 8, 8);
        g.setColorRgb(127, 139, 65);
        g.fillRoundRect(px - 2, py - 2, bw + 4, bh + 4, 8, 8);
        g.setColorRgb(34, 40, 14);
        g.fillRoundRect(px - 1, py - 1, bw + 2, bh + 2, 8, 8);
    }

    public static int screenWidth = 1280, screenHeight = 720;

    int tileSpacing, meldGap;

    /**
     * Mirror of drawLeftHand in a column at x 1110 with direction 2: concealed tiles come first,
     * last to first, then a gap and the melds from the last meld back to the first.
     */
    private void drawRightHand(CanvasPainter g, RoundState ps) {
        int num = ps.melds.size();
        int hsize = ps.seatHand.size();
        int baseLen = hsize * 17 + num * 18 * 3;
        if (num != 0)
            baseLen += 20;
        // 1280 - 135 - 35 gives 1110, keeping the column 170 px from the right edge for any
        // screenWidth.
        int posx = screenWidth - 135 - 35;
        int startpos = (340 - baseLen) / 2 + 155;
        // Iterating the hand from its last tile keeps the right seat in mirror order to the left
        // seat on screen.
        for (int i = hsize - 1; i >= 0; i--) {
            if (revealAll) {
                drawTileFace(g, ps.seatHand.getTile(i), posx, startpos, 2);
            } else {
                drawTileFace(g, 0, posx, startpos, 2);
            }
            startpos += 17;
        }

        // The gap between hand and melds here is 40 px, while baseLen above only reserved 20, so
        // this column runs 20 px longer than its centred length.
        startpos += 40;
        for (int m = ps.melds.size() - 1; m >= 0; m--) {
            PlayerState meld = (PlayerState) ps.melds.elementAt(m);
            if (meld.kind == 3) {
                drawTileFace(g, 1, posx, startpos, 2);
                startpos += 18;
                drawTileFace(g, 1, posx, startpos, 2);
                startpos += 18;
                drawTileFace(g, 1, posx, startpos, 2);
                startpos += 18;
            } else if (meld.kind == PlayerState.KIND_WINDS
                    || meld.kind == PlayerState.KIND_DRAGONS) {
                int sn = 0;
                for (int i = 0; i < 16; i++)
                    if (meld.tiles[i] == -1) {
                        sn = i;
                        break;
                    }
                int pairnum = 1;
                for (int i = 0; i < sn; i++) {
                    if ((meld.kind == PlayerState.KIND_WINDS || meld.kind == PlayerState.KIND_DRAGONS)
                            && i != 15 && meld.tiles[i] == meld.tiles[i + 1])
                        pairnum++;
                    else {
                        // Same run counting as drawLeftHand. Only the last tile of a run is drawn,
                        // and its count is written 17 px to its right and 3 px above.
                        drawTileFace(g, meld.tiles[i], posx, startpos, 2);
                        if (meld.kind == PlayerState.KIND_WINDS
                                || meld.kind == PlayerState.KIND_DRAGONS) {
                            g.setColor(0);
                            g.drawText(pairnum + "", posx + 17, startpos - 3);
                            pairnum = 1;
                        }
                        startpos += 18;
                    }
                }
            } else {
                // tiles[0] to tiles[2] in ascending order, the reverse of the left seat, so the
                // two side columns mirror each other.
                drawTileFace(g, meld.tiles[0], posx, startpos, 2);
                startpos += 18;
                drawTileFace(g, meld.tiles[1], posx, startpos, 2);
                startpos += 18;
                drawTileFace(g, meld.tiles[2], posx, startpos, 2);
                startpos += 18;
            }
            // After three tiles startpos has moved 54 px, so startpos - 44 lands 8 px before the
            // middle tile, the same overlap used for the left seat.
            if (meld.kind == 3) {
                if (revealAll)
                    drawTileFace(g, meld.tiles[3], posx, startpos - 8 - 36, 2);
                else
                    drawTileFace(g, 1, posx, startpos - 8 - 36, 2);
            }
            if (meld.kind == 4 || meld.kind == 5)
                drawTileFace(g, meld.tiles[3], posx, startpos - 8 - 36, 2);
        }
    }

    /**
     * Draws the local seat horizontally, 46 px per tile, melds first and then the concealed hand,
     * centred on screenWidth at y 545 (720 - 105 - 70). 13 tiles and no melds give baseLen 598 and
     * posx 341.
     */
    private void drawBottomHand(CanvasPainter g, RoundState ps) {
        int num = ps.melds.size();
        int hsize = ps.seatHand.size();
        int baseLen = hsize * 46 + num * 46 * 3;
        if (num != 0)
            baseLen += 20;
        int posx = (screenWidth - baseLen) / 2;
        int posy = screenHeight - 105 - 70;
        for (int m = 0; m < ps.melds.size(); m++) {
            PlayerState meld = (PlayerState) ps.melds.elementAt(m);
            if (meld.kind == 3) {
                drawTileFace(g, 1, posx, posy, 101);
                posx += 46;
                drawTileFace(g, 1, posx, posy, 101);
                posx += 46;
                drawTileFace(g, 1, posx, posy, 101);
                posx += 46;
            } else if (meld.kind == PlayerState.KIND_WINDS
                    || meld.kind == PlayerState.KIND_DRAGONS) {
                // sn defaults to 16 here, so a list with no -1 in its first 16 entries draws all
                // 16.
                int sn = 16;
                for (int i = 0; i < 16; i++)
                    if (meld.tiles[i] == -1) {
                        sn = i;
                        break;
                    }
                int pairnum = 1;
                for (int i = 0; i < sn; i++) {
                    if ((meld.kind == PlayerState.KIND_WINDS || meld.kind == PlayerState.KIND_DRAGONS)
                            && i != 15 && meld.tiles[i] == meld.tiles[i + 1])
                        pairnum++;
                    else {
                        drawTileFace(g, meld.tiles[i], posx, posy, 101);
                        if (meld.kind == PlayerState.KIND_WINDS
                                || meld.kind == PlayerState.KIND_DRAGONS) {
                            g.setColorRgb(0, 0, 0);
                            // The run length is drawn in black 5 px right of and 12 px below the
                            // drawn tile's corner.
                            g.drawText(pairnum + "", posx + 5, posy + 12);
                            pairnum = 1;
                        }
                        posx += 46;

                    }
                }
            } else {
                drawTileFace(g, meld.tiles[2], posx, posy, 101);
                posx += 46;
                drawTileFace(g, meld.tiles[1], posx, posy, 101);
                posx += 46;
                drawTileFace(g, meld.tiles[0], posx, posy, 101);
                posx += 46;

            }
            // posx - 92 steps back two 46 px tiles to the middle of the meld, and posy - 19 lifts
            // the fourth tile above the row.
            if (meld.kind == 3) {
                if (revealAll)
                    drawTileFace(g, meld.tiles[3], posx - 92, posy - 19, 101);
                else
                    drawTileFace(g, 1, posx - 92, posy - 19, 101);
            }
            if (meld.kind == 4 || meld.kind == 5)
                drawTileFace(g, meld.tiles[3], posx - 92, posy - 19, 101);
        }
        if (num != 0)
            posx += 20;

        // Recorded after the melds and their gap, so these statics hold where the concealed hand
        // starts, not where the row begins.
        discardEndX = posx;
        discardEndY = posy;
        // Set before the hand loop reads them, so the spacing and the split gap always take these
        // values while drawing.
        tileSpacing = 46;
        meldGap = 20;
        for (int i = 0; i < hsize; i++) {
            TileEntry tile =  (TileEntry) ps.seatHand.items.elementAt(i);

            int value = tile.tile;
           // Once the game has ended with soundOn false, every hand tile is drawn with the code
           // TileUtil.wildValue + 1 instead of its own value.
           if(!state.soundOn && state.gameEnded)
                value = TileUtil.wildValue + 1;
            // Marked tiles are drawn 10 px higher than the rest of the row.
            if (tile.marked) {
                drawTileFace(g, value, posx, posy - 10, 100);
            } else {
                drawTileFace(g, value, posx, posy, 100);
                // When tingPending, tiles whose value is missing from tingDiscards get the translucent
                // extraBitmap drawn over them.
                if (ps.tingPending) {
                    boolean found = false;
                    // The scan keeps going after a match, but found only ever changes from false
                    // to true, so the result is the same.
                    for (int k = 0; k < ps.tingDiscards.size(); k++)
                        if (value == ((Integer) ps.tingDiscards.elementAt(k))
                                .intValue())
                            found = true;
                    if (!found)
                        g.drawBitmapAligned(
                                BoardImages
                                        .toTranslucent(BoardImages.extraBitmap),
                                posx, posy, 0);
                }
            }
            posx += tileSpacing;
            // Only when hsize % 3 == 2 does the last tile get pushed away by meldGap: with 14
            // tiles the gap follows index 12, and with 13 tiles no gap is added.
            if (i == hsize - 2 && hsize % 3 == 2)
                posx += meldGap;
        }
    }

    /**
     * Draws five help lines in a bordered box centred horizontally. The box is as wide as the
     * first line plus 10 and as tall as five character widths, which serve as the line height.
     */
    public static void drawHelpText(CanvasPainter g) {
        String[] helpText = new String[5];
        int x, y, w, h, tx, ty;
        helpText[0] = "●  左右选牌，确定键出牌";
        helpText[1] = "●  左右键选择吃碰等按钮";
        helpText[2] = "●  其他功能使用滚动按钮";
        helpText[3] = "●  下键进入滚动按钮菜单";
        helpText[4] = "●  更多帮助登陆网站查询";
        // These measurements use whatever text size is in effect when the method starts, because
        // setTextSize(25) comes only after the box is sized.
        w = g.measureTextWidth(helpText[0]) + 10;
        h = g.measureChineseCharWidth() * helpText.length;
        x = (screenWidth - w) >> 1;
        // Taking 30 px off before halving places the box 15 px above vertical centre: the box top
        // is (720 - h - 30) / 2.
        y = (screenHeight - g.measureChineseCharWidth() * helpText.length - 30) >> 1;
        drawBorderBox(g, x, y, w, h);
        tx = x + 2;
        ty = y + 1;
        g.setColor(0xFFFFFF);
        g.setTextSize(25);
        g.drawText(helpText[0], tx, ty);
        ty += g.measureChineseCharWidth();
        g.drawText(helpText[1], tx, ty);
        ty += g.measureChineseCharWidth();
        g.drawText(helpText[2], tx, ty);
        ty += g.measureChineseCharWidth();
        g.drawText(helpText[3], tx, ty);
        ty += g.measureChineseCharWidth();
        g.drawText(helpText[4], tx, ty);
    }

    /**
     * Delegates entirely to BoardImages.drawButtonBackground.
     */
    public static void drawBackdrop(CanvasPainter g) {
        BoardImages.drawButtonBackground(g);
    }

    /**
     * Fills a seat's five info lines from the record whose subId equals seat, but only while
     * names[0] is null or the "" literal. Once filled it keeps its text, whereas drawInfoBoxes
     * overwrites the same lines unconditionally.
     */
    public final void loadPlayerStats(int seat) {
        RecordList data = DataCodec.getInstance().handler.currentContainer();
        if (data != null) {
            for (int j = 0; j < data.records.size(); j++) {
                Slot rec = (Slot) data.records.elementAt(j);
                if (rec != null && rec.subId == seat) {
                    // Records are matched on the server seat number, and the lines are stored
                    // under TableUtil.mapSeat of it, the index the draw methods use.
                    int localSeat = TableUtil.mapSeat(seat);
                    if (state.seats[localSeat].names[0] == null
                            || state.seats[localSeat].names[0] == "") {
                        state.seats[localSeat].names[0] = "昵称:" + rec.title;
                        state.seats[localSeat].names[1] = "等级:" + rec.name;
                        state.seats[localSeat].names[2] = "积分:" + rec.bonus;
                        state.seats[localSeat].names[3] = "胜:" + rec.hits
                                + " 平:" + rec.power + " 负:" + rec.misses;
                        state.seats[localSeat].names[4] = "逃跑率:";
                    }
                }
            }
        }
    }

    // 绘制四方的牌
    public final void drawAllHands(CanvasPainter g) {
        // seats[1] is drawn here right to left at y 40, 26 px per tile. The other three seats go
        // through drawLeftHand, drawRightHand and drawBottomHand.
        RoundState ps = state.seats[1];

        int num = ps.melds.size();
        int hsize = ps.seatHand.size();
        // The top seat uses 26 px per tile for both hand and meld tiles, plus the 20 px meld gap.
        int baseLen = hsize * 26 + num * 26 * 3;
        if (num != 0)
            baseLen += 20;
        // Starts at the right end of the centred run: 13 tiles and no melds give baseLen 338 and
        // posx = 1280 - 471 - 26 = 783.
        int posx = screenWidth - (screenWidth - baseLen) / 2 - 26;
        for (int m = 0; m < ps.melds.size(); m++) {
            PlayerState meld = (PlayerState) ps.melds.elementAt(m);
            if (meld.kind == 3) {
                // Kind-3 melds start as three backs drawn leftwards, and the fourth tile is added
                // after the branch.
                drawTileFace(g, 1, posx, 40, 1);
                posx -= 26;
                drawTileFace(g, 1, posx, 40, 1);
                posx -= 26;
                drawTileFace(g, 1, posx, 40, 1);
                posx -= 26;
            } else if (meld.kind == PlayerState.KIND_WINDS
                    || meld.kind == PlayerState.KIND_DRAGONS) {
                int sn = 0;
                for (int i = 0; i < 16; i++)
                    if (meld.tiles[i] == -1) {
                        sn = i;
                        break;
                    }
                int pairnum = 1;
                for (int i = 0; i < sn; i++) {
                    if ((meld.kind == PlayerState.KIND_WINDS || meld.kind == PlayerState.KIND_DRAGONS)
                            && i != 15 && meld.tiles[i] == meld.tiles[i + 1])
                        pairnum++;
                    else {
                        drawTileFace(g, meld.tiles[i], posx, 40, 1);
                        if (meld.kind == PlayerState.KIND_WINDS
                                || meld.kind == PlayerState.KIND_DRAGONS) {
                            g.setColor(0);
                            // The run count is drawn 3 px right of the tile at y 50, inside the 40
                            // px tile row.
                            g.drawText(pairnum + "", posx + 3, 50);
                            pairnum = 1;
                        }
                        posx -= 26;
                    }
                }
            } else {
                drawTileFace(g, meld.tiles[2], posx, 40, 1);

                posx -= 26;
                drawTileFace(g, meld.tiles[1], posx, 40, 1);
                posx -= 26;
                drawTileFace(g, meld.tiles[0], posx, 40, 1);
                posx -= 26;

            }
            // After three steps posx sits 78 px left of the meld's first tile, so posx + 52 is the
            // middle tile, and y 21 raises the fourth tile 19 px above the row.
            if (meld.kind == 3) {
                if (revealAll)
                    drawTileFace(g, meld.tiles[3], posx + 2 * 26, 21, 1);
                else
                    drawTileFace(g, 1, posx + 2 * 26, 21, 1);
            }
            if (meld.kind == 4 || meld.kind == 5) {
                // A failure while drawing this tile is printed and swallowed, so the rest of the
                // table still draws.
                try {
                    drawTileFace(g, meld.tiles[3], posx + 2 * 26, 21, 1);
                } catch (Exception e) {
                     System.out.println("effor drawMJ=" + e.getMessage());
                }
            }
        }
        // The gap runs leftwards because this seat is laid out from right to left.
        if (num != 0)
            posx -= 20;
        for (int i = 0; i < hsize; i++) {
            if (revealAll) {
                int value = ps.seatHand.getTile(i);
                try {
                    drawTileFace(g, value, posx, 40, 1);
                } catch (Exception e) {
                    System.out.println("effor drawMJ2222222222="
                            + e.getMessage());
                    e.printStackTrace();
                }
            } else {
                try {
                    drawTileFace(g, 0, posx, 40, 1);
                } catch (Exception e) {
                    System.out.println("effor drawMJ3333333333333333333="
                            + e.getMessage());
                    e.printStackTrace();
                }
            }
            posx -= 26;
        }

        // The bottom seat is drawn last, so its tiles are painted over the others and discardEndX
        // and discardEndY are set by the end of this call.
        drawLeftHand(g, state.seats[0]);
        drawRightHand(g, state.seats[2]);
        drawBottomHand(g, state.seats[3]);
    }

    /*
     * 绘制玩家头像、昵称与准备标记
     */
    public final void drawPlayerNames(CanvasPainter g) {
        RecordList data = DataCodec.getInstance().handler.currentContainer();
        if (data != null) {
            for (int i = 0; i < 4; i++) {
                Slot rec = data.findById(i);

                if (rec != null) {
                    int seat = TableUtil.mapSeat(rec.subId);
                    if (!rec.isActive() && rec != null) {
                        int ti;
                        ti = bonusIndex(MahjongScreen.gameType);
                        rankName(rec.bonus, scoreThresholds, ti);

                        String name = rec.title;
                        BoardImages.drawHead(g, playerLabelPositions[seat][0],
                                playerLabelPositions[seat][1]);
                        g.setColorRgb(0xFF, 0xFF, 0);
                        // In mode 5 no name label is drawn, though the head and the ready icon
                        // still are.
                        if (DataCodec.getInstance().handler.getMode() != 5) {
                            int titleWidth = g.measureTextWidth(name);
                            // Names wider than 210 px are cut one character at a time until 180 px
                            // or less, then "..." is appended. Names between 181 and 210 px stay
                            // whole.
                            if (titleWidth > 210) {
                                while (titleWidth > 180) {
                                    name = name.substring(0, name.length() - 1);
                                    titleWidth = g.measureTextWidth(name);
                                }
                                name = name + "...";
                                titleWidth = g.measureTextWidth(name);
                            }
                            // A timer value of 1 appends a fixed suffix after the truncation, so
                            // the suffix never gets cut off.
                            if (rec.timer == 1)
                                name += "(断线了)";
                            // Labels use size 20, and size 25 is restored afterwards so later text
                            // in the frame is unaffected.
                            g.setTextSize(20);
                            // Seat 2's label is right-aligned to 5 px past the head's right edge
                            // and seat 0's starts at the head's left edge, both just above the
                            // head. Any other seat's label starts 30 px left of the head, just
                            // below it.
                            if (seat == 2) {
                                g.drawText(
                                        name,
                                        playerLabelPositions[seat][0]
                                                + BoardImages.headBitmap
                                                .getWidth()
                                                + 5
                                                - g.measureTextWidth(name),
                                        playerLabelPositions[seat][1]
                                                - g.measureChineseCharWidth()
                                                - 1 + 2);
                            } else if (seat == 0) {
                                g.drawText(
                                        name,
                                        playerLabelPositions[seat][0],
                                        playerLabelPositions[seat][1]
                                                - g.measureChineseCharWidth()
                                                - 1 + 2);
                            } else {
                                g.drawText(
                                        name,
                                        playerLabelPositions[seat][0] - 30,
                                        playerLabelPositions[seat][1]
                                                + BoardImages.headBitmap
                                                .getHeight());
                            }
                            g.setTextSize(25);

                        }
                        // The ready icon shows only in phase 1 for locked records. It goes left of
                        // the head for seat 2 and right of it for the others, vertically centred
                        // on the head.
                        if (rec.locked && state.phase == 1) {
                            if (seat == 2) {
                                BoardImages.drawReady(g,
                                        playerLabelPositions[seat][0]
                                                - BoardImages.readyIcon
                                                .getWidth(),
                                        playerLabelPositions[seat][1]
                                                + BoardImages.headBitmap
                                                .getHeight() / 2);
                            } else {
                                BoardImages.drawReady(g,
                                        playerLabelPositions[seat][0]
                                                + BoardImages.headBitmap
                                                .getWidth(),
                                        playerLabelPositions[seat][1]
                                                + BoardImages.headBitmap
                                                .getHeight() / 2);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Works in two passes outside mode 5. The first rewrites all five names lines of each seat
     * with a record. The second draws a box for each seat whose names[0] is neither null nor the
     * "" literal, showing only the first three lines.
     */
    public final void drawInfoBoxes(CanvasPainter g) {
        if (DataCodec.getInstance().handler.getMode() != 5) {
            RecordList data = DataCodec.getInstance().handler.currentContainer();
            if (data != null) {
                for (int i = 0; i < 4; i++) {
                    Slot rec = data.findById(i);

                    if (rec != null) {
                        int ti;
                        ti = bonusIndex(MahjongScreen.gameType);
                        // The rank name comes from the row bonusIndex picks for
                        // MahjongScreen.gameType, using the record's bonus as the score.
                        String curHt = rankName(rec.bonus, scoreThresholds, ti);

                        int seat = TableUtil.mapSeat(rec.subId);

                        state.seats[seat].names[0] = "  昵称:  " + rec.title;
                        state.seats[seat].names[1] = "  等级:  " + curHt;
                        String caifu = DataCodec.toDecimalString(rec.keyC,
                                false);
                        DataCodec.toDecimalString(rec.keyC, false);
                        // Any mode above 0 shows keyC as a decimal string in the third line, and
                        // mode 0 shows bonus there instead.
                        if (DataCodec.getInstance().handler.getMode() > 0) {
                            state.seats[seat].names[2] = "  财富:  " + caifu;
                        } else {
                            state.seats[seat].names[2] = "  积分:  " + rec.bonus;
                        }
                        state.seats[seat].names[3] = "  胜:" + rec.hits + "  平:"
                                + rec.power + " 负:" + rec.misses;
                        state.seats[seat].names[4] = "逃跑率:";
                    }
                }
                for (int i = 0; i < 4; i++) {
                    if (state.seats[i].names[0] == null
                            || state.seats[i].names[0] == "")
                        continue;
                    int x = scoreBoxPositions[i][0];
                    int y = scoreBoxPositions[i][1];
                    int rw = 300;

                    // The box starts 10 px below y and is 300 px wide and five character widths
                    // plus 10 tall. Text begins at y + 14 and steps one character width per line.
                    drawBorderBox(g, x, y + 10, rw, g.measureChineseCharWidth() * 5 + 10);
                    g.setColor(0xFFFFFF);
                    int hy = g.measureChineseCharWidth();
                    int ty = 14;
                    g.drawText(state.seats[i].names[0], x + 5, y + ty);
                    ty += hy;
                    g.drawText(state.seats[i].names[1], x + 5, y + ty);
                    ty += hy;
                    g.drawText(state.seats[i].names[2], x + 5, y + ty);
                }
            }
        }
    }

    /**
     * Runs only in phase 3. Each seat's discardPile are laid out in rows or columns of 11, 9, 7…
     * tiles.
     */
    public final void drawWallTiles(CanvasPainter g) {
        if (state.phase == 3) {
            // 每行依次为 11、9、7… 张
            int sx = 757, sy = 138;
            // Top seat: tiles go right to left 26 px apart. Each full row starts 26 px further
            // left and 28 px lower and holds two tiles fewer, giving rows of 11, 9, 7 and so on.
            TileList wallSeat = state.seats[1].discardPile;
            int numA = 0;
            int cap = 11;
            for (int i = 0; i < wallSeat.size(); i++) {
                int nub = wallSeat.getTile(i);
                // A -1 entry is skipped before numA++, so it takes no slot in the row.
                if (nub == -1)
                    continue;
                else {
                    BoardImages.drawTileFace(g, nub, 1, sx - (numA) * 26, sy);
                    // Only the pile's final entry gets the point marker, and only when
                    // lastSeatFlag names this seat.
                    if (i == wallSeat.size() - 1)
                        if (state.lastSeatFlag == 1)
                            BoardImages.drawPoint(g, sx - (numA) * 26 + 7, sy + 28 + 2);
                }

                numA++;
                if (numA == cap) {
                    numA = 0;
                    cap -= 2;
                    sy = sy + 28;
                    sx = sx - 26;
                }
            }
            sx = 241;
            sy = 205;
            // Left seat: columns go downward 18 px per tile. Each full column starts 35 px right
            // and 18 px lower with two tiles fewer.
            wallSeat = state.seats[0].discardPile;
            numA = 0;
            cap = 11;
            for (int i = 0; i < wallSeat.size(); i++) {
                int nub = wallSeat.getTile(i);
                if (nub == -1)
                    continue;
                else {
                    BoardImages.drawTileFace(g, nub, 0, sx, sy+ (numA) * 18);
                    if (i == wallSeat.size() - 1)
                        if (state.lastSeatFlag == 0)
                            BoardImages.drawPoint(g, sx + 35, sy + (numA) * 18);
                }
                numA++;
                if (numA == cap) {

                    numA = 0;
                    cap -= 2;
                    sx += 35;
                    sy += 18;
                }
            }
            sx = 1004;
            sy = 386;
            // Right seat: each column is filled from its highest index down to its lowest, index 0
            // at the bottom (sy) and index 10 at the top. With 13 tiles the first column takes
            // indices 10 to 0, the next column's indices 19 to 13 are past the end and set toCon,
            // 12 and 11 are drawn, and the loop breaks at i == 0.
            wallSeat = state.seats[2].discardPile;
            cap = 11;
            int startPos = 0;
            boolean toCon = false;
            for (int i = 10; i >= 0; i--) {
                int pi = startPos + i;
                if (pi >= wallSeat.size()) {
                    toCon = true;
                } else {
                    int nub = wallSeat.getTile(pi);
                    if (nub != -1) {
                        BoardImages.drawTileFace(g, nub, 2, sx, sy - (i) * 18);
                        if (pi == wallSeat.size() - 1)
                            if (state.lastSeatFlag == 2)
                                BoardImages.drawPoint(g, sx - 13, sy - (i) * 18);
                        if (i == 0) {
                            if (toCon)
                                break;
                            startPos += cap;
                            cap -= 2;
                            sx -= 35;
                            sy -= 18;
                            // i = cap, then the loop's i-- makes the next column's top i equal to
                            // cap - 1, giving cap tiles. Each column starts 35 px left and 18 px
                            // higher.
                            i = cap;
                        }
                    }
                }
            }

            sx = 497;
            sy = 424;
            // Bottom seat: the loop first finds the last, partly filled row. Each full row before
            // it moves that row 26 px right and 28 px up, and rows are then drawn from the last
            // one back to the first.
            wallSeat = state.seats[3].discardPile;
            cap = 11;
            int nums = wallSeat.size();
            while (nums > cap) {
                nums -= cap;
                cap -= 2;
                sx += 26;
                sy -= 28;
            }
            // 前面各行的牌数之和
            startPos = (cap + 11 + 2) * (11 - cap) / 4;
            for (int i = 0; i < cap; i++) {
                int nub = wallSeat.getTile(startPos + i);
                if (nub == -1)
                    continue;
                else {
                    BoardImages.drawTileFace(g, nub, 3, sx + i * 26, sy);
                    if (startPos + i == wallSeat.size() - 1)
                        if (state.lastSeatFlag == 3)
                            BoardImages.drawPoint(g, sx + i * 26 + 5, sy - 22);
                }

                // With 13 tiles the last row is cap 9 from startPos 11. After index 12 the cap
                // returns to 11, startPos to 0, and the row moves 26 px left and 28 px down. i =
                // -1 restarts the row at 0 after the loop's i++.
                if (i == cap - 1 || startPos + i == wallSeat.size() - 1) {

                    cap += 2;
                    // Growing past 11 means the first row has been drawn, so the loop ends.
                    if (cap > 11) {
                        break;
                    }
                    startPos -= cap;

                    sx -= 26;
                    sy += 28;
                    i = -1;

                }
            }
        }
    }

    /*
     * 绘制四方牌墙和混儿牌
     */
    public final void drawPendingTiles(CanvasPainter g) {
        // Each wall flag is cleared and set again only if some stack still passes isInWall. After
        // a pass where none do, the flag stays false and the wall is skipped on later calls until
        // something else sets it.
        if (state.wallShown[1]) {
            state.wallShown[1] = false;
            for (int i = 0; i < 18; i++) {
                // The lower layer (l == 1) is drawn before the upper one. With l == 0, lv is 1,
                // which lifts the upper tile 7 px so it overlaps the lower.
                for (int l = 1; l >= 0; l--) {
                    int lv = (l == 0 ? 1 : 0);
                    if (isInWall(1, i, l)) {
                        state.wallShown[1] = true;
                        BoardImages.drawPisaTopWall(g, i * 18 + 478, 97 - 6 - lv
                                * 7);
                    }
                }
            }
        }
        if (state.wallShown[0]) {
            state.wallShown[0] = false;
            // The left wall runs up from y 415, 13 px per stack. Iterating from 17 down draws the
            // lower stacks last, so they overlap the ones above.
            for (int i = 17; i >= 0; i--) {
                for (int l = 1; l >= 0; l--) {
                    int lv = (l == 0 ? 1 : 0);
                    if (isInWall(0, i, l)) {
                        state.wallShown[0] = true;
                        BoardImages.drawPisaWall(g, 200, 415 - i * 13 - lv
                                * 6);
                    }
                }
            }
        }
        if (state.wallShown[2]) {
            state.wallShown[2] = false;
            for (int i = 0; i < 18; i++) {
                for (int l = 1; l >= 0; l--) {
                    int lv = (l == 0 ? 1 : 0);
                    if (isInWall(2, i, l)) {
                        state.wallShown[2] = true;
                        // The right wall runs downward from about y 193 at x 1059, with the upper
                        // layer 6 px higher than the lower.
                        BoardImages.drawPisaWall(g, 1065 - 6, i * 13 + 200 - 7
                                - lv * 6);
                    }
                }
            }
        }
        if (state.wallShown[3]) {
            state.wallShown[3] = false;
            for (int i = 0; i < 18; i++) {
                for (int l = 1; l >= 0; l--) {
                    if (isInWall(3, i, l)) {
                        state.wallShown[3] = true;
                        // The bottom wall uses l directly for its offset: the lower layer at y 498
                        // is drawn first and the upper at 491, running leftwards from x 784.
                        BoardImages.drawPisaTopWall(g, 784 - i * 18, l
                                * 7 + 491);
                    }
                }
            }
        }
        // When winnerSeat is not -1, the frame is drawn with its caption centred horizontally 10
        // px below the top, and winnerSeat is passed to drawTileFace as the tile value at
        // hiddenTileX and hiddenTileY.
        if (state.winnerSeat != -1) {
            int x = overlayX, y = overlayY;
            g.drawBitmapAligned(BoardImages.fortuneFrameBitmap, x, y, 0);
            String caption = "混儿";
            int offx = (BoardImages.fortuneFrameBitmap.getWidth() - g
                    .measureTextWidth(caption));

            g.drawText(caption, x + offx / 2, y + 10);
            drawTileFace(g, state.winnerSeat, hiddenTileX, hiddenTileY, 101);
        }
    }

    /*
     * 桌面布局
     */
    public static int tableCenterX = 341, discardTopY = 88, tableCenterY = 367, dealerOffsetX = 145, wallOffsetX = 90, wallOffsetY = 67, handBaseY = 436;

    /**
     * Indexed by seat, 0 to 3, like the other per-seat tables below.
     */
    public static int[] playerLabelX = { 103, 441, 1021, 279 };

    public static int[] playerLabelY = { 220, 67, 220, 502 };

    // 信息框位置
    public static final int[][] scoreBoxPositions = { { 205, 238 },
            { 493, 88 }, { 777, 238 }, { 493, 364 } };

    /**
     * All four seats share the same point, (610, 300).
     */
    public static final int[][] seatPositions = { { 610, 300 }, { 610, 300 },
            { 610, 300 }, { 610, 300 } };

    public static final int[][] meldPositions = { { 538, 295 }, { 613, 222 },
            { 686, 295 }, { 613, 363 } };

    public static final int[][] tilePilePositions = { { 189, 115 },
            { 815, 79 }, { 1073, 486 }, { 400, 454 } };

    public static int[][] discardAnchors = { { 246, 268 }, { 560, 141 },
            { 925, 268 }, { 560, 418 } };

    /**
     * Written by each drawBottomHand call: the x where the bottom seat's concealed hand starts
     * after its melds, and the row's y.
     */
    public static int discardEndX, discardEndY;

    // 头像坐标
    public static final int[][] playerLabelPositions = { { 55, 184 },
            { 371, 25 }, { 1155, 184 }, { 200, 440 } };

    /**
     * Four zero-length rows, one per seat index.
     */
    public static int[][] emptyTileLists = { {}, {}, {}, {} };

    /*
     * 混儿牌框位置及其中牌的位置
     */
    public static int overlayX = 930, overlayY = 35, hiddenTileX = overlayX + 23, hiddenTileY = overlayY + 47;

    /**
     * One anchor per seat index, in the same order as the other per-seat tables.
     */
    public static int[][] overlayAnchors = { { 269, 120 }, { 890, 90 },
            { 1153, 500 }, { 332, 470 } };

}
