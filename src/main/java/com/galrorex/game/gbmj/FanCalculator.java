package com.galrorex.game.gbmj;

import com.galrorex.game.mj.analysis.HandAnalyzer;
import com.galrorex.game.mj.analysis.Labelled;
import com.galrorex.game.mj.analysis.PlayerState;
import com.galrorex.game.mj.analysis.ResultInfo;
import com.galrorex.game.mj.analysis.TileCount;
import com.galrorex.game.mj.analysis.TileSet;
import com.galrorex.game.mj.logic.TileList;
import com.galrorex.game.mj.logic.TileUtil;
import com.galrorex.game.mj.table.MahjongTable;
import com.galrorex.game.mj.render.BoardImages;
import com.galrorex.game.mj.render.TableRenderer;
import com.galrorex.game.mj.logic.GameBridge;
import com.galrorex.game.mj.logic.TableUtil;

import java.lang.reflect.Array;
import java.util.Vector;

import tvgame.gamebase.CanvasPainter;
import tvgame.gamebase.GameMIDletBase;
import tvgame.net.DataCodec;

/**
 * A grouping ("combo") is a Vector of PlayerState groups. Element 0 is the pair and elements 1
 * onward are the melds, which is why most meld checks start at index 1. The seat field holds the
 * group kind: collectTiles expands kinds 1 and 2 to three tiles, kinds 3 to 5 to four, and kind 6
 * to two. For kind 1 the checks read flowerCount as the highest rank of a run, so rank 3 stands
 * for 1-2-3 and rank 9 for 7-8-9. For every other kind, flowerCount is the group's own tile. Suit
 * 4 is the honor suit and suits 1 to 3 are the numbered suits.
 */
public final class FanCalculator extends HandAnalyzer {

    /**
     * 番种表。
     */
    private Labelled[] fanTypes = {
            new Labelled("大四喜"),
            new Labelled("大三元"),
            new Labelled("绿一色"),
            new Labelled("九莲宝灯"),
            new Labelled("四杠"),
            new Labelled("连七对"),
            new Labelled("十三幺"),
            new Labelled("清幺九"),
            new Labelled("小四喜"),
            new Labelled("小三元"),
            new Labelled("字一色"),
            new Labelled("四暗刻"),
            new Labelled("一色双龙会"),
            new Labelled("一色四同顺"),
            new Labelled("一色四节高"),
            new Labelled("一色四步高"),
            new Labelled("三杠"),
            new Labelled("混幺九"),
            new Labelled("七对"),
            new Labelled("七星不靠"),
            new Labelled("全双刻"),
            new Labelled("清一色"),
            new Labelled("一色三同顺"),
            new Labelled("一色三节高"),
            new Labelled("全大"),
            new Labelled("全中"),
            new Labelled("全小"),
            new Labelled("清龙"),
            new Labelled("三色双龙会"),
            new Labelled("一色三步高"),
            new Labelled("全带五"),
            new Labelled("三同刻"),
            new Labelled("三暗刻"),
            new Labelled("全不靠"),
            new Labelled("组合龙"),
            new Labelled("大于五"),
            new Labelled("小于五"),
            new Labelled("三风刻"),
            new Labelled("花龙"),
            new Labelled("推不倒"),
            new Labelled("三色三同顺"),
            new Labelled("三色三节高"),
            new Labelled("无番和"),
            new Labelled("妙手回春"),
            new Labelled("捞月"),
            new Labelled("杠上开花"),
            new Labelled("抢杠和"),
            new Labelled("碰碰和"),
            new Labelled("混一色"),
            new Labelled("三色三步高"),
            new Labelled("五门齐"),
            new Labelled("全求人"),
            new Labelled("双暗杠"),
            new Labelled("双箭刻"),
            new Labelled("全带幺"),
            new Labelled("不求人"),
            new Labelled("双明杠"),
            new Labelled("和绝张"),
            new Labelled("箭刻"),
            new Labelled("圈风刻"),
            new Labelled("门风刻"),
            new Labelled("门前清"),
            new Labelled("平和"),
            new Labelled("四归一"),
            new Labelled("双同刻"),
            new Labelled("双暗刻"),
            new Labelled("暗杠"),
            new Labelled("断幺"),
            new Labelled("一般高"),
            new Labelled("喜相逢"),
            new Labelled("连六"),
            new Labelled("老少副"),
            new Labelled("幺九刻"),
            new Labelled("明杠"),
            new Labelled("缺一门"),
            new Labelled("无字"),
            new Labelled("边张"),
            new Labelled("坎张"),
            new Labelled("单钓将"),
            new Labelled("自摸"),
            new Labelled("花牌")
    };

    private int checkAllWithFive(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("全带五")) {
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState seat = (PlayerState) tiles.elementAt(i);
                // Every group must hold a 5 and no group may be an honor. Runs must be topped 5 to
                // 7 (3-4-5 up to 5-6-7), and other groups must be rank 5.
                if ((TileUtil.suit(seat.flowerCount) == 4) ||
                        ((seat.seat != 1) ?
                                (TileUtil.rank(seat.flowerCount) != 5) :
                                ((TileUtil.rank(seat.flowerCount) < 5) ||
                                        (TileUtil.rank(seat.flowerCount) > 7)))) {
                    return score;
                }
            }
            disableFan("断幺");
            disableFan("无字");
            fans.addElement(new ResultInfo("全带五", 16));
            score = 16;
        }
        return score;
    }

    /**
     * Counts the ranks of numbered melds that are not runs. Any rank reached three times scores,
     * for example a 6 in all three suits. Here match turns false when such a rank is found.
     */
    private int checkTripleTriplet(Vector tiles, Vector fans) {
        boolean match = true;
        int score = 0;
        if (isFanEnabled("三同刻")) {
            int[] counts = new int[9];
            for (int i = 1; i < tiles.size(); i++) {
                PlayerState seat = (PlayerState) tiles.elementAt(i);
                if (!isHonorTile(seat.flowerCount)) {
                    if (seat.seat != 1) {
                        counts[TileUtil.rank(seat.flowerCount) - 1]++;
                    }
                }
            }
            for (int domType = 0; domType < counts.length; domType++) {
                if (counts[domType] >= 3) {
                    match = false;
                    break;
                }
            }
            if (!match) {
                disableFan("双同刻");
                fans.addElement(new ResultInfo("三同刻", 16));
                score = 16;
            }
            return score;
        }
        return score;
    }

    private int checkThreeConcealedTriplets(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("三暗刻")) {
            int count = 0;
            for (int i = 1; i < tiles.size(); i++) {
                PlayerState seat = (PlayerState) tiles.elementAt(i);
                if ((seat.seat == 2) && (seat.drawnTile == 43245)) {
                    count++;
                }
            }
            // Needs exactly three. Four are left to 四暗刻, which disables this fan when it scores.
            if (count == 3) {
                fans.addElement(new ResultInfo("三暗刻", 16));
                score = 16;
            }
            return score;
        }
        return score;
    }

    private int checkBigGreaterThanFive(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("大于五")) {
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState seat = (PlayerState) tiles.elementAt(i);
                // Runs must be topped 8 or 9 (6-7-8, 7-8-9), and other groups must be rank 6 or
                // higher.
                if ((TileUtil.suit(seat.flowerCount) == 4) ||
                        ((seat.seat != 1) ?
                                (TileUtil.rank(seat.flowerCount) <= 5) :
                                (TileUtil.rank(seat.flowerCount) <= 7))) {
                    return score;
                }
            }
            disableFan("无字");
            fans.addElement(new ResultInfo("大于五", 12));
            score = 12;
        }
        return score;
    }

    private int checkSmallLessThanFive(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("小于五")) {
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState seat = (PlayerState) tiles.elementAt(i);
                // Every group must be at most rank 4, so only runs 1-2-3 and 2-3-4 pass.
                if ((TileUtil.suit(seat.flowerCount) == 4) ||
                        (TileUtil.rank(seat.flowerCount) >= 5)) {
                    return score;
                }
            }
            disableFan("无字");
            fans.addElement(new ResultInfo("小于五", 12));
            score = 12;
        }
        return score;
    }

    private int checkThreeWindTriplets(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("三风刻")) {
            int count = 0;
            for (int i = 1; i < tiles.size(); i++) {
                PlayerState seat = (PlayerState) tiles.elementAt(i);
                if (seat.seat == 2 && isWindTile(seat.flowerCount)) {
                    count++;
                }
            }
            if (count == 3) {
                fans.addElement(new ResultInfo("三风刻", 12));
                score = 12;
            }
            return score;
        }
        return score;
    }

    private int checkFlowerDragon(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("花龙")) {
            Vector sequences = splitSequences(tiles, 1);
            boolean found = false;
            for (int domType = 0; domType < sequences.size(); domType++) {
                Vector sequence = (Vector) sequences.elementAt(domType);
                PlayerState tileA = (PlayerState) sequence.elementAt(0);
                PlayerState tileB = (PlayerState) sequence.elementAt(1);
                PlayerState tileC = (PlayerState) sequence.elementAt(2);
                int valueA = TileUtil.rank(tileA.flowerCount);
                int valueB = TileUtil.rank(tileB.flowerCount);
                int valueC = TileUtil.rank(tileC.flowerCount);
                int maxVal = Math.max(valueA, Math.max(valueB, valueC));
                int minVal = Math.min(valueA, Math.min(valueB, valueC));
                // Run tops of 3, 6 and 9 across the three suits, meaning 1-2-3, 4-5-6 and 7-8-9.
                // With max 9 and min 3 the sum must be 18, which forces the middle top to 6.
                if ((maxVal == 9) && (minVal == 3) &&
                        ((valueA + valueB + valueC) == ((maxVal + minVal) / 2) * 3)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                fans.addElement(new ResultInfo("花龙", 8));
                score = 8;
            }
            return score;
        }
        return score;
    }

    private int checkUnbeatable(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("推不倒")) {
            int[] adjustedCodesA = new int[]{
                    TileUtil.DOT_3, TileUtil.DOT_4, TileUtil.DOT_5,
                    TileUtil.BAMBOO_6
            };
            int[] adjustedCodesB = new int[]{
                    TileUtil.DOT_1, TileUtil.DOT_2, TileUtil.DOT_3,
                    TileUtil.DOT_4, TileUtil.DOT_5, TileUtil.DOT_8,
                    TileUtil.DOT_9, TileUtil.BAMBOO_2, TileUtil.BAMBOO_4,
                    TileUtil.BAMBOO_5, TileUtil.BAMBOO_6, TileUtil.BAMBOO_8,
                    TileUtil.BAMBOO_9, TileUtil.WHITE_DRAGON
            };
            // Each run's top tile is checked against the first list and every other group's tile
            // against the second. One tile outside its list ends the check.
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState seat = (PlayerState) tiles.elementAt(i);
                boolean match = true;
                if (seat.seat == 1) {
                    match = false;
                    for (int domType = 0; domType < adjustedCodesA.length;
                         domType++) {
                        if (adjustedCodesA[domType] == seat.flowerCount) {
                            match = true;
                        }
                    }
                    if (!match) {
                        return score;
                    }
                } else {
                    match = false;
                    for (int domType = 0; domType < adjustedCodesB.length;
                         domType++) {
                        if (adjustedCodesB[domType] == seat.flowerCount) {
                            match = true;
                        }
                    }
                    if (!match) {
                        return score;
                    }
                }
            }
            disableFan("缺一门");
            fans.addElement(new ResultInfo("推不倒", 8));
            score = 8;
        }
        return score;
    }

    private int checkThreeColorThreeSequences(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("三色三同顺")) {
            Vector sequences = splitSequences(tiles, 1);
            boolean found = false;
            for (int domType = 0; domType < sequences.size(); domType++) {
                Vector sequence = (Vector) sequences.elementAt(domType);
                // The three runs, one per suit, must share a top rank.
                if (isTriplet(sequence)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                disableFan("喜相逢");
                fans.addElement(new ResultInfo("三色三同顺", 8));
                score = 8;
            }
            return score;
        }
        return score;
    }

    private int checkThreeColorThreeHeights(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("三色三节高")) {
            // One kind-2 group per suit, with consecutive ranks.
            Vector sequences = splitSequences(tiles, 2);
            boolean found = false;
            for (int domType = 0; domType < sequences.size(); domType++) {
                Vector sequence = (Vector) sequences.elementAt(domType);
                if (isSequence(sequence)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                fans.addElement(new ResultInfo("三色三节高", 8));
                score = 8;
            }
            return score;
        }
        return score;
    }

    /**
     * Any run among the melds blocks this fan; the pair at index 0 is not checked.
     */
    private int checkAllTriplets(Vector tiles, Vector fans) {
        if (isFanEnabled("碰碰和")) {
            for (int i = 1; i < tiles.size(); i++) {
                PlayerState seat = (PlayerState) tiles.elementAt(i);
                if (seat.seat == 1) {
                    return 0;
                }
            }
            fans.addElement(new ResultInfo("碰碰和", 6));
            return 6;
        }
        return 0;
    }

    /**
     * Needs honors plus exactly one numbered suit. A second numbered suit ends the check, and
     * hands that are all honors or all one numbered suit do not score.
     */
    private int checkHalfFlush(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("混一色")) {
            boolean honorFound = false;
            boolean suitFound = false;
            int suitIndex = -1;
            for (int i = 0; i < tiles.size(); i++) {
                int category = TileUtil.suit(
                        ((PlayerState) tiles.elementAt(i)).flowerCount);
                if (category == 4) {
                    honorFound = true;
                } else {
                    if (suitIndex == -1) {
                        suitFound = true;
                        suitIndex = category;
                    } else {
                        if (category != suitIndex) {
                            return score;
                        }
                    }
                }
            }
            if (honorFound && suitFound) {
                fans.addElement(new ResultInfo("混一色", 6));
                score = 6;
            }
            return score;
        }
        return score;
    }

    /**
     * One run per suit, with tops forming consecutive ranks such as 3, 4, 5.
     */
    private int checkThreeColorThreeSteps(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("三色三步高")) {
            Vector sequences = splitSequences(tiles, 1);
            boolean found = false;
            for (int domType = 0; domType < sequences.size(); domType++) {
                Vector sequence = (Vector) sequences.elementAt(domType);
                if (isSequence(sequence)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                fans.addElement(new ResultInfo("三色三步高", 6));
                score = 6;
            }
            return score;
        }
        return score;
    }

    /**
     * The pair counts too, so a dragon or wind pair supplies that category.
     */
    private int checkFiveSuits(Vector tiles, Vector fans) {
        int score = 0;
        boolean match = true;
        if (isFanEnabled("五门齐")) {
            boolean flowerEksistoj = false;
            boolean bambooBEksistoj = false;
            boolean bambooAEksistoj = false;
            boolean dragonEksistoj = false;
            boolean windEksistoj = false;
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState seat = (PlayerState) tiles.elementAt(i);
                int category = TileUtil.suit(seat.flowerCount);
                if (category == 3) {
                    flowerEksistoj = true;
                }
                if (category == 1) {
                    bambooBEksistoj = true;
                }
                if (category == 2) {
                    bambooAEksistoj = true;
                }
                if (isDragonTile(seat.flowerCount)) {
                    dragonEksistoj = true;
                }
                if (isWindTile(seat.flowerCount)) {
                    windEksistoj = true;
                }
            }
            if (flowerEksistoj && bambooBEksistoj && bambooAEksistoj &&
                    dragonEksistoj && windEksistoj) {
                match = true;
            } else {
                match = false;
            }
            if (match) {
                fans.addElement(new ResultInfo("五门齐", 6));
                score = 6;
            }
            return score;
        }
        return score;
    }

    private int checkAllMeldsFromOthers(Vector tiles, Vector fans) {
        int score = 0;
        // Skipped when getVariant returns 1. Any group carrying 43245, the pair included, blocks
        // it.
        if (isFanEnabled("全求人") && (getVariant() != 1)) {
            for (int i = 0; i < tiles.size(); i++) {
                if (((PlayerState) tiles.elementAt(i)).drawnTile == 43245) {
                    return score;
                }
            }
            disableFan("单钓将");
            fans.addElement(new ResultInfo("全求人", 6));
            score = 6;
        }
        return score;
    }

    /**
     * Needs exactly two kind-3 melds. 三杠 and 四杠 disable this when they apply.
     */
    private int checkTwoConcealedKongs(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("双暗杠")) {
            int count = 0;
            for (int i = 1; i < tiles.size(); i++) {
                PlayerState seat = (PlayerState) tiles.elementAt(i);
                if (seat.seat == 3) {
                    count++;
                }
            }
            if (count == 2) {
                disableFan("暗杠");
                fans.addElement(new ResultInfo("双暗杠", 6));
                score = 6;
            }
            return score;
        }
        return score;
    }

    /**
     * Counts melds holding a dragon, and needs exactly two; three are left to 大三元.
     */
    private int checkTwoDragonTriplets(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("双箭刻")) {
            int count = 0;
            for (int i = 1; i < tiles.size(); i++) {
                PlayerState seat = (PlayerState) tiles.elementAt(i);
                if (isDragonTile(seat.flowerCount)) {
                    count++;
                }
            }
            if (count == 2) {
                disableFan("箭刻");
                fans.addElement(new ResultInfo("双箭刻", 6));
                score = 6;
            }
            return score;
        }
        return score;
    }

    /**
     * Runs must be topped 3 or 9 (1-2-3, 7-8-9). Every other group, the pair included, must be an
     * honor or rank 1 or 9.
     */
    private int checkFullyTerminal(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("全带幺")) {
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState seat = (PlayerState) tiles.elementAt(i);
                if (seat.seat == 1) {
                    int value = TileUtil.rank(seat.flowerCount);
                    if (value != 3) {
                        if (value != 9) {
                            return score;
                        }
                    }
                } else {
                    int value = TileUtil.rank(seat.flowerCount);
                    if (!isHonorTile(seat.flowerCount) && (value != 1)) {
                        if (value != 9) {
                            return score;
                        }
                    }
                }
            }
            fans.addElement(new ResultInfo("全带幺", 4));
            score = 4;
        }
        return score;
    }

    private int checkSelfDrawnNoMelds(Vector tiles, Vector fans) {
        int score = 0;
        // Only when getVariant returns 1, and then every group including the pair must carry
        // 43245.
        if (isFanEnabled("不求人") && (getVariant() == 1)) {
            for (int i = 0; i < tiles.size(); i++) {
                if (((PlayerState) tiles.elementAt(i)).drawnTile != 43245) {
                    return score;
                }
            }
            disableFan("门前清");
            disableFan("自摸");
            fans.addElement(new ResultInfo("不求人", 4));
            score = 4;
        }
        return score;
    }

    /**
     * Counts kind 4 and 5 groups and needs exactly two.
     */
    private int checkTwoExposedKongs(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("双明杠")) {
            int count = 0;
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState seat = (PlayerState) tiles.elementAt(i);
                if ((seat.seat == 4) || (seat.seat == 5)) {
                    count++;
                }
            }
            if (count == 2) {
                disableFan("明杠");
                fans.addElement(new ResultInfo("双明杠", 4));
                score = 4;
            }
            return score;
        }
        return score;
    }

    /**
     * Needs exactly one kind-2 dragon meld. 双箭刻, 大三元 and 小三元 disable it.
     */
    private int checkDragonTriplet(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("箭刻")) {
            int count = 0;
            for (int i = 1; i < tiles.size(); i++) {
                PlayerState seat = (PlayerState) tiles.elementAt(i);
                if ((seat.seat == 2) && isDragonTile(seat.flowerCount)) {
                    count++;
                }
            }
            if (count == 1) {
                fans.addElement(new ResultInfo("箭刻", 2));
                score = 2;
            }
            return score;
        }
        return score;
    }

    /**
     * The pair must be a numbered tile and every meld a run.
     */
    private int checkPingHu(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("平和")) {
            if (isHonorTile(((PlayerState) tiles.elementAt(0)).flowerCount)) {
                score = 0;
            } else {
                for (int i = 1; i < tiles.size(); i++) {
                    PlayerState seat = (PlayerState) tiles.elementAt(i);
                    if (seat.seat != 1) {
                        return 0;
                    }
                }
                fans.addElement(new ResultInfo("平和", 2));
                score = 2;
            }
            return score;
        }
        return score;
    }

    /**
     * A tile held four times across the grouping scores unless one of its groups is a kong (kinds
     * 3 to 5).
     */
    private int checkFourOfKind(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("四归一")) {
            TileSet tileSet = new TileSet();
            collectTiles(tiles, tileSet);
            for (int i = 0; i < tileSet.counts.size(); i++) {
                TileCount tileNode = tileSet.getEntry(i);
                if (tileNode.count == 4) {
                    boolean found = false;
                    for (int j = 0; j < tiles.size(); j++) {
                        PlayerState seat = (PlayerState) tiles.elementAt(
                                j);
                        if (seat.flowerCount == tileNode.tile) {
                            if ((seat.seat == 3) ||
                                    (seat.seat == 4) ||
                                    (seat.seat == 5)) {
                                found = true;
                            }
                        }
                    }
                    if (!found) {
                        fans.addElement(new ResultInfo("四归一", 2));
                        score = 2;
                        return score;
                    }
                }
            }
        }
        return score;
    }

    /**
     * Two kind-2 numbered melds of equal rank, in any suits.
     */
    private int checkTwoSameTriplets(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("双同刻")) {
            Vector tileList = new Vector();
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState seat = (PlayerState) tiles.elementAt(i);
                if (!isHonorTile(seat.flowerCount) && (seat.seat == 2)) {
                    for (int j = 0; j < tileList.size(); j++) {
                        PlayerState tmpSeat =
                                (PlayerState) tileList.elementAt(j);
                        if (TileUtil.rank(tmpSeat.flowerCount) ==
                                TileUtil.rank(seat.flowerCount)) {
                            fans.addElement(new ResultInfo("双同刻", 2));
                            score = 2;
                            return score;
                        }
                    }
                    tileList.addElement(seat);
                }
            }
        }
        return score;
    }

    private int checkTwoConcealedTriplets(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("双暗刻")) {
            int count = 0;
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState seat = (PlayerState) tiles.elementAt(i);
                if ((seat.seat == 2) && (seat.drawnTile == 43245)) {
                    count++;
                }
            }
            if (count == 2) {
                fans.addElement(new ResultInfo("双暗刻", 2));
                score = 2;
            }
            return score;
        }
        return score;
    }

    private int checkConcealedKong(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("暗杠")) {
            int count = 0;
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState seat = (PlayerState) tiles.elementAt(i);
                if (seat.seat == 3) {
                    count++;
                }
            }
            if (count == 1) {
                fans.addElement(new ResultInfo("暗杠", 2));
                score = 2;
            }
            return score;
        }
        return score;
    }

    /**
     * Needs nine distinct tiles of one numbered suit whose entries, in order, have ranks 9 down to
     * 1. It therefore relies on the TileSet listing its entries in descending rank.
     */
    private int checkNineGates(TileSet tileSet, Vector fans, int tile) {
        int score = 0;
        if (isFanEnabled("九莲宝灯") && (tileSet.counts.size() == 9)) {
            int category = TileUtil.suit(tileSet.getEntry(0).tile);
            if (category != 4) {
                int domType = 1;
                while (true) {
                    if (domType >= tileSet.counts.size()) {
                        break;
                    }
                    if (category != TileUtil.suit(
                            tileSet.getEntry(domType).tile)) {
                        return score;
                    }
                    domType++;
                }
                for (domType = 0; domType < tileSet.counts.size();
                     domType++) {
                    TileCount tileNode = tileSet.getEntry(domType);
                    if (TileUtil.rank(tileNode.tile) !=
                            9 - domType) {
                        return score;
                    }
                }
                // Exactly one entry may exceed this pattern, and only by one, which makes 14
                // tiles. Counts 3,1,1,2,1,1,1,1,3 pass; two raised entries, or one entry raised by
                // two, fail.
                int[] expectedCounts = {3, 1, 1, 1, 1, 1, 1, 1, 3};
                boolean extraTile = false;
                for (domType = 0; domType < tileSet.counts.size();
                     domType++) {
                    TileCount tileNode = tileSet.getEntry(domType);
                    if (tileNode.count != expectedCounts[domType]) {
                        if ((domType > expectedCounts.length - 1) ||
                                extraTile ||
                                (tileNode.count !=
                                        expectedCounts[domType] + 1)) {
                            return score;
                        } else {
                            extraTile = true;
                        }
                    }
                }
                // 和的那张牌须恰好是多出的一张（一、九为第四张，其余为第二张）
                if ((getVariant() == 4) && (tile != -1) &&
                        ((TileUtil.rank(tile) != 1) && (TileUtil.rank(tile) != 9) ?
                                (tileSet.findEntry(tile).count <= 1) :
                                (tileSet.findEntry(tile).count <= 3))) {
                    return score;
                }
                // Disabling 清一色 keeps the grouping pass from adding it on top of the 88.
                disableFan("清一色");
                fans.addElement(new ResultInfo("九莲宝灯", 88));
                score = 88;
                return score;
            }
        }
        return score;
    }

    private int checkRoundWindTriplet(Vector tiles, Vector fans, int val1) {
        int score = 0;
        if (isFanEnabled("圈风刻")) {
            int count = 0;
            for (int i = 1; i < tiles.size(); i++) {
                PlayerState seat = (PlayerState) tiles.elementAt(i);
                if ((seat.seat == 2) &&
                        (seat.flowerCount == val1)) {
                    count++;
                }
            }
            if (count == 1) {
                fans.addElement(new ResultInfo("圈风刻", 2));
                score = 2;
            }
            return score;
        }
        return score;
    }

    private int checkTerminalTriplets(Vector tiles, Vector fans, int val1,
                                      int val2) {
        int score = 0;
        if (isFanEnabled("幺九刻")) {
            // Probes 三风刻 with a throwaway vector so it is not added twice. If 大四喜 or 小四喜 already
            // disabled 三风刻, the probe returns 0.
            boolean hasThreeWinds =
                    (checkThreeWindTriplets(tiles, new Vector()) != 0);
            for (int i = 1; i < tiles.size(); i++) {
                PlayerState seat = (PlayerState) tiles.elementAt(i);
                // A meld scores here if it is a terminal, or a wind that matches neither val1 nor
                // val2 when no three-wind fan applies. Each such meld adds one 幺九刻.
                if (seat.seat != 1) {
                    if (encodeValue(seat.flowerCount)) {
                        fans.addElement(new ResultInfo("幺九刻", 1));
                        score++;
                    } else if (!hasThreeWinds &&
                            isWindTile(seat.flowerCount) &&
                            (seat.flowerCount !=
                                    val1) &&
                            (seat.flowerCount !=
                                    val2)) {
                        fans.addElement(new ResultInfo("幺九刻", 1));
                        score++;
                    }
                }
            }
            return score;
        }
        return score;
    }

    /**
     * Sorts the first domType entries ascending in place; a null array is left alone.
     */
    private static void bubbleSort(int[] arr, int domType) {

        if ((arr == null)) {
            return;
        }

        for (int i = 0; i < domType - 1; i++) {
            for (int j = 0; j < domType - 1 - i; j++) {
                if (arr[j] > arr[j + 1]) {
                    int temp = arr[j];
                    arr[j] = arr[j + 1];
                    arr[j + 1] = temp;
                }
            }
        }
    }

    /**
     * Returns the three-group subsets of groups with this suit and kind. Exactly three groups give
     * one subset, exactly four give four subsets that each leave one out, and any other count
     * gives none.
     */
    private static Vector collectTriplets(Vector tiles, int category,
                                          int filterSeat) {
        Vector domType = new Vector();
        for (int i = 0; i < tiles.size(); i++) {

            PlayerState seat = (PlayerState) tiles.elementAt(
                    i);

            if ((TileUtil.suit(seat.flowerCount) == category) &&
                    (seat.seat == filterSeat)) {

                domType.addElement(seat);

            }

        }
        Vector val3 = new Vector();
        if (domType.size() == 3) {

            val3.addElement(domType);

        }
        if (domType.size() == 4) {

            Vector tmpVector = new Vector();
            tmpVector.addElement(domType.elementAt(1));
            tmpVector.addElement(domType.elementAt(2));
            tmpVector.addElement(domType.elementAt(3));
            val3.addElement(tmpVector);

            tmpVector = new Vector();
            tmpVector.addElement(domType.elementAt(0));
            tmpVector.addElement(domType.elementAt(2));
            tmpVector.addElement(domType.elementAt(3));
            val3.addElement(tmpVector);

            tmpVector = new Vector();
            tmpVector.addElement(domType.elementAt(0));
            tmpVector.addElement(domType.elementAt(1));
            tmpVector.addElement(domType.elementAt(3));
            val3.addElement(tmpVector);

            tmpVector = new Vector();
            tmpVector.addElement(domType.elementAt(0));
            tmpVector.addElement(domType.elementAt(1));
            tmpVector.addElement(domType.elementAt(2));
            val3.addElement(tmpVector);

        }
        return val3;

    }

    /**
     * Unknown names are ignored without error.
     */
    private void disableFan(String name) {
        for (int i = 0; i < fanTypes.length; i++) {
            if (name.equals(fanTypes[i].label)) {
                fanTypes[i].enabled = false;
                break;
            }
        }
    }

    /**
     * Expands each group into its tiles: kinds 1 and 2 add three, kinds 3 to 5 add four, kind 6
     * adds two, and other kinds add nothing.
     */
    private static void collectTiles(Vector tiles, TileSet val) {

        for (int i = 0; i < tiles.size(); i++) {

            PlayerState seat = (PlayerState) tiles.elementAt(
                    i);

            switch (seat.seat) {
                case 1:
                case 2: {

                    val.addTile(seat.tiles[0]);
                    val.addTile(seat.tiles[1]);
                    val
                            .addTile(seat.tiles[2]);

                    break;

                }
                case 3:
                case 4:
                case 5: {

                    val.addTile(seat.tiles[0]);
                    val.addTile(seat.tiles[1]);
                    val
                            .addTile(seat.tiles[2]);

                    val.addTile(seat.tiles[3]);
                    break;

                }
                case 6: {

                    val.addTile(seat.tiles[0]);
                    val.addTile(seat.tiles[1]);
                    break;

                }
                default:

                    break;

            }

        }

    }

    // 是否为一或九的数牌
    private static boolean encodeValue(int domType) {
        boolean emitted = false;
        int[] sample = new int[]{TileUtil.CHARACTER_1, TileUtil.CHARACTER_9,
                TileUtil.BAMBOO_1, TileUtil.BAMBOO_9, TileUtil.DOT_1,
                TileUtil.DOT_9};
        for (int i = 0; i < sample.length; i++) {
            if (domType == sample[i]) {
                emitted = true;
                break;
            }
        }
        return emitted;
    }

    /**
     * Takes the groups of the given kind and returns up to two triples, each with one group from
     * each numbered suit. The result is empty when any suit has none. With at most four melds only
     * one suit can hold two, so the first triple plus one alternate covers every choice.
     */
    private static Vector splitSequences(Vector tiles, int filterSeat) {
        Vector valOne = new Vector();
        Vector valTwo = new Vector();
        Vector val3 = new Vector();
        Vector tmpVector = new Vector();
        for (int i = 0; i < tiles.size(); i++) {

            PlayerState seat = (PlayerState) tiles.elementAt(
                    i);

            if (seat.seat != filterSeat) {

                continue;

            }
            int category = TileUtil.suit(seat.flowerCount);
            if (category == 3) {

                tmpVector.addElement(seat);

            }
            if (category == 2) {

                valTwo.addElement(seat);

            }
            if (category == 1) {

                val3.addElement(seat);

            }

        }
        if ((tmpVector.size() == 0) ||
                (valTwo.size() == 0) ||
                (val3.size() == 0)) {
            return valOne;
        }
        Vector tileSequence = new Vector();
        tileSequence.addElement(tmpVector.elementAt(0));
        tileSequence.addElement(valTwo.elementAt(0));
        tileSequence.addElement(val3.elementAt(0));

        valOne.addElement(tileSequence);

        tileSequence = new Vector();
        if (tmpVector.size() > 1) {
            tileSequence.addElement(tmpVector.elementAt(1));
            tileSequence.addElement(valTwo.elementAt(0));
            tileSequence.addElement(val3.elementAt(0));

            valOne.addElement(tileSequence);

        } else if (val3.size() > 1) {
            tileSequence.addElement(tmpVector.elementAt(0));
            tileSequence.addElement(valTwo.elementAt(0));
            tileSequence.addElement(val3.elementAt(1));

            valOne.addElement(tileSequence);

        } else if (valTwo.size() > 1) {
            tileSequence.addElement(tmpVector.elementAt(0));
            tileSequence.addElement(valTwo.elementAt(1));
            tileSequence.addElement(val3.elementAt(0));

            valOne.addElement(tileSequence);

        }
        return valOne;
    }

    private static boolean isDragonTile(int domType) {
        return (domType == TileUtil.RED_DRAGON) ||
                (domType == TileUtil.GREEN_DRAGON) ||
                (domType == TileUtil.WHITE_DRAGON);
    }

    /**
     * An unknown name returns false, so a misspelt label turns that fan off rather than failing.
     */
    private boolean isFanEnabled(String name) {
        boolean enabled = false;
        for (int i = 0; i < fanTypes.length; i++) {
            if (name.equals(fanTypes[i].label)) {
                enabled = fanTypes[i].enabled;
                break;
            }
        }
        return enabled;
    }

    /**
     * Matches a numbered run topped 3, meaning 1-2-3.
     */
    private static boolean isThreeTile(PlayerState seat) {
        return (seat.seat == 1) &&
                (TileUtil.suit(seat.flowerCount) !=
                        4) && (TileUtil.rank(seat
                .flowerCount) == 3);
    }

    /**
     * Matches a numbered run topped 9, meaning 7-8-9.
     */
    private static boolean isNineTile(PlayerState seat) {
        return (seat.seat == 1) &&
                (TileUtil.suit(seat.flowerCount) !=
                        4) && (TileUtil.rank(seat
                .flowerCount) == 9);
    }

    private static boolean isHonorTile(int domType) {
        return isWindTile(domType) || isDragonTile(domType);

    }

    /**
     * True when the three ranks are distinct and consecutive in any order, meaning a span of 2 and
     * a sum of three times the middle. For example, 6,4,5 spans 2 and sums to 15 = 5 × 3, while
     * 4,4,6 sums to 14 and fails. Suits are not compared.
     */
    private static boolean isSequence(Vector tiles) {
        PlayerState tileA = (PlayerState) tiles.elementAt(0);
        PlayerState tileB = (PlayerState) tiles.elementAt(1);
        PlayerState tileC = (PlayerState) tiles.elementAt(2);
        int numberA = TileUtil.rank(tileA.flowerCount);
        int numberB = TileUtil.rank(tileB.flowerCount);
        int numberC = TileUtil.rank(tileC.flowerCount);
        int max = Math.max(numberA, Math.max(numberB, numberC));
        int min = Math.min(numberA, Math.min(numberB, numberC));
        if (max - min != 2) {
            return false;
        } else {
            if ((numberA + numberB + numberC) == ((max + min) / 2) * 3) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Compares ranks only, so a 5 in three different suits passes. Callers use it for
     * same-rank-across-suits tests.
     */
    private static boolean isTriplet(Vector tiles) {
        PlayerState tileOne = (PlayerState) tiles.elementAt(0);
        PlayerState tileTwo = (PlayerState) tiles.elementAt(1);
        PlayerState tileThree = (PlayerState) tiles.elementAt(2);
        int numberOne = TileUtil.rank(tileOne.flowerCount);
        int numberTwo = TileUtil.rank(tileTwo.flowerCount);
        int numberThree = TileUtil.rank(tileThree.flowerCount);
        if (numberOne != numberTwo) {
            return false;
        } else if (numberTwo != numberThree) {
            return false;
        } else {
            return true;
        }
    }

    private static boolean isWindTile(int val) {
        boolean val1 = false;
        int[] val2 = new int[]{TileUtil.EAST_WIND, TileUtil.SOUTH_WIND,
                TileUtil.WEST_WIND, TileUtil.NORTH_WIND};

        for (int i = 0; i < val2.length; i++) {
            if (val == val2[i]) {
                val1 = true;
                break;
            }
        }
        return val1;
    }

    private static boolean hasTile(TileSet tileSet, int category,
                                   int value) {
        TileCount tileNode = tileSet.findEntry(TileUtil.tileOf(category,
                value));
        if (tileNode != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Missing tiles are ignored. An entry that reaches zero is dropped so that findEntry and
     * hasTile no longer find it.
     */
    private static void removeTile(TileSet tileSet, int category,
                                   int value) {
        TileCount tileNode = tileSet.findEntry(TileUtil.tileOf(category,
                value));
        if (tileNode != null) {
            tileNode.count--;
            if (tileNode.count == 0) {
                tileSet.counts.removeElement(tileNode);
            }
        }
    }

    /**
     * Looks at every tile rather than at groups, so a 1-2-3 run blocks this fan.
     */
    private int checkNoTerminals(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("断幺")) {
            TileSet tileSet = new TileSet();
            collectTiles(tiles, tileSet);
            boolean match = true;
            for (int i = 0; i < tileSet.counts.size(); i++) {
                TileCount tileNode = tileSet.getEntry(i);
                if (encodeValue(tileNode.tile) ||
                        isHonorTile(tileNode.tile)) {
                    match = false;
                    break;
                }
            }
            if (match) {
                fans.addElement(new ResultInfo("断幺", 2));
                score = 2;
            }
            return score;
        }
        return score;
    }

    /**
     * Two runs of the same suit and top.
     */
    private int checkPureDoubleSequence(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("一般高")) {
            Vector list = new Vector();
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState seat = (PlayerState) tiles.elementAt(i);
                if (seat.seat == 1) {
                    for (int j = 0; j < list.size(); j++) {
                        PlayerState tmpSeat =
                                (PlayerState) list.elementAt(j);
                        if ((TileUtil.rank(tmpSeat.flowerCount) ==
                                TileUtil.rank(seat.flowerCount)
                        ) &&
                                (TileUtil.suit(tmpSeat.flowerCount) ==
                                        TileUtil.suit(seat.flowerCount)
                                )) {
                            fans.addElement(new ResultInfo("一般高", 1));
                            score = 1;
                            return score;
                        }
                    }
                    list.addElement(seat);
                }
            }
        }
        return score;
    }

    /**
     * Two runs with the same top in different suits.
     */
    private int checkMixedSequence(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("喜相逢")) {
            Vector list = new Vector();
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState seat = (PlayerState) tiles.elementAt(i);
                if (seat.seat == 1) {
                    for (int j = 0; j < list.size(); j++) {
                        PlayerState tmpSeat =
                                (PlayerState) list.elementAt(j);
                        if ((TileUtil.rank(tmpSeat.flowerCount) ==
                                TileUtil.rank(seat.flowerCount)
                        ) &&
                                (TileUtil.suit(tmpSeat.flowerCount) !=
                                        TileUtil.suit(seat.flowerCount)
                                )) {
                            fans.addElement(new ResultInfo("喜相逢", 1));
                            score = 1;
                            return score;
                        }
                    }
                    list.addElement(seat);
                }
            }
        }
        return score;
    }

    private int checkConsecutiveSix(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("连六")) {
            TileSet tileSet = new TileSet();
            collectTiles(tiles, tileSet);
            boolean[][] tileBoard = (boolean[][]) Array.newInstance(
                    boolean.class, new int[]{3, 9});
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 9; j++) {
                    tileBoard[i][j] = false;
                }
            }
            for (int category = 1; category <= 3; category++) {
                for (int value = 1; value <= 9; value++) {
                    TileCount tileNode = tileSet.findEntry(TileUtil.tileOf(
                            category, value));
                    if (tileNode != null) {
                        tileBoard[category - 1][value - 1] = true;
                    }
                }
            }
            for (int i = 0; i < tileBoard.length; i++) {
                int begin = -1;
                int end = -1;
                for (int j = 0; j < tileBoard[i].length; j++) {
                    if (tileBoard[i][j]) {
                        if (begin == -1) {
                            begin = j;
                            end = j;
                        } else {
                            end = j;
                        }
                    } else {
                        begin = -1;
                        end = -1;
                    }
                    // end - begin ≥ 5 means six adjacent ranks are present. For example, indexes 2
                    // to 7 cover ranks 3 to 8. Only the presence of tiles is tested, not how they
                    // are grouped.
                    if ((end - begin) >= 5) {
                        fans.addElement(new ResultInfo("连六", 1));
                        score = 1;
                        return score;
                    }
                }
            }
        }
        return score;
    }

    /**
     * Checked per suit: both a run topped 9 and a run topped 3 are needed within the same suit.
     */
    private int checkOneTwoThree(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("老少副")) {
            for (int category = 1; category <= 3; category++) {
                boolean hasOne = false;
                boolean hasThree = false;
                for (int i = 0; i < tiles.size(); i++) {
                    PlayerState seat = (PlayerState) tiles.elementAt(i);
                    if ((seat.seat == 1) &&
                            (TileUtil.suit(seat.flowerCount) ==
                                    category)) {
                        if (isNineTile(seat)) {
                            hasOne = true;
                        }
                        if (isThreeTile(seat)) {
                            hasThree = true;
                        }
                    }
                }
                if (hasOne && hasThree) {
                    fans.addElement(new ResultInfo("老少副", 1));
                    score = 1;
                    return score;
                }
            }
        }
        return score;
    }

    private int checkExposedKong(Vector tiles, Vector fans) {
        int score = 0;

        if (isFanEnabled("明杠")) {
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState seat = (PlayerState) tiles.elementAt(i);
                if ((seat.seat == 4) || (seat.seat == 5)) {
                    fans.addElement(new ResultInfo("明杠", 1));
                    score = 1;
                    return score;
                }
            }
        }
        return score;
    }

    /**
     * Exactly one of the three numbered suits must be absent; missing two does not score.
     */
    private int checkMissingSuit(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("缺一门")) {
            boolean hasSuit1 = false;
            boolean hasSuit2 = false;
            boolean hasSuit3 = false;
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState seat = (PlayerState) tiles.elementAt(i);
                if (TileUtil.suit(seat.flowerCount) ==
                        3) {
                    hasSuit1 = true;
                }
                if (TileUtil.suit(seat.flowerCount) ==
                        2) {
                    hasSuit2 = true;
                }
                if (TileUtil.suit(seat.flowerCount) ==
                        1) {
                    hasSuit3 = true;
                }
            }
            int count = 0;
            if (!hasSuit2) {
                count++;
            }
            if (!hasSuit3) {
                count++;
            }
            if (!hasSuit1) {
                count++;
            }
            if (count == 1) {
                fans.addElement(new ResultInfo("缺一门", 1));
                score = 1;
            }
            return score;
        }
        return score;
    }

    private int checkNoHonors(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("无字")) {
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState seat = (PlayerState) tiles.elementAt(i);
                if (isHonorTile(seat.flowerCount)) {
                    return score;
                }
            }
            fans.addElement(new ResultInfo("无字", 1));
            score = 1;
        }
        return score;
    }

    /**
     * Scores the hand of seat tileSet plus tile and returns the best total, with fans receiving
     * the winning list. The special fourteen-tile forms are tried first, then every grouping. A
     * tile of -1 means no extra tile; the last hand tile then stands in as the winning tile for
     * the wait and last-tile checks. Both output vectors are cleared on entry, so a caller cannot
     * accumulate into them.
     */
    private int calculateScore(int tileSet, int tile, Vector fans,
                               Vector newFans) {
        TileList tiles = state.seats[tileSet].seatHand;
        Vector seatHand = state.seats[tileSet].melds;
        fans.removeAllElements();
        newFans.removeAllElements();
        TileSet tileValues = new TileSet();
        for (int i = 0; i < tiles.size(); i++) {
            tileValues.addTile(tiles.getTile(i));
        }
        tileValues.addTile(tile);
        if (tile == -1) {
            tile = tiles.getLastTile();
        }
        // disableFan marks stay on this instance. Re-enabling every entry here is what stops
        // exclusions left by an earlier call from suppressing fans in this one.
        for (int i = 0; i < fanTypes.length; i++) {
            fanTypes[i].enabled = true;
        }
        Vector bestFans = new Vector();
        Vector currentFans = new Vector();
        int domType = 0;
        Vector tempVector;
        // The special forms are tried only when the hand itself holds at least 13 tiles and the
        // collected set holds exactly 14. A seat with melds laid down never reaches them.
        if (tiles.size() >= 13) {
            if (tileValues.count() != 14) {
                domType = 0;
            } else {
                domType =
                        checkNineGates(tileValues, bestFans, tile) +
                                domType +
                                checkSevenConsecutivePairs(tileValues, bestFans) +
                                checkThirteenOrphans(tileValues, bestFans) +
                                checkSevenPairs(tileValues, bestFans) +
                                checkSevenStarsNoBorder(tileValues, bestFans) +
                                checkAllNoBorder(tileValues, bestFans) +
                                checkCombinationDragon(tileValues, bestFans);
            }
            // When no special form scores, the lists swap. bestFans becomes the empty list, and
            // the special-form entries turn into scratch that is cleared just below.
            if (domType <= 0) {
                domType = 0;
                tempVector = bestFans;
                bestFans = currentFans;
                currentFans = tempVector;
            }
            currentFans.removeAllElements();
        } else {
            domType = 0;
            tempVector = bestFans;
            bestFans = currentFans;
            currentFans = tempVector;
        }
        Vector comboList = new Vector();
        buildDecompositions(tileValues, comboList);
        markCombosWithTile(tile, comboList);
        appendCombos(comboList, seatHand);
        // Each grouping is scored from zero into currentFans. The checks run from the largest fans
        // down, and a larger fan's disableFan calls are what keep the lesser fans it contains from
        // scoring later in the same pass. Moving a check ahead of one that disables it would count
        // both.
        for (int i = 0; i < comboList.size(); i++) {
            int seed = 0;
            Vector comboSet = (Vector) comboList.elementAt(i);
            // Each grouping starts with every fan enabled again, so marks left by the special
            // forms or by an earlier grouping do not carry over.
            for (int k = 0; k < fanTypes.length; k++) {
                fanTypes[k].enabled = true;
            }
            seed = checkBigFourWinds(comboSet, currentFans) + seed;

            seed = checkBigThreeDragons(comboSet, currentFans) + seed;

            seed = checkAllGreen(comboSet, currentFans) + seed;

            seed = checkFourKongs(comboSet, currentFans) + seed;

            seed = checkAllTerminals(comboSet, currentFans) + seed;

            seed = checkSmallFourWinds(comboSet, currentFans) + seed;

            seed = checkSmallThreeDragons(comboSet, currentFans) + seed;

            seed = checkAllHonors(comboSet, currentFans) + seed;

            seed = checkFourConcealedTriplets(comboSet, currentFans) + seed;

            seed = checkOneColorTwinDragons(comboSet, currentFans) + seed;

            seed = checkOneColorFourSequences(comboSet, currentFans) + seed;

            seed = checkOneColorFourHeights(comboSet, currentFans) + seed;

            seed = checkOneColorFourSteps(comboSet, currentFans) + seed;

            seed = checkThreeKongs(comboSet, currentFans) + seed;

            seed = checkMixedTerminals(comboSet, currentFans) + seed;

            seed = checkAllDoubleTriplets(comboSet, currentFans) + seed;

            seed = checkFullFlush(comboSet, currentFans) + seed;

            seed = checkOneColorThreeSequences(comboSet, currentFans) + seed;

            seed = checkOneColorThreeHeights(comboSet, currentFans) + seed;

            seed = checkAllBig(comboSet, currentFans) + seed;

            seed = checkAllMiddle(comboSet, currentFans) + seed;

            seed = checkAllSmall(comboSet, currentFans) + seed;

            seed = checkPureDragon(comboSet, currentFans) + seed;

            seed = checkThreeColorTwinDragons(comboSet, currentFans) + seed;

            seed = checkOneColorThreeSteps(comboSet, currentFans) + seed;

            seed = checkAllWithFive(comboSet, currentFans) + seed;

            seed = checkTripleTriplet(comboSet, currentFans) + seed;

            seed = checkThreeConcealedTriplets(comboSet, currentFans) + seed;

            seed = checkBigGreaterThanFive(comboSet, currentFans) + seed;

            seed = checkSmallLessThanFive(comboSet, currentFans) + seed;

            seed = checkThreeWindTriplets(comboSet, currentFans) + seed;

            seed = checkFlowerDragon(comboSet, currentFans) + seed;

            seed = checkUnbeatable(comboSet, currentFans) + seed;

            seed = checkThreeColorThreeSequences(comboSet, currentFans) + seed;

            seed = checkThreeColorThreeHeights(comboSet, currentFans) + seed;

            // Win type 5 replaces 自摸 with this fan, and the 自摸 check further down then sees it
            // disabled.
            if (isFanEnabled("妙手回春") && (getWinType() == 5)) {
                disableFan("自摸");
                currentFans.addElement(new ResultInfo("妙手回春", 8));
                seed += 8;
            }

            if (isFanEnabled("捞月") && (getWinType() == 4)) {
                currentFans.addElement(new ResultInfo("捞月", 8));
                seed += 8;
            }

            if (isFanEnabled("杠上开花") && (getWinType() == 6)) {
                disableFan("自摸");
                currentFans.addElement(new ResultInfo("杠上开花", 8));
                seed += 8;
            }

            // checkLastTileWin also returns 0 on win type 3 through its own test.
            if (isFanEnabled("抢杠和") && (getWinType() == 3)) {
                disableFan("和绝张");
                currentFans.addElement(new ResultInfo("抢杠和", 8));
                seed += 8;
            }

            seed = checkAllTriplets(comboSet, currentFans) + seed;

            seed = checkHalfFlush(comboSet, currentFans) + seed;

            seed = checkThreeColorThreeSteps(comboSet, currentFans) + seed;

            seed = checkFiveSuits(comboSet, currentFans) + seed;

            seed = checkAllMeldsFromOthers(comboSet, currentFans) + seed;

            seed = checkTwoConcealedKongs(comboSet, currentFans) + seed;

            seed = checkTwoDragonTriplets(comboSet, currentFans) + seed;

            seed = checkFullyTerminal(comboSet, currentFans) + seed;

            seed = checkSelfDrawnNoMelds(comboSet, currentFans) + seed;

            seed = checkTwoExposedKongs(comboSet, currentFans) + seed;

            seed = checkLastTileWin(currentFans, tile) + seed;

            seed = checkDragonTriplet(comboSet, currentFans) + seed;

            seed = checkRoundWindTriplet(comboSet, currentFans,
                    currentWind()) + seed;

            seed =
                    checkSeatWind(comboSet, currentFans, windOfRound(tileSet)) +
                            seed;

            // This needs a seat with no melds laid down. 四暗刻 and 不求人 disable it when they score
            // earlier.
            Vector seatMelds = state.seats[tileSet].melds;
            if (isFanEnabled("门前清") && (seatMelds.size() <= 0)) {
                currentFans.addElement(new ResultInfo("门前清", 2));
                seed += 2;
            }

            seed = checkPingHu(comboSet, currentFans) + seed;

            seed = checkFourOfKind(comboSet, currentFans) + seed;

            seed = checkTwoSameTriplets(comboSet, currentFans) + seed;

            seed = checkTwoConcealedTriplets(comboSet, currentFans) + seed;

            seed = checkConcealedKong(comboSet, currentFans) + seed;

            seed = checkNoTerminals(comboSet, currentFans) + seed;

            seed = checkPureDoubleSequence(comboSet, currentFans) + seed;

            seed = checkMixedSequence(comboSet, currentFans) + seed;

            seed = checkConsecutiveSix(comboSet, currentFans) + seed;

            seed = checkOneTwoThree(comboSet, currentFans) + seed;

            seed = checkTerminalTriplets(comboSet, currentFans, currentWind(),
                    windOfRound(tileSet)) + seed;

            seed = checkExposedKong(comboSet, currentFans) + seed;

            seed = checkMissingSuit(comboSet, currentFans) + seed;

            seed = checkNoHonors(comboSet, currentFans) + seed;

            seed = checkEdgeWait(comboSet, currentFans, tile) + seed;

            seed = checkClosedWait(comboSet, currentFans, tile) + seed;

            // The pair carrying the ready flag is what earns this. 全求人, 七对, 十三幺, 七星不靠, 全不靠 and 连七对
            // disable it.
            if (isFanEnabled("单钓将") &&
                    ((PlayerState) comboSet.elementAt(0)).ready) {
                currentFans.addElement(new ResultInfo("单钓将", 1));
                seed++;
            }

            MahjongTable currentTable = state;

            if (isFanEnabled("自摸") && (getWinType() == 2)) {
                currentFans.addElement(new ResultInfo("自摸", 1));
                seed++;
            }

            // Every grouping that reaches this line scores at least 8, because a zero total
            // becomes 无番和 and nothing in this class disables that fan.
            if (isFanEnabled("无番和") && (seed == 0)) {
                currentFans.addElement(new ResultInfo("无番和", 8));
                seed += 8;
            }
            // 保留得分最高的一组番种，另一组清空后留作下次计算
            Vector val4;
            // Only a strictly higher total replaces the kept list, so on a tie the earlier result
            // stays. For example, a special form worth 24 keeps its place against a grouping worth
            // 24.
            if (seed > domType) {
                val4 = currentFans;
            } else {
                val4 = bestFans;
                bestFans = currentFans;
                seed = domType;
            }
            bestFans.removeAllElements();
            domType = seed;
            currentFans = bestFans;
            bestFans = val4;
        }
        comboList.removeAllElements();
        // The entries are copied out one by one because bestFans is cleared right after.
        for (int i = 0; i < bestFans.size(); i++) {
            fans.addElement(bestFans.elementAt(i));
        }
        bestFans.removeAllElements();
        return domType;
    }

    /**
     * Uses the same spacing test as 七星不靠 without requiring any honors. 七星不靠 runs first and
     * disables this check when it applies.
     */
    private int checkAllNoBorder(TileSet tileSet, Vector fans) {
        if (isFanEnabled("全不靠")) {
            boolean match = true;
            for (int i = 1; i < tileSet.counts.size(); i++) {
                if (tileSet.getEntry(
                        i).count > 1 || tileSet.getEntry(i - 1).count > 1) {

                    match = false;

                    break;

                }

                int val = tileSet.getEntry(
                        i).tile;

                int category = TileUtil.suit(val);

                int value = TileUtil.rank(val);

                if (category != 4) {

                    int str1 = tileSet.getEntry(
                            i - 1).tile;

                    int str2 = TileUtil.suit(str1);

                    int str3 = TileUtil.rank(str1);

                    if ((category == str2) &&
                            ((value - str3) != -3) &&
                            ((value - str3) != -6)) {

                        match = false;

                        break;

                    }

                }

            }
            if (match) {

                disableFan("五门齐");

                disableFan("不求人");

                disableFan("单钓将");

                fans.addElement(new ResultInfo("全不靠", 12));

                return 12;

            }

        }

        return 0;

    }

    /**
     * The winning tile must be a numbered 3 that completes a flagged run topped 3 (1-2-3), or a 7
     * that completes a flagged run topped 9 (7-8-9). val + 2 is taken as two ranks up in the same
     * suit, which needs consecutive codes within a suit.
     */
    private int checkEdgeWait(Vector tiles, Vector fans, int val) {
        int score = 0;
        if ((val != -1) && isFanEnabled("边张")) {
            int tempVal = TileUtil.rank(val);
            if ((TileUtil.suit(val) != 4) &&
                    ((tempVal == 3) || (tempVal == 7))) {
                if (tempVal == 3) {
                    for (int j = 0; j < tiles.size();
                         j++) {
                        PlayerState seat =
                                (PlayerState) tiles.elementAt(
                                        j);
                        if (seat.ready &&
                                (seat.seat ==
                                        1) &&
                                (seat.flowerCount ==
                                        val)) {
                            boolean match = false;
                            for (int k = 0;
                                 k < tiles.size(); k++) {
                                seat =
                                        (PlayerState) tiles.elementAt(
                                                k);
                                // A 43245 run topped two ranks above the 3 (3-4-5) means the 3
                                // could belong to that run instead, so the edge wait is not
                                // scored.
                                if ((seat.drawnTile ==
                                        43245) &&
                                        (seat.seat ==
                                                1) &&
                                        (seat.flowerCount ==
                                                val + 2)) {
                                    match = true;
                                    break;
                                }
                            }
                            if (!match) {
                                fans
                                        .addElement(new ResultInfo(
                                                "边张",
                                                1));
                                score = 1;
                                return score;
                            }
                        }
                    }
                }
                if (tempVal == 7) {
                    for (int k = 0; k < tiles.size();
                         k++) {
                        PlayerState seat =
                                (PlayerState) tiles.elementAt(
                                        k);
                        if (seat.ready &&
                                (seat.seat ==
                                        1) &&
                                (seat.flowerCount ==
                                        val + 2)) {
                            boolean match = false;
                            for (int j = 0;
                                 j < tiles.size(); j++) {
                                seat =
                                        (PlayerState) tiles.elementAt(
                                                j);
                                // For a 7, a 43245 run topped at the 7 itself (5-6-7) cancels the
                                // edge wait in the same way.
                                if ((seat.drawnTile ==
                                        43245) &&
                                        (seat.seat ==
                                                1) &&
                                        (seat.flowerCount ==
                                                val)) {
                                    match = true;
                                    break;
                                }
                            }
                            if (!match) {
                                fans
                                        .addElement(new ResultInfo(
                                                "边张",
                                                1));
                                score = 1;
                                return score;
                            }
                        }
                    }
                }
            }
        }
        return score;
    }

    /**
     * The flagged run must have the winning tile in its middle, with its top at val + 1. A 43245
     * run topped at val + 2 or at val, which the tile could also end, cancels it.
     */
    private int checkClosedWait(Vector tiles, Vector fans, int val) {
        int score = 0;
        if ((val != -1) && isFanEnabled("坎张")) {
            int tempVal = TileUtil.rank(val);
            if ((TileUtil.suit(val) != 4) &&
                    ((tempVal != 1) || (tempVal != 9))) {
                for (int j = 0; j < tiles.size(); j++) {
                    PlayerState seat = (PlayerState) tiles.elementAt(j);
                    if (seat.ready && (seat.seat == 1) &&
                            (seat.flowerCount == val + 1)) {
                        boolean match = true;
                        for (int k = 0; k < tiles.size(); k++) {
                            PlayerState other =
                                    (PlayerState) tiles.elementAt(k);
                            if ((other.drawnTile == 43245) &&
                                    (other.seat == 1) &&
                                    ((other.flowerCount == val + 2) ||
                                            (other.flowerCount == val))) {
                                match = false;
                            }
                        }
                        if (match) {
                            fans.addElement(new ResultInfo("坎张", 1));
                            score = 1;
                            return score;
                        }
                    }
                }
            }
        }
        return score;
    }

    /**
     * Runs only when 七对 would score, probed with a throwaway vector so no entry is left in fans.
     * It then needs seven distinct tiles of one numbered suit whose first and last entry codes
     * differ by 6. That makes seven adjacent ranks, given descending entries and consecutive codes
     * within a suit. It runs before checkSevenPairs in calculateScore, so disabling 七对 prevents
     * counting both.
     */
    private int checkSevenConsecutivePairs(TileSet tileSet, Vector fans) {
        int score = 0;
        if (isFanEnabled("连七对") &&
                (checkSevenPairs(tileSet,
                        new Vector()) !=
                        0)) {
            if (tileSet.counts.size() != 7) {
                score = 0;
            } else {
                int category = TileUtil.suit(tileSet.getEntry(
                        0).tile);
                if (category != 4) {
                    for (int domType = 1; domType < tileSet.counts.size();
                         domType++) {
                        if (category !=
                                TileUtil.suit(tileSet.getEntry(
                                        domType).tile)) {
                            return 0;
                        }
                    }
                    if ((tileSet.getEntry(0).tile -
                            tileSet.getEntry(6).tile) !=
                            6) {
                        return 0;
                    }
                    disableFan("清一色");
                    disableFan("不求人");
                    disableFan("单钓将");
                    disableFan("七对");
                    fans.addElement(new ResultInfo("连七对", 88));
                    score = 88;
                    return score;
                } else {
                    score = 0;
                }
            }
        }
        return score;
    }

    /**
     * The fourteen tiles must all be terminals or honors, none held more than twice, with exactly
     * one pair. That leaves thirteen distinct kinds, and there are only six terminals plus seven
     * honors, so every kind is present.
     */
    private int checkThirteenOrphans(TileSet tileSet, Vector fans) {
        int score = 0;
        if (isFanEnabled("十三幺")) {
            for (int i = 0; i < tileSet.counts.size(); i++) {
                int val = tileSet.getEntry(i).tile;
                if (!encodeValue(val) && !isHonorTile(val)) {
                    return score;
                }
            }
            int pairCount = 0;
            for (int i = 0; i < tileSet.counts.size(); i++) {
                if (tileSet.getEntry(i).count > 2) {
                    return score;
                }
                if (tileSet.getEntry(i).count == 2) {
                    pairCount++;
                }
            }
            if (pairCount == 1) {
                disableFan("五门齐");
                disableFan("不求人");
                disableFan("单钓将");
                fans.addElement(new ResultInfo("十三幺", 88));
                score = 88;
            }
            return score;
        }
        return score;
    }

    /**
     * Needs every tile single, with seven honors, which covers all four winds and three dragons.
     */
    private int checkSevenStarsNoBorder(TileSet tileSet, Vector fans) {
        int score = 0;
        if (isFanEnabled("七星不靠")) {
            int count = 0;
            for (int domType = 0; domType < tileSet.counts.size(); domType++) {
                if (tileSet.getEntry(
                        domType).count != 1) {

                    return 0;

                }

                if (isHonorTile(tileSet.getEntry(
                        domType).tile)) {

                    count++;

                }

            }
            if (count == 7) {
                // Within one suit each rank must sit 3 or 6 below the previous entry, as in 7,4,1
                // or 8,2. Entries of different suits, or following an honor, are not compared.
                for (int domType = 1; domType < tileSet.counts.size();
                     domType++) {
                    int val = tileSet.getEntry(domType).tile;
                    int category = TileUtil.suit(val);
                    int value = TileUtil.rank(val);
                    if (category != 4) {
                        int str1 = tileSet.getEntry(
                                domType - 1).tile;

                        int str2 = TileUtil.suit(str1);

                        int str3 = TileUtil.rank(str1);

                        if ((category == str2) &&
                                ((value - str3) != -3) &&
                                ((value - str3) != -6)) {

                            return 0;

                        }

                    }

                }
                // 全不靠 is disabled because it runs after this check in calculateScore and would
                // otherwise also score.
                disableFan("全不靠");
                disableFan("五门齐");
                disableFan("不求人");
                disableFan("单钓将");
                fans.addElement(new ResultInfo("七星不靠", 24));
                score = 24;
            }
            return score;
        }
        return score;
    }

    /**
     * Every meld must be a four-tile group of kind 3, 4 or 5.
     */
    private int checkFourKongs(Vector tiles, Vector fans) {
        if (isFanEnabled("四杠")) {
            for (int i = 1; i < tiles.size(); i++) {
                PlayerState seat = (PlayerState) tiles.elementAt(i);
                if ((seat.seat != 3) && (seat.seat != 4) &&
                        (seat.seat != 5)) {
                    return 0;
                }
            }
            disableFan("三杠");
            disableFan("双明杠");
            disableFan("双暗杠");
            disableFan("暗杠");
            disableFan("明杠");
            disableFan("碰碰和");
            fans.addElement(new ResultInfo("四杠", 88));
            return 88;
        }
        return 0;
    }

    // 和牌方式：1 点和，2 自摸，3 抢杠，4 海底点和，5 海底自摸，6 杠上开花
    private int getWinType() {
        // lastActionType 8 is tested first and yields 3 whatever the event type. An empty wall
        // turns 1 into 4 and 2 into 5. A lastActionType of 3, 4 or 5 outside an event-10 win gives
        // 6.
        return state.lastActionType != 8
                ? state.lastEventType == 10
                ? state.deck.size() == 0 ? 4 : 1
                : state.lastActionType != 3 && state.lastActionType != 4
                && state.lastActionType != 5
                ? state.deck.size() == 0 ? 5 : 2
                : 6
                : 3;
    }

    /**
     * Counts the visible copies of the winning tile across all four seats' discardPile and laid-down
     * melds. Mode 4 needs four copies and other modes need three.
     */
    private int checkLastTileWin(Vector fans, int tile) {
        if (getWinType() != 3) {
            TileSet tileSet = new TileSet();
            int domType = 0;
            for (int i = 0; i <= 3; i++) {
                domType += state.seats[i].discardPile
                        .countTile(tile);
                // Cleared on each pass so each seat's melds are counted exactly once.
                tileSet.counts.removeAllElements();
                tileSet.extra.removeAllElements();
                collectTiles(state.seats[i].melds, tileSet);
                TileCount tileNode = tileSet.findEntry(tile);
                if (tileNode != null) {
                    domType += tileNode.count;
                }
            }
            if (getVariant() == 4) {
                if (domType == 4) {
                    fans.addElement(new ResultInfo("和绝张", 4));
                    return 4;
                }
            } else if (domType == 3) {
                fans.addElement(new ResultInfo("和绝张", 4));
                return 4;
            }
            return 0;
        }
        return 0;
    }

    /**
     * All four melds must hold winds; the group kind is not checked.
     */
    private int checkBigFourWinds(Vector tiles, Vector fans) {
        if (isFanEnabled("大四喜")) {
            for (int i = 1; i < tiles.size(); i++) {
                if (!isWindTile(
                        ((PlayerState) tiles.elementAt(
                                i)).flowerCount)) {

                    return 0;

                }

            }
            disableFan("圈风刻");
            disableFan("门风刻");
            disableFan("三风刻");
            disableFan("碰碰和");
            fans.addElement(new ResultInfo("大四喜", 88));
            return 88;
        }
        return 0;
    }

    private int checkSeatWind(Vector tiles, Vector fans, int domType) {
        int score = 0;

        if (isFanEnabled("门风刻")) {
            int count = 0;
            for (int i = 1; i < tiles.size(); i++) {
                PlayerState seat = (PlayerState) tiles.elementAt(
                        i);
                if ((seat.seat == 2) &&
                        (seat.flowerCount == domType)) {
                    count++;
                }
            }
            if (count == 1) {
                fans.addElement(new ResultInfo("门风刻", 2));
                score = 2;
            }
            return score;
        }
        return score;
    }

    /**
     * Draws nothing until both scoresA and coinAmounts are set.
     */
    private void drawScoreboard(CanvasPainter c) {
        if ((state.scoresA == null) ||
                (state.coinAmounts == null)) {
            return;
        }
        String[] playerNames = {"", "", "", ""};
        for (int i = 0; i < playerNames.length; i++) {
            if (DataCodec.getInstance()
                    .handler.getMode() == 5) {
                playerNames[i] = "玩家" + i;
            } else {
                playerNames[i] = GameBridge.getPlayerName(i);
                int tempInt = c.measureTextWidth(playerNames[i]);
                // Names wider than 150 px are cut one character at a time until they measure 130
                // px or less, and then "..." is appended.
                if (tempInt > 150) {
                    for (;
                         (tempInt > 130);
                         tempInt = c.measureTextWidth(playerNames[i])) {
                        playerNames[i] = playerNames[i].substring(0,
                                playerNames[i].length() - 1);
                    }
                    String s = String.valueOf(playerNames[i]);
                    playerNames[i] = new StringBuilder(s).append("...")
                            .toString();
                }
            }
        }
        int baseColor = encodedBaseA;
        BoardImages.drawScore(c, TableRenderer.tableCenterX, TableRenderer.discardTopY);
        int x0 = TableRenderer.tableCenterX + 20;
        int y0 = TableRenderer.discardTopY + 105;
        int dh = c.measureChineseCharWidth() + 2;
        GameBridge.drawText(c, "胜负", x0, y0 - 4, encodedBaseB);
        GameBridge.drawText(c, "玩家", x0 + BoardImages.scoreBitmap.getWidth() / 4, y0 - 4,
                encodedBaseB);
        boolean isMoney = state.coinRoom;
        GameBridge.drawText(c, "金币", BoardImages.scoreBitmap.getWidth() / 4 * 3 + x0, y0 - 4,
                encodedBaseB);
        y0 = y0 + dh + 2;
        for (int i = 0; i < 4; i++) {
            // The amount column reads by ssx, the index from TableUtil.unmapSeat, while names,
            // the marks and fans use seat index i.
            int ssx = TableUtil.unmapSeat(i);
            String tmpStr = "";
            if (state.seats[i].outcome == 1) {
                tmpStr = "胡";
            } else if (state.seats[i].outcome ==
                    -1) {
                tmpStr = "放炮";
            }
            if (i == state.dealerSeat) {
                String s = String.valueOf(tmpStr);
                tmpStr = new StringBuilder(s).append("[庄]").toString();
            }
            if (!tmpStr.equals("")) {
                GameBridge.drawText(c, tmpStr, x0, y0 - 2,
                        encodedBaseA);
            }
            GameBridge.drawText(c, playerNames[i], x0 + BoardImages.scoreBitmap.getWidth() / 4,
                    y0 + 2, encodedBaseA);
            // Mode 1 shows coinAmounts as a decimal string; other modes show scoresA multiplied by
            // scoreRate.
            if (DataCodec.getInstance()
                    .handler.getMode() == 1) {
                DataCodec.getInstance();
                String s = String.valueOf(DataCodec.toDecimalString(
                        state.coinAmounts[
                                ssx], true));
                GameBridge.drawText(c, new StringBuilder(s).toString(),
                        BoardImages.scoreBitmap.getWidth() / 4 * 3 + x0, y0 + 2,
                        encodedBaseA);
            } else {
                String s = String.valueOf(state.scoresA[
                        ssx] *
                        GameMIDletBase.scoreRate);
                GameBridge.drawText(c, new StringBuilder(s).toString(),
                        BoardImages.scoreBitmap.getWidth() / 4 * 3 + x0, y0 + 2,
                        encodedBaseA);
            }
            y0 = y0 + dh;
        }
        y0 = TableRenderer.discardTopY + 290;
        for (int i = 0; i < 4; i++) {
            if (state.seats[i].outcome != 1) {
                continue;
            }
            x0 = TableRenderer.tableCenterX + 20;
            String s = String.valueOf(playerNames[i]);
            String str0 = new StringBuilder(s).append(":").toString();
            GameBridge.drawText(c, str0, x0, y0, encodedBaseB);
            int str0l = c.measureTextWidth(str0);
            int x1 = x0 + str0l;
            Vector seatHand = state.seats[i].history;
            for (int j = 0; j < seatHand.size(); j++) {
                ResultInfo tmpFan = (ResultInfo) seatHand.elementAt(
                        j);
                String fanStr;
                if (j == seatHand.size() - 1) {
                    fanStr = tmpFan.message;
                } else {
                    String s2 = String.valueOf(tmpFan.message);
                    fanStr = new StringBuilder(s2).append("、").toString();
                }
                // Empty messages are skipped. Every message except the last already carries its
                // separator.
                if (fanStr.equals("")) {
                    continue;
                }
                int fanStrl = c.measureTextWidth(fanStr);
                // Wrapped lines restart at panelX + 57 rather than x0, so they sit indented under
                // the name.
                if ((x1 + fanStrl) >
                        (TableRenderer.tableCenterX + BoardImages.scoreBitmap.getWidth()) - 20) {
                    x1 = TableRenderer.tableCenterX + 57;
                    y0 += dh;
                }
                GameBridge.drawText(c, fanStr, x1, y0 + 2,
                        encodedBaseA);
                x1 += fanStrl;
            }
            y0 += dh;
        }
        if (state.lastEventType == 10) {
            BoardImages.drawTileFace(c, state.lastClaimTile, 3,
                    TableRenderer.tableCenterX + BoardImages.scoreBitmap.getWidth() / 6 * 5,
                    TableRenderer.discardTopY);
        }
        if (state.lastActionType == 8) {
            BoardImages.drawTileFace(c, state.lastDiscardTile, 3,
                    TableRenderer.tableCenterX + BoardImages.scoreBitmap.getWidth() / 6 * 5,
                    TableRenderer.discardTopY);
        }
    }

    /**
     * Every count must be even, and a count of 4 counts as two pairs. For example, six kinds with
     * counts 2,2,2,2,2,4 make seven pairs.
     */
    private int checkSevenPairs(TileSet tileSet, Vector fans) {
        int score = 0;
        if (isFanEnabled("七对")) {
            int pairCount = 0;
            for (int i = 0; i < tileSet.counts.size(); i++) {
                if (tileSet.getEntry(i).count % 2 != 0) {
                    return score;
                }
                pairCount += tileSet.getEntry(i).count / 2;
            }
            if (pairCount == 7) {
                disableFan("不求人");
                disableFan("单钓将");
                fans.addElement(new ResultInfo("七对", 24));
                score = 24;
            }
            return score;
        }
        return score;
    }

    private int checkBigThreeDragons(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("大三元")) {
            int count = 0;
            for (int i = 1; i < tiles.size(); i++) {
                if (isDragonTile(
                        ((PlayerState) tiles.elementAt(
                                i)).flowerCount)) {
                    count++;
                }
            }
            if (count == 3) {
                disableFan("箭刻");
                fans.addElement(new ResultInfo("大三元", 88));
                score = 88;
            }
            return score;
        }
        return score;
    }

    /**
     * Non-run groups must be one of the listed tiles. The only run allowed is the one topped
     * BAMBOO_4, meaning 2-3-4.
     */
    private int checkAllGreen(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("绿一色")) {
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState seat = (PlayerState) tiles.elementAt(
                        i);
                if (seat.seat != 1) {
                    int val = seat.flowerCount;
                    int[] tileValues = new int[]{TileUtil.BAMBOO_2,
                            TileUtil.BAMBOO_3, TileUtil.BAMBOO_4, TileUtil.BAMBOO_6,
                            TileUtil.BAMBOO_8, TileUtil.GREEN_DRAGON};
                    boolean fanMatch = false;
                    for (int tile = 0;
                         tile < tileValues.length; tile++) {
                        if (val == tileValues[tile]) {
                            fanMatch = true;
                            break;
                        }
                    }
                    if (!fanMatch) {
                        return 0;
                    }
                } else if (seat.flowerCount !=
                        TileUtil.BAMBOO_4) {
                    return 0;
                }
            }
            disableFan("混一色");
            fans.addElement(new ResultInfo("绿一色", 88));
            score = 88;
            return score;
        }
        return score;
    }

    /**
     * Every group, the pair included, must be a terminal and none may be a run, so honors fail.
     */
    private int checkAllTerminals(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("清幺九")) {
            for (int let = 0; let < tiles.size(); let++) {

                PlayerState seat = (PlayerState) tiles.elementAt(
                        let);

                if (!encodeValue(seat.flowerCount) ||
                        (seat.seat == 1)) {

                    return score;

                }

            }
            disableFan("碰碰和");
            disableFan("三同刻");
            disableFan("双同刻");
            disableFan("无字");
            disableFan("混幺九");
            fans.addElement(new ResultInfo("清幺九", 64));
            score = 64;
            return score;
        }
        return score;
    }

    /**
     * Needs 1-4-7, 2-5-8 and 3-6-9 spread over three different numbered suits. After those nine
     * tiles are removed, the five left must form a pair plus one meld.
     */
    private int checkCombinationDragon(TileSet tileSet, Vector fans) {
        if (isFanEnabled("组合龙")) {
            for (int first = 1; first <= 3; first++) {
                if (hasTile(tileSet, first, 1) && hasTile(tileSet, first, 4) &&
                        hasTile(tileSet, first, 7)) {
                    for (int second = 1; second <= 3; second++) {
                        if ((second != first) && hasTile(tileSet, second, 2) &&
                                hasTile(tileSet, second, 5) &&
                                hasTile(tileSet, second, 8)) {
                            for (int third = 1; third <= 3; third++) {
                                if ((third != second) && (third != first) &&
                                        hasTile(tileSet, third, 3) &&
                                        hasTile(tileSet, third, 6) &&
                                        hasTile(tileSet, third, 9)) {
                                    TileSet rest = tileSet.copy();
                                    removeTile(rest, first, 1);
                                    removeTile(rest, first, 4);
                                    removeTile(rest, first, 7);
                                    removeTile(rest, second, 2);
                                    removeTile(rest, second, 5);
                                    removeTile(rest, second, 8);
                                    removeTile(rest, third, 3);
                                    removeTile(rest, third, 6);
                                    removeTile(rest, third, 9);
                                    // 去掉龙牌后依次试每种对子，剩下的三张须成刻子或顺子
                                    for (int i = 0; i < rest.counts.size(); i++) {
                                        TileCount pair = rest.getEntry(i);
                                        if (pair.count >= 2) {
                                            // The pair count is restored below, so a failed try
                                            // leaves the counts as they were for the next
                                            // candidate. Entries that drop to zero stay in the
                                            // list but add no tiles to meld.
                                            pair.count -= 2;
                                            int[] meld = {-1, -1, -1};
                                            int filled = 0;
                                            boolean tooMany = false;
                                            for (int j = 0; (j < rest.counts.size()) &&
                                                    !tooMany; j++) {
                                                TileCount entry = rest.getEntry(j);
                                                for (int k = 0; k < entry.count; k++) {
                                                    // More than three tiles left means the rest cannot
                                                    // be a pair plus one meld.
                                                    if (filled >= 3) {
                                                        tooMany = true;
                                                        break;
                                                    }
                                                    meld[filled] = entry.tile;
                                                    filled++;
                                                }
                                            }
                                            if (!tooMany && (filled == 3)) {
                                                if ((meld[0] == meld[1]) &&
                                                        (meld[1] == meld[2])) {
                                                    fans.addElement(new ResultInfo("组合龙",
                                                            12));
                                                    return 12;
                                                }
                                                if ((meld[0] - meld[1] == 1) && (meld[1] - meld[2] == 1) &&
                                                        (TileUtil.suit(meld[0]) != 4)) {
                                                    fans.addElement(new ResultInfo("组合龙",
                                                            12));
                                                    return 12;
                                                }
                                            }
                                            pair.count += 2;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return 0;
        }
        return 0;
    }

    /**
     * Needs a wind pair plus exactly three wind melds.
     */
    private int checkSmallFourWinds(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("小四喜") && isWindTile(
                ((PlayerState) tiles.elementAt(0)).flowerCount)) {
            int count = 0;
            for (int i = 1; i < tiles.size(); i++) {
                if (isWindTile(((PlayerState) tiles.elementAt(
                        i)).flowerCount)) {
                    count++;
                }
            }
            if (count == 3) {
                disableFan("三风刻");
                fans.addElement(new ResultInfo("小四喜", 64));
                score = 64;
            }
            return score;
        }
        return score;
    }

    /**
     * Needs a dragon pair plus exactly two dragon melds.
     */
    private int checkSmallThreeDragons(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("小三元") && isDragonTile(
                ((PlayerState) tiles.elementAt(0)).flowerCount)) {
            int count = 0;
            for (int i = 1; i < tiles.size(); i++) {
                if (isDragonTile(((PlayerState) tiles.elementAt(
                        i)).flowerCount)) {
                    count++;
                }
            }
            if (count == 2) {
                disableFan("双箭刻");
                disableFan("箭刻");
                fans.addElement(new ResultInfo("小三元", 64));
                score = 64;
            }
            return score;
        }
        return score;
    }

    private int checkAllHonors(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("字一色")) {
            for (int i = 0; i < tiles.size(); i++) {
                if (!isHonorTile(((PlayerState) tiles.elementAt(
                        i)).flowerCount)) {

                    return 0;

                }

            }
            disableFan("碰碰和");
            fans.addElement(new ResultInfo("字一色", 64));
            return 64;
        }
        return 0;
    }

    /**
     * Every meld must carry 43245 and none may be a run.
     */
    private int checkFourConcealedTriplets(Vector tiles, Vector fans) {
        if (isFanEnabled("四暗刻")) {
            for (int i = 1; i < tiles.size(); i++) {
                PlayerState seat = (PlayerState) tiles.elementAt(
                        i);
                if (seat.drawnTile != 43245) {

                    return 0;

                }
                if (seat.seat == 1) {

                    return 0;

                }

            }
            disableFan("门前清");
            disableFan("三暗刻");
            disableFan("碰碰和");
            fans.addElement(new ResultInfo("四暗刻", 64));
            return 64;
        }
        return 0;
    }

    /**
     * The pair must be a numbered 5 and every meld must be in its suit, with two runs topped 9 and
     * two topped 3.
     */
    private int checkOneColorTwinDragons(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("一色双龙会")) {
            PlayerState tmpSeat =
                    (PlayerState) tiles.elementAt(0);
            if (TileUtil.rank(
                    tmpSeat.flowerCount) == 5) {
                int category = TileUtil.suit(tmpSeat.flowerCount);
                if (category != 4) {
                    int domType = 1;
                    int rightCount = 0;
                    int leftCount = 0;
                    for (domType = 1; domType < tiles.size();
                         domType++) {
                        PlayerState seat =
                                (PlayerState) tiles.elementAt(
                                        domType);
                        if (TileUtil.suit(seat.flowerCount) !=
                                category) {

                            return 0;

                        }
                        if (isNineTile(seat)) {

                            rightCount++;

                        }
                        if (!isThreeTile(seat)) {

                            continue;

                        }
                        leftCount++;
                    }
                    if ((rightCount == 2) && (leftCount == 2)) {
                        disableFan("平和");
                        disableFan("七对");
                        disableFan("清一色");
                        disableFan("老少副");
                        disableFan("无字");
                        disableFan("一般高");
                        disableFan("喜相逢");
                        fans.addElement(new ResultInfo("一色双龙会", 64));
                        score = 64;
                    }
                    return score;
                } else {
                    score = 0;
                }
            }
        }
        return score;
    }

    /**
     * All four melds must be runs with the same suit and top as the meld at index 1.
     */
    private int checkOneColorFourSequences(Vector tiles, Vector fans) {
        if (isFanEnabled("一色四同顺")) {
            PlayerState tempSeat =
                    (PlayerState) tiles.elementAt(1);
            int category = TileUtil.suit(tempSeat.flowerCount);
            int value = TileUtil.rank(tempSeat.flowerCount);
            for (int i = 1; i < tiles.size(); i++) {
                PlayerState seat = (PlayerState) tiles.elementAt(
                        i);
                if (seat.seat != 1) {
                    return 0;
                }
                if (TileUtil.suit(seat.flowerCount) !=
                        category) {
                    return 0;
                }
                if (TileUtil.rank(seat.flowerCount) != value) {

                    return 0;

                }

            }
            disableFan("一色三同顺");
            disableFan("一色三节高");
            disableFan("一般高");
            disableFan("四归一");
            disableFan("喜相逢");
            fans.addElement(new ResultInfo("一色四同顺", 48));
            return 48;
        }
        return 0;
    }

    /**
     * Four kind-2 melds of one numbered suit whose sorted ranks rise by 1, for example 3,4,5,6.
     */
    private int checkOneColorFourHeights(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("一色四节高")) {
            PlayerState tempSeat = (PlayerState) tiles.elementAt(
                    1);
            int category =
                    TileUtil.suit(tempSeat.flowerCount);
            if (category != 4) {
                int domType = 1;
                int count = 0;
                // Holds four ranks, so a grouping must have at most four melds.
                int[] valueSequence = new int[4];
                for (domType = 1;
                     domType < tiles.size(); domType++) {
                    PlayerState seat =
                            (PlayerState) tiles.elementAt(
                                    domType);
                    if ((seat.seat != 2) ||
                            (TileUtil.suit(
                                    seat.flowerCount) !=
                                    category)) {
                        return score;
                    }
                    valueSequence[count] = TileUtil
                            .rank(seat.flowerCount);
                    count++;
                }
                bubbleSort(valueSequence, count);
                boolean match = true;
                if (count == 4) {
                    if (count > 1) {
                        int val =
                                valueSequence[0];
                        for (domType = 1;
                             domType < count; domType++) {
                            if (valueSequence[
                                    domType] !=
                                    val +
                                            domType) {
                                match = false;
                                break;
                            }
                        }
                    } else {
                        match = false;
                    }
                    if (match) {
                        disableFan("一色三同顺");
                        disableFan("一色三节高");
                        disableFan("碰碰和");
                        fans.addElement(new ResultInfo("一色四节高",
                                48));
                        return 48;
                    }
                }
            }
        }
        return score;
    }

    /**
     * Four runs of one numbered suit whose sorted tops step evenly, for example 3,4,5,6 or
     * 3,5,7,9.
     */
    private int checkOneColorFourSteps(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("一色四步高")) {
            PlayerState tempSeat = (PlayerState) tiles.elementAt(
                    1);
            int category =
                    TileUtil.suit(tempSeat.flowerCount);
            if (category != 4) {
                int domType = 1;
                int count = 0;
                int[] valueSequence = new int[4];
                for (domType = 1;
                     domType < tiles.size(); domType++) {
                    PlayerState seat =
                            (PlayerState) tiles.elementAt(
                                    domType);
                    if ((seat.seat != 1) ||
                            (TileUtil.suit(
                                    seat.flowerCount) !=
                                    category)) {
                        return score;
                    }
                    valueSequence[count] = TileUtil
                            .rank(seat.flowerCount);
                    count++;
                }
                bubbleSort(valueSequence, count);
                boolean match = true;
                if (count == 4) {
                    if (count > 1) {
                        int val =
                                valueSequence[0];
                        // The first step (1 or 2) must hold for every run.
                        int step = valueSequence[1] - val;
                        for (domType = 1;
                             domType < count; domType++) {
                            if ((step != 1 || valueSequence[
                                    domType] !=
                                    val +
                                            domType) &&
                                    (step != 2 || valueSequence[
                                            domType] !=
                                            val + domType + domType)) {
                                match = false;
                                break;
                            }
                        }
                    } else {
                        match = false;
                    }
                    if (match) {
                        disableFan("一色三步高");
                        fans.addElement(new ResultInfo("一色四步高",
                                32));
                        return 32;
                    }
                }
            }
        }
        return score;
    }

    /**
     * Needs exactly three groups of kinds 3 to 5; four are left to 四杠, which disables this.
     */
    private int checkThreeKongs(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("三杠")) {
            int count = 0;
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState seat = (PlayerState) tiles.elementAt(
                        i);
                if ((seat.seat == 3) || (seat.seat == 4) ||
                        (seat.seat == 5)) {

                    count++;

                }

            }
            if (count == 3) {
                disableFan("明杠");
                disableFan("双明杠");
                disableFan("暗杠");
                disableFan("双暗杠");
                fans.addElement(new ResultInfo("三杠", 32));
                score = 32;
            }
            return score;
        }
        return score;
    }

    /**
     * No runs are allowed, only terminals and honors, and at least one terminal is needed, so
     * all-honor hands do not score here.
     */
    private int checkMixedTerminals(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("混幺九")) {
            boolean hasSpecial = false;
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState seat = (PlayerState) tiles.elementAt(
                        i);
                if (seat.seat == 1) {

                    return score;

                }
                if (encodeValue(seat.flowerCount)) {

                    hasSpecial = true;

                }

                if (encodeValue(seat.flowerCount) ||
                        isHonorTile(seat.flowerCount)) {

                    continue;

                }

                return score;

            }
            if (hasSpecial) {
                disableFan("碰碰和");
                disableFan("幺九刻");
                fans.addElement(new ResultInfo("混幺九", 32));
                score = 32;
            }
            return score;
        }
        return score;
    }

    /**
     * Only kinds 2 and 6 are allowed, with even ranks and no honors.
     */
    private int checkAllDoubleTriplets(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("全双刻")) {
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState seat = (PlayerState) tiles.elementAt(
                        i);
                if (TileUtil.suit(seat.flowerCount) ==
                        4) {

                    return score;

                }
                if ((seat.seat != 2) &&
                        (seat.seat != 6)) {

                    return score;

                }

                if ((TileUtil.rank(seat.flowerCount) % 2) ==
                        0) {

                    continue;

                }

                return score;

            }
            disableFan("碰碰和");
            disableFan("断幺");
            fans.addElement(new ResultInfo("全双刻", 24));
            return 24;
        }
        return score;
    }

    /**
     * The pair fixes the suit, and an honor pair ends the check.
     */
    private int checkFullFlush(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("清一色")) {
            int category = TileUtil.suit(
                    ((PlayerState) tiles.elementAt(0)).flowerCount);
            if (category != 4) {
                for (int i = 1; i < tiles.size(); i++) {
                    if (category !=
                            TileUtil.suit(
                                    (
                                            (
                                                    PlayerState) tiles.elementAt(
                                                    i)).flowerCount)) {

                        return 0;

                    }

                }
                disableFan("无字");
                fans.addElement(new ResultInfo("清一色", 24));
                return 24;
            }
        }
        return 0;
    }

    /**
     * Three runs of one suit with the same top. With four runs in a suit, every three-run subset
     * is tried.
     */
    private int checkOneColorThreeSequences(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("一色三同顺")) {
            boolean match = false;
            for (int category = 1; category <= 3; category++) {
                Vector trioList =
                        collectTriplets(tiles,
                                category, 1);
                for (int i = 0; i < trioList.size(); i++) {
                    Vector trio = (Vector) trioList
                            .elementAt(i);
                    if (isTriplet(trio)) {
                        match = true;
                        break;
                    }
                }
                if (match) {
                    break;
                }
            }
            if (match) {
                disableFan("一色三节高");
                disableFan("一般高");
                disableFan("喜相逢");
                fans.addElement(new ResultInfo("一色三同顺", 24));
                score = 24;
            }
            return score;
        }
        return score;
    }

    /**
     * Three kind-2 melds of one suit with consecutive ranks.
     */
    private int checkOneColorThreeHeights(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("一色三节高")) {
            boolean match = false;
            for (int category = 1; category <= 3; category++) {
                Vector trioList =
                        collectTriplets(tiles,
                                category, 2);
                for (int i = 0; i < trioList.size(); i++) {
                    Vector trio = (Vector) trioList
                            .elementAt(i);
                    if (isSequence(trio)) {
                        match = true;
                        break;
                    }
                }
                if (match) {
                    break;
                }
            }
            if (match) {
                disableFan("一色三同顺");
                fans.addElement(new ResultInfo("一色三节高", 24));
                score = 24;
            }
            return score;
        }
        return score;
    }

    /**
     * Runs must be topped 9 (7-8-9), and other groups must be rank 7 or higher.
     */
    private int checkAllBig(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("全大")) {
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState seat = (PlayerState) tiles.elementAt(
                        i);
                if ((TileUtil.suit(seat.flowerCount) ==
                        4) ||
                        ((seat.seat == 1) ?
                                (TileUtil.rank(seat.flowerCount) <
                                        9) :
                                (TileUtil.rank(seat.flowerCount) <
                                        7))) {

                    return 0;

                }

            }
            disableFan("无字");
            disableFan("大于五");
            fans.addElement(new ResultInfo("全大", 24));
            score = 24;
            return score;
        }
        return score;
    }

    /**
     * Runs must be topped 6 (4-5-6), and other groups must be rank 4 to 6.
     */
    private int checkAllMiddle(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("全中")) {
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState seat = (PlayerState) tiles.elementAt(
                        i);
                if ((TileUtil.suit(seat.flowerCount) ==
                        4) ||
                        ((seat.seat == 1) ?
                                (TileUtil.rank(seat.flowerCount) !=
                                        6) :
                                ((TileUtil.rank(seat.flowerCount) <
                                        4) ||
                                        (TileUtil.rank(
                                                seat.flowerCount) >
                                                6)))) {

                    return 0;

                }

            }
            disableFan("无字");
            disableFan("断幺");
            fans.addElement(new ResultInfo("全中", 24));
            score = 24;
            return score;
        }
        return score;
    }

    /**
     * Runs must be topped 3 (1-2-3), and other groups must be rank 3 or lower.
     */
    private int checkAllSmall(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("全小")) {
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState seat = (PlayerState) tiles.elementAt(
                        i);
                if ((TileUtil.suit(seat.flowerCount) ==
                        4) ||
                        ((seat.seat == 1) ?
                                (TileUtil.rank(seat.flowerCount) !=
                                        3) :
                                (TileUtil.rank(seat.flowerCount) >
                                        3))) {

                    return 0;

                }

            }
            disableFan("无字");
            disableFan("小于五");
            fans.addElement(new ResultInfo("全小", 24));
            score = 24;
            return score;
        }
        return score;
    }

    /**
     * Needs the runs topped 3, 6 and 9 of one suit, meaning 1-2-3, 4-5-6 and 7-8-9.
     */
    private int checkPureDragon(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("清龙")) {
            TileSet tileSet = new TileSet();
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState seat = (PlayerState) tiles.elementAt(i);
                if (seat.seat == 1) {
                    tileSet.addTile(seat.flowerCount);
                }
            }
            for (int category = 1; category <= 3; category++) {
                boolean match = true;
                for (int value = 3; value <= 9; value += 3) {
                    TileCount tileNode = tileSet.findEntry(
                            TileUtil.tileOf(category, value));
                    if (tileNode == null) {
                        match = false;
                        break;
                    }
                }
                if (match) {
                    disableFan("连六");
                    disableFan("老少副");
                    fans.addElement(new ResultInfo("清龙", 16));
                    score = 16;
                    return score;
                }
            }
        }
        return score;
    }

    /**
     * The pair must be a numbered 5.
     */
    private int checkThreeColorTwinDragons(Vector tiles, Vector fans) {
        int domType1 = 3;
        int domType2 = 2;
        int score = 0;
        if (isFanEnabled("三色双龙会")) {
            PlayerState val5 = (PlayerState) tiles.elementAt(
                    0);
            if ((val5.flowerCount != TileUtil.DOT_5) &&
                    (val5
                            .flowerCount !=
                            TileUtil.CHARACTER_5) && (val5.flowerCount !=
                    TileUtil.BAMBOO_5)) {

                return score;

            }
            // domType1 and domType2 become the two other suits. A pair in suit 1 keeps 3 and 2,
            // suit 3 gives 1 and 2, and suit 2 gives 3 and 1.
            int dragonType = TileUtil.suit(
                    val5.flowerCount);
            if (dragonType == 3) {
                domType1 = 1;
            } else if (dragonType != 1) {
                domType2 = 1;
            }
            int domType = 1;
            int count = 0;
            int count2 = 0;
            int count3 = 0;
            int count4 = 0;
            // Each meld must be a run topped 9 or 3 in one of those suits, and each such run sets
            // one of four flags. Any other meld stops the loop, and with four melds a stop leaves
            // at least one flag unset.
            for (domType = 1;
                 domType < tiles.size(); domType++) {
                PlayerState seat =
                        (PlayerState) tiles.elementAt(
                                domType);
                if (isNineTile(seat)) {
                    if (domType1 ==
                            TileUtil.suit(
                                    seat.flowerCount)) {

                        count4 = 1;

                        continue;
                    }
                    if (domType2 ==
                            TileUtil.suit(
                                    seat.flowerCount)) {

                        count2 = 1;

                        continue;
                    }
                    break;
                }
                if (!isThreeTile(seat)) {
                    break;
                }
                if (domType1 ==
                        TileUtil.suit(
                                seat.flowerCount)) {

                    count3 = 1;

                    continue;
                }
                if (domType2 ==
                        TileUtil.suit(
                                seat.flowerCount)) {
                    count = 1;
                    continue;
                } else {
                    break;

                }

            }
            if ((count4 == 0) || (count3 == 0) ||
                    (count2 == 0) || (count == 0)) {
                score = 0;
            } else {
                disableFan("喜相逢");
                disableFan("老少副");
                disableFan("无字");
                disableFan("平和");
                fans.addElement(new ResultInfo("三色双龙会", 16));
                score = 16;
            }
            return score;
        }
        return score;
    }

    private int checkOneColorThreeSteps(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("一色三步高")) {
            boolean match = false;
            for (int category = 1; category <= 3; category++) {
                Vector trioList =
                        collectTriplets(tiles,
                                category, 1);
                for (int i = 0; i < trioList.size(); i++) {
                    Vector trio = (Vector) trioList
                            .elementAt(i);
                    PlayerState tileA = (PlayerState) trio
                            .elementAt(0);
                    PlayerState tileB = (PlayerState) trio
                            .elementAt(1);
                    PlayerState tileC = (PlayerState) trio
                            .elementAt(2);
                    int numberA =
                            TileUtil.rank(tileA.flowerCount);
                    int numberB =
                            TileUtil.rank(tileB.flowerCount);
                    int numberC =
                            TileUtil.rank(tileC.flowerCount);
                    int max = Math.max(numberA,
                            Math.max(numberB, numberC));
                    int min = Math.min(numberA,
                            Math.min(numberB, numberC));
                    // A span of 2 means step 1 and a span of 4 means step 2. The sum test forces
                    // the middle rank halfway between: 1,3,5 sums to 9 = 3 × 3 and passes, while
                    // 1,4,5 sums to 10 and fails.
                    if (((max - min) != 2) &&
                            ((max - min) != 4)) {
                        match = false;
                    } else {
                        if ((numberA + numberB + numberC) ==
                                ((max + min) / 2) * 3) {
                            match = true;
                        } else {
                            match = false;
                        }
                    }
                    if (match) {
                        break;
                    }
                }
                if (match) {
                    break;
                }
            }
            if (match) {
                fans.addElement(new ResultInfo("一色三步高", 16));
                score = 16;
            }
            return score;
        }
        return score;
    }

    /**
     * 计算某套牌型可得的总分。
     */
    @Override
    public final int evaluateHand(int tileSet, int tile, Vector fans,
                                  Vector newFans) {
        // Flowers are added after calculateScore because that method clears fans on entry. Each
        // flower adds one point, so 10 from fans plus 3 flowers returns 13.
        int total = 0;
        int score = calculateScore(tileSet, tile, fans, newFans);
        int flowers = state.seats[tileSet].flowerCount;
        if (isFanEnabled("花牌") && (flowers > 0)) {
            fans.addElement(new ResultInfo("花牌", flowers));
            total += flowers;
        }
        return total + score;
    }

    /**
     * 结算本局各家的得分。
     */
    @Override
    public final void reset() {
        // Settles the round. In mode 4 every other seat pays 8 to the winner, and the seat marked
        // -1 also pays the winner's score. For example, with a score of 10 the discarder pays 18,
        // the other two pay 8 each, and the winner gains 34. In other modes every other seat pays
        // score + 8, so a score of 10 has three seats pay 18 and the winner gain 54.
        int goodSuit = -1;
        int badSuit = -1;
        int mode = getVariant();
        // Mode 4 needs exactly one seat with outcome 1. If several seats have it, the last one
        // counts.
        if (mode == 4) {
            for (int i = 0; i < 4; i++) {
                if (state.seats[i].outcome == 1) {
                    goodSuit = i;
                }
                if (state.seats[i].outcome == -1) {
                    badSuit = i;
                }
            }
            for (int i = 0; i < 4; i++) {
                if (i == goodSuit) {
                    continue;
                }
                int tiles = 8;
                if (i == badSuit) {
                    tiles += state.seats[goodSuit].score;
                }
                state.seats[i].roundScore -= tiles;

                state.seats[goodSuit].roundScore += tiles;

            }
        } else {
            // With no seat marked 1, seat 0 is taken as the winner and collects from the others.
            int suit = 0;
            for (int i = 0; i < 4; i++) {
                if (state.seats[i].outcome == 1) {
                    suit = i;
                }
            }
            for (int i = 0; i < 4; i++) {
                if (i == suit) {
                    continue;
                }
                int tiles = state.seats[suit].score + 8;
                state.seats[i].roundScore -= tiles;

                state.seats[suit].roundScore += tiles;

            }
        }
    }

    @Override
    public final void setTiles(int localIndex, int[] remoteIndex) {
        remoteIndex[localIndex] = -30;
    }

    /**
     * 重置牌组并加入八张花牌。
     */
    @Override
    public final void setHand(TileList deck) {
        // Refills the deck, then adds the eight flower tiles on top of the full set.
        deck.fillAll();
        deck.insertFront(TileUtil.FLOWER_1);
        deck.insertFront(TileUtil.FLOWER_2);
        deck.insertFront(TileUtil.FLOWER_3);
        deck.insertFront(TileUtil.FLOWER_4);
        deck.insertFront(TileUtil.FLOWER_5);
        deck.insertFront(TileUtil.FLOWER_6);
        deck.insertFront(TileUtil.FLOWER_7);
        deck.insertFront(TileUtil.FLOWER_8);
    }

    @Override
    public final void setAutoPlay(Vector tiles, boolean ex) {
        super.setAutoPlay(tiles, ex);
    }

    /**
     * 绘制 GB 模式下的局内信息与计分板。
     */
    @Override
    public final void draw(CanvasPainter c) {
        for (int i = 0; i <= 3; i++) {
            int x0 = TableRenderer.tilePilePositions[i][0];
            int y0 = TableRenderer.tilePilePositions[i][1];
            if (i == state.dealerSeat) {
                BoardImages.drawWindPosition(c, x0, y0, 4);
            } else {
                // The icon index is the wind's rank minus one, counting from zero. dealerSeat uses
                // index 4 instead.
                BoardImages.drawWindPosition(c, x0, y0, TileUtil.rank(
                        windOfRound(i)) - 1);
            }
            GameBridge.drawText(c, "花x" + state.seats[i].flowerCount,
                    TableRenderer.overlayAnchors[
                            i][0],
                    TableRenderer.overlayAnchors[
                            i][1],
                    16777215);
        }
        BoardImages.drawWindRound(c,
                TileUtil.rank(currentWind()) - 1,
                TileUtil.rank(windOfRound(3)) - 1);
        // The scoreboard shows only in phase 4 before the next round has started.
        if ((state.phase == 4) && !state.roundStarted) {
            drawScoreboard(c);
        }
    }

    /**
     * 判断 3 号座位能否以该牌和牌。
     */
    @Override
    public final boolean canWin(int tile) {
        // True exactly when a special form scores or at least one grouping survives markCombosWithTile
        // and appendCombos, since any grouping scores at least 8.
        return calculateScore(3, tile, new Vector(),
                new Vector()) >
                0;

    }

}
