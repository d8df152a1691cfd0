/*
 * Scores a winning hand by fan. evaluateHand and canWin both go through calculateScore, which
 * first tries the fourteen-tile special forms on a flat TileSet. It then runs one long, fixed
 * sequence of check methods over every grouping of the hand and keeps the fan list of the
 * highest-scoring grouping. The checks share the fanTypes flags: a check that scores may call
 * disableFan on lesser fans, and isFanEnabled gates later checks, so the call order in
 * calculateScore decides which fans can combine. The rest settles round scores, adds flower tiles
 * to the deck, and draws wind markers, flower counts and the end-of-round scoreboard.
 */
package com.galrorex.game.gbmj;

import com.galrorex.game.mj.analysis.HandAnalyzer;
import com.galrorex.game.mj.analysis.Labelled;
import com.galrorex.game.mj.analysis.PlayerState;
import com.galrorex.game.mj.analysis.ResultInfo;
import com.galrorex.game.mj.analysis.TileCount;
import com.galrorex.game.mj.analysis.TileSet;
import com.galrorex.game.mj.logic.TileList;
import com.galrorex.game.mj.logic.TileUtil;
import com.galrorex.game.mj.render.BoardImages;
import com.galrorex.game.mj.render.TableRenderer;
import com.galrorex.game.mj.logic.GameBridge;
import com.galrorex.game.mj.logic.TableUtil;

import java.util.Vector;

import tvgame.gamebase.CanvasPainter;
import tvgame.gamebase.GameMIDletBase;
import tvgame.net.DataCodec;

/**
 * A grouping ("combo") is a Vector of PlayerState groups. Element 0 is the pair and elements 1
 * onward are the melds, which is why most meld checks start at index 1. The kind field holds the
 * group kind: collectTiles expands kinds 1 and 2 to three tiles, kinds 3 to 5 to four, and kind 6
 * to two. For kind 1 the checks read tile as the highest rank of a run, so rank 3 stands
 * for 1-2-3 and rank 9 for 7-8-9. For every other kind, tile is the group's own tile. Suit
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

    /**
     * Scores 全带五 (16) when every group, the pair included, holds a 5. A run must have top rank 5,
     * 6 or 7 (3-4-5, 4-5-6 or 5-6-7), and any other group must be of rank 5. Any honor group ends
     * the scan with 0. On success it turns off 断幺 and 无字, which calculateScore checks later, so
     * neither can add to this grouping.
     */
    private int checkAllWithFive(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("全带五")) {
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState group = (PlayerState) tiles.elementAt(i);
                // Example: a run topped 8 is 6-7-8 and fails the run branch because 8 > 7, so the
                // method returns 0 at once and disables nothing.
                if ((TileUtil.suit(group.tile) == 4) ||
                        ((group.kind != 1) ?
                                (TileUtil.rank(group.tile) != 5) :
                                ((TileUtil.rank(group.tile) < 5) ||
                                        (TileUtil.rank(group.tile) > 7)))) {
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
     * Counts the numbered non-run melds from index 1 on, by rank and ignoring suit. 三同刻 (16)
     * scores when some rank reaches three, for example triplets of 4 in three different suits.
     * match is set to false when such a rank is found, so the !match branch is the scoring one.
     * 双同刻 is disabled so the same triplets do not also score as a pair of equal triplets.
     */
    private int checkTripleTriplet(Vector tiles, Vector fans) {
        boolean match = true;
        int score = 0;
        if (isFanEnabled("三同刻")) {
            int[] counts = new int[9];
            for (int i = 1; i < tiles.size(); i++) {
                PlayerState group = (PlayerState) tiles.elementAt(i);
                if (!isHonorTile(group.tile)) {
                    if (group.kind != 1) {
                        // Runs are skipped because a run's tile is its top rank, not a rank it
                        // repeats. counts is indexed by rank - 1, so ranks 1 to 9 map to slots 0
                        // to 8.
                        counts[TileUtil.rank(group.tile) - 1]++;
                    }
                }
            }
            for (int index = 0; index < counts.length; index++) {
                if (counts[index] >= 3) {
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

    /**
     * Scores 三暗刻 (16) when exactly three melds are kind 2 with fromSeat 43245. Four such melds
     * give 0 here, and 四暗刻, checked earlier, disables this fan anyway. Four-tile groups (kinds 3
     * to 5) are never counted.
     */
    private int checkThreeConcealedTriplets(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("三暗刻")) {
            int count = 0;
            for (int i = 1; i < tiles.size(); i++) {
                PlayerState group = (PlayerState) tiles.elementAt(i);
                if ((group.kind == 2) && (group.fromSeat == 43245)) {
                    count++;
                }
            }
            if (count == 3) {
                fans.addElement(new ResultInfo("三暗刻", 16));
                score = 16;
            }
            return score;
        }
        return score;
    }

    /**
     * Scores 大于五 (12) when no group is an honor and every tile ranks above five. A non-run group
     * needs rank 6 or more. A run needs a top of 8 or 9 (6-7-8 or 7-8-9), so all three of its
     * tiles exceed 5. Example: a run topped 7 is 5-6-7 and contains a 5, so the method returns 0.
     * 全大, checked earlier, disables this fan when it scores.
     */
    private int checkBigGreaterThanFive(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("大于五")) {
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState group = (PlayerState) tiles.elementAt(i);
                if ((TileUtil.suit(group.tile) == 4) ||
                        ((group.kind != 1) ?
                                (TileUtil.rank(group.tile) <= 5) :
                                (TileUtil.rank(group.tile) <= 7))) {
                    return score;
                }
            }
            disableFan("无字");
            fans.addElement(new ResultInfo("大于五", 12));
            score = 12;
        }
        return score;
    }

    /**
     * Scores 小于五 (12), the mirror of 大于五: every group must be numbered and below 5. For a run the
     * top rank is tested, so only tops 3 and 4 pass (1-2-3 and 2-3-4), which keeps all three tiles
     * under 5. Like 大于五 it disables 无字, and 全小 disables this fan when that fan scores first.
     */
    private int checkSmallLessThanFive(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("小于五")) {
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState group = (PlayerState) tiles.elementAt(i);
                if ((TileUtil.suit(group.tile) == 4) ||
                        (TileUtil.rank(group.tile) >= 5)) {
                    return score;
                }
            }
            disableFan("无字");
            fans.addElement(new ResultInfo("小于五", 12));
            score = 12;
        }
        return score;
    }

    /**
     * Counts kind-2 melds of a wind tile, and exactly three score 三风刻 (12). Four-tile wind groups
     * are not counted, and four wind triplets give 0 here. It disables nothing, which matters
     * because checkTerminalTriplets also calls it with a scratch vector only to learn whether it
     * would score.
     */
    private int checkThreeWindTriplets(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("三风刻")) {
            int count = 0;
            for (int i = 1; i < tiles.size(); i++) {
                PlayerState group = (PlayerState) tiles.elementAt(i);
                if (group.kind == 2 && isWindTile(group.tile)) {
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

    /**
     * 花龙 (8) takes the runs (kind 1) of the three numbered suits from collectSuitTrios and looks
     * for a trio whose tops are 3, 6 and 9 in some order. That means 1-2-3, 4-5-6 and 7-8-9, each
     * in a different suit.
     */
    private int checkFlowerDragon(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("花龙")) {
            Vector sequences = collectSuitTrios(tiles, 1);
            boolean found = false;
            for (int index = 0; index < sequences.size(); index++) {
                Vector sequence = (Vector) sequences.elementAt(index);
                PlayerState groupA = (PlayerState) sequence.elementAt(0);
                PlayerState groupB = (PlayerState) sequence.elementAt(1);
                PlayerState groupC = (PlayerState) sequence.elementAt(2);
                int valueA = TileUtil.rank(groupA.tile);
                int valueB = TileUtil.rank(groupB.tile);
                int valueC = TileUtil.rank(groupC.tile);
                int maxVal = Math.max(valueA, Math.max(valueB, valueC));
                int minVal = Math.min(valueA, Math.min(valueB, valueC));
                // With max 9 and min 3, the sum test forces the third top to be 6: (9 + 3) / 2 * 3
                // = 18, and 18 - 9 - 3 = 6. Tops 3, 9, 9 sum to 21 and are rejected.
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

    /**
     * 推不倒 (8) requires every group, the pair included, to come from two fixed lists. A run's top
     * tile must be in reversibleRunTops, and any other group's tile must be in reversibleTiles.
     * The first group that fails returns 0. On success 缺一门 is turned off for this grouping.
     */
    private int checkUnbeatable(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("推不倒")) {
            // A run is identified by its top tile, so listing DOT_3 admits the run that ends on
            // DOT_3, ranks 1-2-3 of that suit, and BAMBOO_6 admits ranks 4-5-6.
            int[] reversibleRunTops = new int[]{
                    TileUtil.DOT_3, TileUtil.DOT_4, TileUtil.DOT_5,
                    TileUtil.BAMBOO_6
            };
            int[] reversibleTiles = new int[]{
                    TileUtil.DOT_1, TileUtil.DOT_2, TileUtil.DOT_3,
                    TileUtil.DOT_4, TileUtil.DOT_5, TileUtil.DOT_8,
                    TileUtil.DOT_9, TileUtil.BAMBOO_2, TileUtil.BAMBOO_4,
                    TileUtil.BAMBOO_5, TileUtil.BAMBOO_6, TileUtil.BAMBOO_8,
                    TileUtil.BAMBOO_9, TileUtil.DRAGON_WHITE
            };
            // The inner scans do not break on a hit. They only set match, so each list is walked
            // in full for every group.
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState group = (PlayerState) tiles.elementAt(i);
                boolean match = true;
                if (group.kind == 1) {
                    match = false;
                    for (int index = 0; index < reversibleRunTops.length;
                         index++) {
                        if (reversibleRunTops[index] == group.tile) {
                            match = true;
                        }
                    }
                    if (!match) {
                        return score;
                    }
                } else {
                    match = false;
                    for (int index = 0; index < reversibleTiles.length;
                         index++) {
                        if (reversibleTiles[index] == group.tile) {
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

    /**
     * 三色三同顺 (8) looks among the runs of the three numbered suits for a trio with equal tops, for
     * example 4-5-6 in each suit. 喜相逢, which two of those runs would otherwise earn later, is
     * disabled.
     */
    private int checkThreeColorThreeSequences(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("三色三同顺")) {
            Vector sequences = collectSuitTrios(tiles, 1);
            boolean found = false;
            for (int index = 0; index < sequences.size(); index++) {
                Vector sequence = (Vector) sequences.elementAt(index);
                if (hasEqualRanks(sequence)) {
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

    /**
     * 三色三节高 (8) uses kind-2 melds instead of runs and needs their ranks to be consecutive across
     * the three suits, for example triplets of 3, 4 and 5 in three different suits. Four-tile
     * groups are left out because collectSuitTrios matches the kind exactly.
     */
    private int checkThreeColorThreeHeights(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("三色三节高")) {
            Vector sequences = collectSuitTrios(tiles, 2);
            boolean found = false;
            for (int index = 0; index < sequences.size(); index++) {
                Vector sequence = (Vector) sequences.elementAt(index);
                if (hasConsecutiveRanks(sequence)) {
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
     * 碰碰和 (6) scores when no meld from index 1 on is a run, with four-tile groups counting as
     * non-runs. 四杠, 大四喜, 清幺九, 字一色, 四暗刻, 一色四节高, 混幺九 and 全双刻 each disable it when they score
     * earlier.
     */
    private int checkAllTriplets(Vector tiles, Vector fans) {
        if (isFanEnabled("碰碰和")) {
            for (int i = 1; i < tiles.size(); i++) {
                PlayerState group = (PlayerState) tiles.elementAt(i);
                if (group.kind == 1) {
                    return 0;
                }
            }
            fans.addElement(new ResultInfo("碰碰和", 6));
            return 6;
        }
        return 0;
    }

    /**
     * 混一色 (6) needs at least one honor group and numbered groups from only one suit. The first
     * numbered group fixes suitIndex, and a group of any other suit returns 0. An all-honor or
     * all-numbered grouping scores nothing here. 绿一色 disables this fan.
     */
    private int checkHalfFlush(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("混一色")) {
            boolean honorFound = false;
            boolean suitFound = false;
            int suitIndex = -1;
            for (int i = 0; i < tiles.size(); i++) {
                int category = TileUtil.suit(
                        ((PlayerState) tiles.elementAt(i)).tile);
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
     * 三色三步高 (6) needs a trio of runs, one per numbered suit, whose tops are consecutive. Example:
     * 1-2-3, 2-3-4 and 3-4-5 in three suits have tops 3, 4 and 5 and pass hasConsecutiveRanks.
     */
    private int checkThreeColorThreeSteps(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("三色三步高")) {
            Vector sequences = collectSuitTrios(tiles, 1);
            boolean found = false;
            for (int index = 0; index < sequences.size(); index++) {
                Vector sequence = (Vector) sequences.elementAt(index);
                if (hasConsecutiveRanks(sequence)) {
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
     * 五门齐 (6) needs all three numbered suits (1, 2 and 3), a dragon group and a wind group
     * somewhere in the grouping, the pair included. Any one missing leaves match false and the
     * score 0.
     */
    private int checkFiveSuits(Vector tiles, Vector fans) {
        int score = 0;
        boolean match = true;
        if (isFanEnabled("五门齐")) {
            boolean hasDots = false;
            boolean hasCharacters = false;
            boolean hasBamboo = false;
            boolean hasDragon = false;
            boolean hasWind = false;
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState group = (PlayerState) tiles.elementAt(i);
                int category = TileUtil.suit(group.tile);
                if (category == 3) {
                    hasDots = true;
                }
                if (category == 1) {
                    hasCharacters = true;
                }
                if (category == 2) {
                    hasBamboo = true;
                }
                if (isDragonTile(group.tile)) {
                    hasDragon = true;
                }
                if (isWindTile(group.tile)) {
                    hasWind = true;
                }
            }
            if (hasDots && hasCharacters && hasBamboo &&
                    hasDragon && hasWind) {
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

    /**
     * 全求人 (6) scores when no group, the pair included, carries fromSeat 43245. It disables 单钓将,
     * whose check comes near the end of calculateScore, so that fan cannot be added for the same
     * grouping.
     */
    private int checkAllMeldsFromOthers(Vector tiles, Vector fans) {
        int score = 0;
        // Skipped when getVariant returns 1. Any group carrying 43245, the pair included, blocks
        // it.
        if (isFanEnabled("全求人") && (getVariant() != 1)) {
            for (int i = 0; i < tiles.size(); i++) {
                if (((PlayerState) tiles.elementAt(i)).fromSeat == 43245) {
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
     * 双暗杠 (6) needs exactly two melds of kind 3. It disables 暗杠, checked later, which needs
     * exactly one. 四杠 or 三杠 disables this fan when it scores first.
     */
    private int checkTwoConcealedKongs(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("双暗杠")) {
            int count = 0;
            for (int i = 1; i < tiles.size(); i++) {
                PlayerState group = (PlayerState) tiles.elementAt(i);
                if (group.kind == 3) {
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
     * Counts melds whose tile is a dragon, of any kind. Exactly two score 双箭刻 (6) and disable 箭刻.
     * Three dragon melds give 0 here, since 大三元 covers that case, and 小三元 disables this fan.
     */
    private int checkTwoDragonTriplets(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("双箭刻")) {
            int count = 0;
            for (int i = 1; i < tiles.size(); i++) {
                PlayerState group = (PlayerState) tiles.elementAt(i);
                if (isDragonTile(group.tile)) {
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
     * 全带幺 (4): every group must include a terminal or an honor. A run passes only with top 3 or 9
     * (1-2-3 or 7-8-9). Any other group passes when it is an honor or has rank 1 or 9.
     */
    private int checkFullyTerminal(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("全带幺")) {
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState group = (PlayerState) tiles.elementAt(i);
                if (group.kind == 1) {
                    int value = TileUtil.rank(group.tile);
                    if (value != 3) {
                        if (value != 9) {
                            return score;
                        }
                    }
                } else {
                    int value = TileUtil.rank(group.tile);
                    if (!isHonorTile(group.tile) && (value != 1)) {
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

    /**
     * On success it disables 门前清 and 自摸, both checked later in calculateScore, so neither scores
     * beside 不求人 for this grouping.
     */
    private int checkSelfDrawnNoMelds(Vector tiles, Vector fans) {
        int score = 0;
        // Only when getVariant returns 1, and then every group including the pair must carry
        // 43245.
        if (isFanEnabled("不求人") && (getVariant() == 1)) {
            for (int i = 0; i < tiles.size(); i++) {
                if (((PlayerState) tiles.elementAt(i)).fromSeat != 43245) {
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
     * 双明杠 (4) needs exactly two groups of kind 4 or 5 anywhere in the grouping. It disables 明杠. 三杠
     * and 四杠 disable this fan when they score first.
     */
    private int checkTwoExposedKongs(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("双明杠")) {
            int count = 0;
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState group = (PlayerState) tiles.elementAt(i);
                if ((group.kind == 4) || (group.kind == 5)) {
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
     * 箭刻 (2) needs exactly one kind-2 meld of a dragon, so a four-tile dragon group does not
     * count. 大三元, 双箭刻 and 小三元 disable it.
     */
    private int checkDragonTriplet(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("箭刻")) {
            int count = 0;
            for (int i = 1; i < tiles.size(); i++) {
                PlayerState group = (PlayerState) tiles.elementAt(i);
                if ((group.kind == 2) && isDragonTile(group.tile)) {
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
     * 平和 (2): the pair must be a numbered tile and every meld a run. Returning 0 from inside the
     * loop adds nothing to fans. 一色双龙会 and 三色双龙会 disable it.
     */
    private int checkPingHu(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("平和")) {
            if (isHonorTile(((PlayerState) tiles.elementAt(0)).tile)) {
                score = 0;
            } else {
                for (int i = 1; i < tiles.size(); i++) {
                    PlayerState group = (PlayerState) tiles.elementAt(i);
                    if (group.kind != 1) {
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
     * 四归一 (2) flattens the grouping into tile counts with collectTiles and looks for a tile held
     * four times that is not the tile of any four-tile group (kinds 3 to 5). Example: a triplet of
     * 5 plus the run 4-5-6 gives four 5s; no four-tile group has tile 5, so the fan scores. A
     * four-tile group of 5 sets found and is skipped. Only the first qualifying tile counts. 一色四同顺
     * disables this fan.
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
                        PlayerState group = (PlayerState) tiles.elementAt(
                                j);
                        if (group.tile == tileNode.tile) {
                            if ((group.kind == 3) ||
                                    (group.kind == 4) ||
                                    (group.kind == 5)) {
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
     * 双同刻 (2) needs two numbered kind-2 groups of equal rank, compared across suits, for example a
     * 7 triplet in two suits. tileList holds the triplets seen so far, each new one is compared
     * with all earlier ones, and the first match returns. Four-tile groups are not considered. 三同刻
     * and 清幺九 disable this fan.
     */
    private int checkTwoSameTriplets(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("双同刻")) {
            Vector tileList = new Vector();
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState group = (PlayerState) tiles.elementAt(i);
                if (!isHonorTile(group.tile) && (group.kind == 2)) {
                    for (int j = 0; j < tileList.size(); j++) {
                        PlayerState earlier =
                                (PlayerState) tileList.elementAt(j);
                        if (TileUtil.rank(earlier.tile) ==
                                TileUtil.rank(group.tile)) {
                            fans.addElement(new ResultInfo("双同刻", 2));
                            score = 2;
                            return score;
                        }
                    }
                    tileList.addElement(group);
                }
            }
        }
        return score;
    }

    /**
     * 双暗刻 (2) needs exactly two kind-2 groups with fromSeat 43245; three such groups give 0 here.
     */
    private int checkTwoConcealedTriplets(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("双暗刻")) {
            int count = 0;
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState group = (PlayerState) tiles.elementAt(i);
                if ((group.kind == 2) && (group.fromSeat == 43245)) {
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

    /**
     * 暗杠 (2) needs exactly one kind-3 group. With two, 双暗杠 has already disabled it; with three or
     * four, 三杠 or 四杠 has.
     */
    private int checkConcealedKong(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("暗杠")) {
            int count = 0;
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState group = (PlayerState) tiles.elementAt(i);
                if (group.kind == 3) {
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
     * 九莲宝灯 (88) works on the flat TileSet and needs exactly nine distinct tiles, all of one
     * numbered suit. Because entry index must have rank 9 - index, it passes only when the set
     * lists ranks 9 down to 1. It disables 清一色 when it scores.
     */
    private int checkNineGates(TileSet tileSet, Vector fans, int tile) {
        int score = 0;
        if (isFanEnabled("九莲宝灯") && (tileSet.counts.size() == 9)) {
            int category = TileUtil.suit(tileSet.getEntry(0).tile);
            if (category != 4) {
                int index = 1;
                while (true) {
                    if (index >= tileSet.counts.size()) {
                        break;
                    }
                    if (category != TileUtil.suit(
                            tileSet.getEntry(index).tile)) {
                        return score;
                    }
                    index++;
                }
                for (index = 0; index < tileSet.counts.size();
                     index++) {
                    TileCount tileNode = tileSet.getEntry(index);
                    if (TileUtil.rank(tileNode.tile) !=
                            9 - index) {
                        return score;
                    }
                }
                // expectedCounts runs in the same high-to-low order as the entries, so index 0 is
                // rank 9 and index 8 is rank 1; the 3s at both ends make the order symmetric.
                int[] expectedCounts = {3, 1, 1, 1, 1, 1, 1, 1, 3};
                boolean extraTile = false;
                for (index = 0; index < tileSet.counts.size();
                     index++) {
                    TileCount tileNode = tileSet.getEntry(index);
                    // A count equal to expectedCounts passes. A count one higher is allowed once,
                    // and a second such entry or any other difference returns 0. With 14 tiles in
                    // nine entries against a base of 13, exactly one entry is one over. Example:
                    // 1112345678999 plus a 5 puts 2 at index 4 (rank 5), which sets extraTile.
                    if (tileNode.count != expectedCounts[index]) {
                        if ((index > expectedCounts.length - 1) ||
                                extraTile ||
                                (tileNode.count !=
                                        expectedCounts[index] + 1)) {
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
                disableFan("清一色");
                fans.addElement(new ResultInfo("九莲宝灯", 88));
                score = 88;
                return score;
            }
        }
        return score;
    }

    /**
     * 圈风刻 (2) needs exactly one kind-2 meld whose tile equals roundWind, which calculateScore
     * takes from currentWind(). A four-tile wind group does not count. 大四喜 disables this fan.
     */
    private int checkRoundWindTriplet(Vector tiles, Vector fans, int roundWind) {
        int score = 0;
        if (isFanEnabled("圈风刻")) {
            int count = 0;
            for (int i = 1; i < tiles.size(); i++) {
                PlayerState group = (PlayerState) tiles.elementAt(i);
                if ((group.kind == 2) &&
                        (group.tile == roundWind)) {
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

    /**
     * 幺九刻 adds one point per qualifying non-run meld, four-tile groups included, each with its own
     * ResultInfo, so two terminal triplets give 2. hasThreeWinds comes from running
     * checkThreeWindTriplets on a scratch vector. 混幺九 disables this fan.
     */
    private int checkTerminalTriplets(Vector tiles, Vector fans, int roundWind,
                                      int seatWind) {
        int score = 0;
        if (isFanEnabled("幺九刻")) {
            // If 三风刻 was disabled earlier, for example by 小四喜 or 大四喜, checkThreeWindTriplets
            // returns 0, hasThreeWinds is false, and spare wind melds can count below.
            boolean hasThreeWinds =
                    (checkThreeWindTriplets(tiles, new Vector()) != 0);
            for (int i = 1; i < tiles.size(); i++) {
                PlayerState group = (PlayerState) tiles.elementAt(i);
                // A meld scores here if it is a terminal, or a wind that matches neither roundWind nor
                // seatWind when no three-wind fan applies. Each such meld adds one 幺九刻.
                if (group.kind != 1) {
                    if (isTerminalTile(group.tile)) {
                        fans.addElement(new ResultInfo("幺九刻", 1));
                        score++;
                    } else if (!hasThreeWinds &&
                            isWindTile(group.tile) &&
                            (group.tile !=
                                    roundWind) &&
                            (group.tile !=
                                    seatWind)) {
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
     * Sorts the first length entries ascending in place; a null array is left alone.
     */
    private static void bubbleSort(int[] arr, int length) {

        if ((arr == null)) {
            return;
        }

        // Each outer pass moves the largest remaining value to position length - 1 - i. With
        // length 4 that is three passes and at most six comparisons.
        for (int i = 0; i < length - 1; i++) {
            for (int j = 0; j < length - 1 - i; j++) {
                if (arr[j] > arr[j + 1]) {
                    int temp = arr[j];
                    arr[j] = arr[j + 1];
                    arr[j + 1] = temp;
                }
            }
        }
    }

    /**
     * Picks the groups of one suit and one kind, then returns every choice of three from them.
     * Exactly three matches give one trio, exactly four give four trios that each leave one out,
     * and any other count gives an empty vector. Example: runs topped 3, 3, 3, 6 in one suit give
     * {3,3,6} three times and {3,3,3} once, and the last lets 一色三同顺 find three equal runs.
     */
    private static Vector collectTrios(Vector tiles, int category,
                                          int kind) {
        Vector matching = new Vector();
        for (int i = 0; i < tiles.size(); i++) {

            PlayerState group = (PlayerState) tiles.elementAt(
                    i);

            if ((TileUtil.suit(group.tile) == category) &&
                    (group.kind == kind)) {

                matching.addElement(group);

            }

        }
        Vector triples = new Vector();
        if (matching.size() == 3) {

            triples.addElement(matching);

        }
        if (matching.size() == 4) {

            Vector triple = new Vector();
            triple.addElement(matching.elementAt(1));
            triple.addElement(matching.elementAt(2));
            triple.addElement(matching.elementAt(3));
            triples.addElement(triple);

            triple = new Vector();
            triple.addElement(matching.elementAt(0));
            triple.addElement(matching.elementAt(2));
            triple.addElement(matching.elementAt(3));
            triples.addElement(triple);

            triple = new Vector();
            triple.addElement(matching.elementAt(0));
            triple.addElement(matching.elementAt(1));
            triple.addElement(matching.elementAt(3));
            triples.addElement(triple);

            triple = new Vector();
            triple.addElement(matching.elementAt(0));
            triple.addElement(matching.elementAt(1));
            triple.addElement(matching.elementAt(2));
            triples.addElement(triple);

        }
        return triples;

    }

    /**
     * Clears the enabled flag of the first entry with that label; an unknown name changes nothing.
     * The flag stays off until calculateScore re-enables all flags.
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
     * Reads each group's tiles array rather than its tile field, so a run adds its three real
     * tiles instead of its top rank. The set is only added to, never cleared, so callers pass a
     * fresh or emptied TileSet.
     */
    private static void collectTiles(Vector tiles, TileSet set) {

        for (int i = 0; i < tiles.size(); i++) {

            PlayerState group = (PlayerState) tiles.elementAt(
                    i);

            switch (group.kind) {
                case 1:
                case 2: {

                    set.addTile(group.tiles[0]);
                    set.addTile(group.tiles[1]);
                    set
                            .addTile(group.tiles[2]);

                    break;

                }
                case 3:
                case 4:
                case 5: {

                    set.addTile(group.tiles[0]);
                    set.addTile(group.tiles[1]);
                    set
                            .addTile(group.tiles[2]);

                    set.addTile(group.tiles[3]);
                    break;

                }
                case 6: {

                    set.addTile(group.tiles[0]);
                    set.addTile(group.tiles[1]);
                    break;

                }
                default:

                    break;

            }

        }

    }

    // 是否为一或九的数牌
    private static boolean isTerminalTile(int tile) {
        // Honors are not included, so callers that also accept honors test isHonorTile separately.
        boolean terminal = false;
        int[] terminals = new int[]{TileUtil.CHARACTER_1, TileUtil.CHARACTER_9,
                TileUtil.BAMBOO_1, TileUtil.BAMBOO_9, TileUtil.DOT_1,
                TileUtil.DOT_9};
        for (int i = 0; i < terminals.length; i++) {
            if (tile == terminals[i]) {
                terminal = true;
                break;
            }
        }
        return terminal;
    }

    /**
     * Sorts the groups of one kind into the three numbered suits (3, 2 and 1) and returns no trio
     * if any suit is empty. The first trio takes the first group of each suit. A second trio swaps
     * in the second group of the first suit with more than one, checked in the order 3, 1, 2. With
     * four melds of the kind over three suits, exactly one suit has two, so both choices are
     * covered. A third group in one suit is never used.
     */
    private static Vector collectSuitTrios(Vector tiles, int kind) {
        Vector triples = new Vector();
        Vector bamboos = new Vector();
        Vector characters = new Vector();
        Vector dots = new Vector();
        for (int i = 0; i < tiles.size(); i++) {

            PlayerState group = (PlayerState) tiles.elementAt(
                    i);

            if (group.kind != kind) {

                continue;

            }
            int category = TileUtil.suit(group.tile);
            if (category == 3) {

                dots.addElement(group);

            }
            if (category == 2) {

                bamboos.addElement(group);

            }
            if (category == 1) {

                characters.addElement(group);

            }

        }
        if ((dots.size() == 0) ||
                (bamboos.size() == 0) ||
                (characters.size() == 0)) {
            return triples;
        }
        Vector tileSequence = new Vector();
        tileSequence.addElement(dots.elementAt(0));
        tileSequence.addElement(bamboos.elementAt(0));
        tileSequence.addElement(characters.elementAt(0));

        triples.addElement(tileSequence);

        tileSequence = new Vector();
        if (dots.size() > 1) {
            tileSequence.addElement(dots.elementAt(1));
            tileSequence.addElement(bamboos.elementAt(0));
            tileSequence.addElement(characters.elementAt(0));

            triples.addElement(tileSequence);

        } else if (characters.size() > 1) {
            tileSequence.addElement(dots.elementAt(0));
            tileSequence.addElement(bamboos.elementAt(0));
            tileSequence.addElement(characters.elementAt(1));

            triples.addElement(tileSequence);

        } else if (bamboos.size() > 1) {
            tileSequence.addElement(dots.elementAt(0));
            tileSequence.addElement(bamboos.elementAt(1));
            tileSequence.addElement(characters.elementAt(0));

            triples.addElement(tileSequence);

        }
        return triples;
    }

    private static boolean isDragonTile(int tile) {
        return (tile == TileUtil.DRAGON_RED) ||
                (tile == TileUtil.DRAGON_GREEN) ||
                (tile == TileUtil.DRAGON_WHITE);
    }

    /**
     * Returns the flag of the first entry with that label and false for a label missing from
     * fanTypes, so a check whose name is not in the table never scores.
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
     * Used by 老少副, 一色双龙会 and 三色双龙会 to find the lowest run of a suit; the suit test keeps honor
     * groups out.
     */
    private static boolean isRunOneToThree(PlayerState group) {
        return (group.kind == 1) &&
                (TileUtil.suit(group.tile) !=
                        4) && (TileUtil.rank(group
                .tile) == 3);
    }

    private static boolean isRunSevenToNine(PlayerState group) {
        return (group.kind == 1) &&
                (TileUtil.suit(group.tile) !=
                        4) && (TileUtil.rank(group
                .tile) == 9);
    }

    /**
     * Winds and dragons only, so flower tiles and numbered tiles are not honors here.
     */
    private static boolean isHonorTile(int tile) {
        return isWindTile(tile) || isDragonTile(tile);

    }

    /**
     * True when the three ranks are x, x+1 and x+2 in any order. max - min must be 2, and the sum
     * must equal three times the midpoint: 4, 5, 6 gives 15 = 5 * 3, while 4, 4, 6 has the same
     * spread but sums to 14 and fails. Suits are ignored, so the caller chooses the trio.
     */
    private static boolean hasConsecutiveRanks(Vector tiles) {
        PlayerState groupA = (PlayerState) tiles.elementAt(0);
        PlayerState groupB = (PlayerState) tiles.elementAt(1);
        PlayerState groupC = (PlayerState) tiles.elementAt(2);
        int numberA = TileUtil.rank(groupA.tile);
        int numberB = TileUtil.rank(groupB.tile);
        int numberC = TileUtil.rank(groupC.tile);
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
     * Compares ranks only, never suits. Same-suit callers use it for three identical runs, and the
     * three-suit caller uses it for one equal run in each suit.
     */
    private static boolean hasEqualRanks(Vector tiles) {
        PlayerState groupOne = (PlayerState) tiles.elementAt(0);
        PlayerState groupTwo = (PlayerState) tiles.elementAt(1);
        PlayerState groupThree = (PlayerState) tiles.elementAt(2);
        int numberOne = TileUtil.rank(groupOne.tile);
        int numberTwo = TileUtil.rank(groupTwo.tile);
        int numberThree = TileUtil.rank(groupThree.tile);
        if (numberOne != numberTwo) {
            return false;
        } else if (numberTwo != numberThree) {
            return false;
        } else {
            return true;
        }
    }

    private static boolean isWindTile(int tile) {
        boolean wind = false;
        int[] winds = new int[]{TileUtil.WIND_EAST, TileUtil.WIND_SOUTH,
                TileUtil.WIND_WEST, TileUtil.WIND_NORTH};

        for (int i = 0; i < winds.length; i++) {
            if (tile == winds[i]) {
                wind = true;
                break;
            }
        }
        return wind;
    }

    /**
     * Builds the tile code from suit and rank with TileUtil.tileOf and reports whether the set has
     * an entry for it. An entry taken to zero by removeTile is removed, so it reads as absent.
     */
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
     * Takes one copy away and drops the entry once its count reaches zero, which keeps findEntry
     * and the entry indexes in step with the tiles left. A tile not in the set is ignored.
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
     * 断幺 (2) flattens every tile with collectTiles, so the run 1-2-3 is caught through its 1 even
     * though its top is 3. Any terminal or honor stops the scan. 全带五, 全中 and 全双刻 disable this fan.
     */
    private int checkNoTerminals(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("断幺")) {
            TileSet tileSet = new TileSet();
            collectTiles(tiles, tileSet);
            boolean match = true;
            for (int i = 0; i < tileSet.counts.size(); i++) {
                TileCount tileNode = tileSet.getEntry(i);
                if (isTerminalTile(tileNode.tile) ||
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
     * 一般高 (1) needs two runs with the same top rank in the same suit. list keeps the runs seen so
     * far and the first match returns, so three or four identical runs still give one point here.
     * 一色三同顺, 一色四同顺 and 一色双龙会 disable this fan.
     */
    private int checkPureDoubleSequence(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("一般高")) {
            Vector list = new Vector();
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState group = (PlayerState) tiles.elementAt(i);
                if (group.kind == 1) {
                    for (int j = 0; j < list.size(); j++) {
                        PlayerState earlier =
                                (PlayerState) list.elementAt(j);
                        if ((TileUtil.rank(earlier.tile) ==
                                TileUtil.rank(group.tile)
                        ) &&
                                (TileUtil.suit(earlier.tile) ==
                                        TileUtil.suit(group.tile)
                                )) {
                            fans.addElement(new ResultInfo("一般高", 1));
                            score = 1;
                            return score;
                        }
                    }
                    list.addElement(group);
                }
            }
        }
        return score;
    }

    /**
     * 喜相逢 (1) works like 一般高, but the two equal-rank runs must be in different suits, for example
     * 2-3-4 in two suits. 三色三同顺, 一色三同顺, 一色四同顺, 一色双龙会 and 三色双龙会 disable it.
     */
    private int checkMixedSequence(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("喜相逢")) {
            Vector list = new Vector();
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState group = (PlayerState) tiles.elementAt(i);
                if (group.kind == 1) {
                    for (int j = 0; j < list.size(); j++) {
                        PlayerState earlier =
                                (PlayerState) list.elementAt(j);
                        if ((TileUtil.rank(earlier.tile) ==
                                TileUtil.rank(group.tile)
                        ) &&
                                (TileUtil.suit(earlier.tile) !=
                                        TileUtil.suit(group.tile)
                                )) {
                            fans.addElement(new ResultInfo("喜相逢", 1));
                            score = 1;
                            return score;
                        }
                    }
                    list.addElement(group);
                }
            }
        }
        return score;
    }

    /**
     * 连六 (1) marks each numbered tile present on a 3 by 9 board at suit - 1 and rank - 1, then
     * scans each suit for six present ranks in a row. 清龙 disables it.
     */
    private int checkConsecutiveSix(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("连六")) {
            TileSet tileSet = new TileSet();
            collectTiles(tiles, tileSet);
            boolean[][] tileBoard = new boolean[3][9];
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
                    // begin and end track the current streak and reset on a gap. end - begin
                    // reaching 5 means six ranks; for example, ranks 2 to 7 give begin 1 and end
                    // 6.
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
     * 老少副 (1) needs, within one numbered suit, a run topped 9 and a run topped 3. Suits are tried
     * from 1 to 3 and the first hit returns, so the fan counts at most once. 清龙, 一色双龙会 and 三色双龙会
     * disable it.
     */
    private int checkTerminalRuns(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("老少副")) {
            for (int category = 1; category <= 3; category++) {
                boolean hasHighRun = false;
                boolean hasLowRun = false;
                for (int i = 0; i < tiles.size(); i++) {
                    PlayerState group = (PlayerState) tiles.elementAt(i);
                    if ((group.kind == 1) &&
                            (TileUtil.suit(group.tile) ==
                                    category)) {
                        if (isRunSevenToNine(group)) {
                            hasHighRun = true;
                        }
                        if (isRunOneToThree(group)) {
                            hasLowRun = true;
                        }
                    }
                }
                if (hasHighRun && hasLowRun) {
                    fans.addElement(new ResultInfo("老少副", 1));
                    score = 1;
                    return score;
                }
            }
        }
        return score;
    }

    /**
     * 明杠 (1) gives one point if any group is kind 4 or 5, however many there are. 双明杠, 三杠 and 四杠
     * disable it.
     */
    private int checkExposedKong(Vector tiles, Vector fans) {
        int score = 0;

        if (isFanEnabled("明杠")) {
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState group = (PlayerState) tiles.elementAt(i);
                if ((group.kind == 4) || (group.kind == 5)) {
                    fans.addElement(new ResultInfo("明杠", 1));
                    score = 1;
                    return score;
                }
            }
        }
        return score;
    }

    /**
     * 缺一门 (1) needs exactly one of the three numbered suits to be absent. For example, suits 1 and
     * 2 with honors and no suit 3 scores, and two absent suits give 0. 推不倒 disables it.
     */
    private int checkMissingSuit(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("缺一门")) {
            boolean hasDots = false;
            boolean hasBamboo = false;
            boolean hasCharacters = false;
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState group = (PlayerState) tiles.elementAt(i);
                if (TileUtil.suit(group.tile) ==
                        3) {
                    hasDots = true;
                }
                if (TileUtil.suit(group.tile) ==
                        2) {
                    hasBamboo = true;
                }
                if (TileUtil.suit(group.tile) ==
                        1) {
                    hasCharacters = true;
                }
            }
            int count = 0;
            if (!hasBamboo) {
                count++;
            }
            if (!hasCharacters) {
                count++;
            }
            if (!hasDots) {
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

    /**
     * 无字 (1) needs no group whose tile is a wind or dragon. 全带五, 大于五, 小于五, 清幺九, 一色双龙会, 清一色, 全大,
     * 全中, 全小 and 三色双龙会 each disable it when they score earlier.
     */
    private int checkNoHonors(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("无字")) {
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState group = (PlayerState) tiles.elementAt(i);
                if (isHonorTile(group.tile)) {
                    return score;
                }
            }
            fans.addElement(new ResultInfo("无字", 1));
            score = 1;
        }
        return score;
    }

    /**
     * Scores the hand of player plus tile and returns the best total, with fans receiving
     * the winning list. The special fourteen-tile forms are tried first, then every grouping. A
     * tile of -1 means no extra tile; the last hand tile then stands in as the winning tile for
     * the wait and last-tile checks. Both output vectors are cleared on entry, so a caller cannot
     * accumulate into them.
     */
    private int calculateScore(int player, int tile, Vector fans,
                               Vector newFans) {
        // seatHand is read tile by tile into tileValues, while melds is kept aside and handed to
        // appendCombos for the groupings.
        TileList tiles = state.seats[player].seatHand;
        Vector melds = state.seats[player].melds;
        fans.removeAllElements();
        newFans.removeAllElements();
        TileSet tileValues = new TileSet();
        for (int i = 0; i < tiles.size(); i++) {
            tileValues.addTile(tiles.getTile(i));
        }
        tileValues.addTile(tile);
        // The replacement happens after tile has gone into tileValues, so it only changes which
        // tile checkNineGates, the wait checks and checkLastTileWin look at.
        if (tile == -1) {
            tile = tiles.getLastTile();
        }
        // fanTypes is a field shared by every call, so marks left by an earlier call are cleared
        // before the special forms run.
        for (int i = 0; i < fanTypes.length; i++) {
            fanTypes[i].enabled = true;
        }
        Vector bestFans = new Vector();
        Vector currentFans = new Vector();
        int best = 0;
        Vector swap;
        // The special forms are tried only when the hand itself holds at least 13 tiles and the
        // collected set holds exactly 14. A player with melds laid down never reaches them.
        if (tiles.size() >= 13) {
            if (tileValues.count() != 14) {
                best = 0;
            } else {
                // The special checks run in this order so that a larger form can disable a smaller
                // one before that one is tried: 连七对 turns off 七对, and 七星不靠 turns off 全不靠. Their
                // points are summed into best and their fans into bestFans. checkNineGates gets
                // tile so variant 4 can test the winning tile.
                best =
                        checkNineGates(tileValues, bestFans, tile) +
                                best +
                                checkSevenConsecutivePairs(tileValues, bestFans) +
                                checkThirteenOrphans(tileValues, bestFans) +
                                checkSevenPairs(tileValues, bestFans) +
                                checkSevenStarsNoBorder(tileValues, bestFans) +
                                checkAllNoBorder(tileValues, bestFans) +
                                checkCombinationDragon(tileValues, bestFans);
            }
            // When no special form scored, the two lists swap so bestFans starts as the empty
            // list. Either way currentFans is emptied before the groupings are scored.
            if (best <= 0) {
                best = 0;
                swap = bestFans;
                bestFans = currentFans;
                currentFans = swap;
            }
            currentFans.removeAllElements();
        } else {
            // A hand with fewer than 13 tiles skips the special forms. The swap leaves the same
            // starting state as the case where none scored.
            best = 0;
            swap = bestFans;
            bestFans = currentFans;
            currentFans = swap;
        }
        Vector comboList = new Vector();
        // buildDecompositions fills comboList from tileValues, markCombosWithTile is given the
        // winning tile, and appendCombos gets the laid-down melds. If comboList ends up empty, the
        // loop never runs and best stays at the special-form total.
        buildDecompositions(tileValues, comboList);
        markCombosWithTile(tile, comboList);
        appendCombos(comboList, melds);
        for (int i = 0; i < comboList.size(); i++) {
            // score restarts at 0 for each grouping, and currentFans is empty here because the
            // previous grouping's losing list was cleared before reuse.
            int score = 0;
            Vector comboSet = (Vector) comboList.elementAt(i);
            // Each grouping starts with every fan enabled again, so marks left by the special
            // forms or by an earlier grouping do not carry over.
            for (int k = 0; k < fanTypes.length; k++) {
                fanTypes[k].enabled = true;
            }
            // The checks run in roughly falling order of value, from 88 down to 1, so a larger fan
            // can disable the smaller ones before they are reached. Moving a call changes which
            // fans combine.
            score = checkBigFourWinds(comboSet, currentFans) + score;

            score = checkBigThreeDragons(comboSet, currentFans) + score;

            score = checkAllGreen(comboSet, currentFans) + score;

            score = checkFourKongs(comboSet, currentFans) + score;

            score = checkAllTerminals(comboSet, currentFans) + score;

            score = checkSmallFourWinds(comboSet, currentFans) + score;

            score = checkSmallThreeDragons(comboSet, currentFans) + score;

            score = checkAllHonors(comboSet, currentFans) + score;

            score = checkFourConcealedTriplets(comboSet, currentFans) + score;

            score = checkOneColorTwinDragons(comboSet, currentFans) + score;

            score = checkOneColorFourSequences(comboSet, currentFans) + score;

            score = checkOneColorFourHeights(comboSet, currentFans) + score;

            score = checkOneColorFourSteps(comboSet, currentFans) + score;

            score = checkThreeKongs(comboSet, currentFans) + score;

            score = checkMixedTerminals(comboSet, currentFans) + score;

            score = checkAllDoubleTriplets(comboSet, currentFans) + score;

            score = checkFullFlush(comboSet, currentFans) + score;

            score = checkOneColorThreeSequences(comboSet, currentFans) + score;

            score = checkOneColorThreeHeights(comboSet, currentFans) + score;

            score = checkAllBig(comboSet, currentFans) + score;

            score = checkAllMiddle(comboSet, currentFans) + score;

            score = checkAllSmall(comboSet, currentFans) + score;

            score = checkPureDragon(comboSet, currentFans) + score;

            score = checkThreeColorTwinDragons(comboSet, currentFans) + score;

            score = checkOneColorThreeSteps(comboSet, currentFans) + score;

            score = checkAllWithFive(comboSet, currentFans) + score;

            score = checkTripleTriplet(comboSet, currentFans) + score;

            score = checkThreeConcealedTriplets(comboSet, currentFans) + score;

            score = checkBigGreaterThanFive(comboSet, currentFans) + score;

            score = checkSmallLessThanFive(comboSet, currentFans) + score;

            score = checkThreeWindTriplets(comboSet, currentFans) + score;

            score = checkFlowerDragon(comboSet, currentFans) + score;

            score = checkUnbeatable(comboSet, currentFans) + score;

            score = checkThreeColorThreeSequences(comboSet, currentFans) + score;

            score = checkThreeColorThreeHeights(comboSet, currentFans) + score;

            // 妙手回春 and 杠上开花 depend only on getWinType, not on the grouping, so every grouping gets
            // them alike. Both turn off 自摸 so it is not added at the end for the same win.
            if (isFanEnabled("妙手回春") && (getWinType() == 5)) {
                disableFan("自摸");
                currentFans.addElement(new ResultInfo("妙手回春", 8));
                score += 8;
            }

            // 捞月 is win type 4 and, unlike 妙手回春, turns off no other fan.
            if (isFanEnabled("捞月") && (getWinType() == 4)) {
                currentFans.addElement(new ResultInfo("捞月", 8));
                score += 8;
            }

            if (isFanEnabled("杠上开花") && (getWinType() == 6)) {
                disableFan("自摸");
                currentFans.addElement(new ResultInfo("杠上开花", 8));
                score += 8;
            }

            // 抢杠和 turns off 和绝张. checkLastTileWin also returns 0 for win type 3 on its own,
            // without consulting the flag.
            if (isFanEnabled("抢杠和") && (getWinType() == 3)) {
                disableFan("和绝张");
                currentFans.addElement(new ResultInfo("抢杠和", 8));
                score += 8;
            }

            score = checkAllTriplets(comboSet, currentFans) + score;

            score = checkHalfFlush(comboSet, currentFans) + score;

            score = checkThreeColorThreeSteps(comboSet, currentFans) + score;

            score = checkFiveSuits(comboSet, currentFans) + score;

            score = checkAllMeldsFromOthers(comboSet, currentFans) + score;

            score = checkTwoConcealedKongs(comboSet, currentFans) + score;

            score = checkTwoDragonTriplets(comboSet, currentFans) + score;

            score = checkFullyTerminal(comboSet, currentFans) + score;

            score = checkSelfDrawnNoMelds(comboSet, currentFans) + score;

            score = checkTwoExposedKongs(comboSet, currentFans) + score;

            // checkLastTileWin ignores the grouping and looks only at the seats' discards and
            // melds, so every grouping gets the same result from it.
            score = checkLastTileWin(currentFans, tile) + score;

            score = checkDragonTriplet(comboSet, currentFans) + score;

            // 圈风刻 compares against currentWind() and 门风刻 against windOfRound(player).
            // checkTerminalTriplets later gets the same two values so it can leave those winds
            // out.
            score = checkRoundWindTriplet(comboSet, currentFans,
                    currentWind()) + score;

            score =
                    checkSeatWind(comboSet, currentFans, windOfRound(player)) +
                            score;

            // This needs a player with no melds laid down. 四暗刻 and 不求人 disable it when they score
            // earlier.
            Vector seatMelds = state.seats[player].melds;
            if (isFanEnabled("门前清") && (seatMelds.size() <= 0)) {
                currentFans.addElement(new ResultInfo("门前清", 2));
                score += 2;
            }

            score = checkPingHu(comboSet, currentFans) + score;

            score = checkFourOfKind(comboSet, currentFans) + score;

            score = checkTwoSameTriplets(comboSet, currentFans) + score;

            score = checkTwoConcealedTriplets(comboSet, currentFans) + score;

            score = checkConcealedKong(comboSet, currentFans) + score;

            score = checkNoTerminals(comboSet, currentFans) + score;

            score = checkPureDoubleSequence(comboSet, currentFans) + score;

            score = checkMixedSequence(comboSet, currentFans) + score;

            score = checkConsecutiveSix(comboSet, currentFans) + score;

            score = checkTerminalRuns(comboSet, currentFans) + score;

            score = checkTerminalTriplets(comboSet, currentFans, currentWind(),
                    windOfRound(player)) + score;

            score = checkExposedKong(comboSet, currentFans) + score;

            score = checkMissingSuit(comboSet, currentFans) + score;

            score = checkNoHonors(comboSet, currentFans) + score;

            // Both wait checks return 0 when tile is -1 and read the holdsWinningTile flags of the
            // groups.
            score = checkEdgeWait(comboSet, currentFans, tile) + score;

            score = checkClosedWait(comboSet, currentFans, tile) + score;

            // The pair carrying the holdsWinningTile flag is what earns this. 全求人, 七对, 十三幺, 七星不靠, 全不靠 and 连七对
            // disable it.
            if (isFanEnabled("单钓将") &&
                    ((PlayerState) comboSet.elementAt(0)).holdsWinningTile) {
                currentFans.addElement(new ResultInfo("单钓将", 1));
                score++;
            }

            // 自摸 is win type 2. 不求人, 妙手回春 and 杠上开花 turn it off when they score earlier.
            if (isFanEnabled("自摸") && (getWinType() == 2)) {
                currentFans.addElement(new ResultInfo("自摸", 1));
                score++;
            }

            // 无番和 (8) applies only when nothing else in this grouping scored, so no grouping
            // finishes with 0.
            if (isFanEnabled("无番和") && (score == 0)) {
                currentFans.addElement(new ResultInfo("无番和", 8));
                score += 8;
            }
            // 保留得分最高的一组番种，另一组清空后留作下次计算
            Vector kept;
            // Ties keep the earlier grouping, since only a strictly higher score replaces
            // bestFans. The losing list is cleared and reused as the next currentFans, so only two
            // vectors are ever in use. Example: scores 9, 12, 12 leave the second grouping's fans
            // and a best of 12.
            if (score > best) {
                kept = currentFans;
            } else {
                kept = bestFans;
                bestFans = currentFans;
                score = best;
            }
            bestFans.removeAllElements();
            best = score;
            currentFans = bestFans;
            bestFans = kept;
        }
        // The winning ResultInfo references are added to the caller's fans vector, and bestFans is
        // then cleared; the caller's vector keeps its own references.
        comboList.removeAllElements();
        for (int i = 0; i < bestFans.size(); i++) {
            fans.addElement(bestFans.elementAt(i));
        }
        bestFans.removeAllElements();
        return best;
    }

    /**
     * 全不靠 (12) works on the flat TileSet: every entry must appear once, and numbered neighbours in
     * the same suit must differ by 3 or 6 in rank. The differences are negative because entries
     * run from high to low. Example: 7, 4, 1 of one suit give -3 and -3 and pass, while 5 after 7
     * gives -2 and fails. It disables 五门齐, 不求人 and 单钓将, and 七星不靠 disables it first when that fan
     * scores.
     */
    private int checkAllNoBorder(TileSet tileSet, Vector fans) {
        if (isFanEnabled("全不靠")) {
            boolean match = true;
            // The loop starts at 1 and tests both entry i and entry i - 1. With the caller's
            // 14-tile condition and counts of 1, there are 14 entries to walk.
            for (int i = 1; i < tileSet.counts.size(); i++) {
                if (tileSet.getEntry(
                        i).count > 1 || tileSet.getEntry(i - 1).count > 1) {

                    match = false;

                    break;

                }

                int tile = tileSet.getEntry(
                        i).tile;

                int category = TileUtil.suit(tile);

                int value = TileUtil.rank(tile);

                // Honors are checked only for count. A numbered tile that follows an honor has a
                // different suit, so the pair is not compared.
                if (category != 4) {

                    int previous = tileSet.getEntry(
                            i - 1).tile;

                    int previousSuit = TileUtil.suit(previous);

                    int previousRank = TileUtil.rank(previous);

                    if ((category == previousSuit) &&
                            ((value - previousRank) != -3) &&
                            ((value - previousRank) != -6)) {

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
     * that completes a flagged run topped 9 (7-8-9). winTile + 2 is taken as two ranks up in the same
     * suit, which needs consecutive codes within a suit.
     */
    private int checkEdgeWait(Vector tiles, Vector fans, int winTile) {
        int score = 0;
        if ((winTile != -1) && isFanEnabled("边张")) {
            int rank = TileUtil.rank(winTile);
            if ((TileUtil.suit(winTile) != 4) &&
                    ((rank == 3) || (rank == 7))) {
                // For a 3, the flagged run must be the one topped by winTile itself (1-2-3), and a
                // 43245 run topped at winTile + 2 (3-4-5) cancels it. Example: a win on 3 with
                // 1-2-3 flagged and no such 3-4-5 scores 1.
                if (rank == 3) {
                    for (int j = 0; j < tiles.size();
                         j++) {
                        PlayerState group =
                                (PlayerState) tiles.elementAt(
                                        j);
                        if (group.holdsWinningTile &&
                                (group.kind ==
                                        1) &&
                                (group.tile ==
                                        winTile)) {
                            boolean match = false;
                            for (int k = 0;
                                 k < tiles.size(); k++) {
                                group =
                                        (PlayerState) tiles.elementAt(
                                                k);
                                if ((group.fromSeat ==
                                        43245) &&
                                        (group.kind ==
                                                1) &&
                                        (group.tile ==
                                                winTile + 2)) {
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
                // For a 7, the flagged run is the one topped at winTile + 2 (7-8-9), and a 43245
                // run topped at winTile itself (5-6-7) cancels it.
                if (rank == 7) {
                    for (int k = 0; k < tiles.size();
                         k++) {
                        PlayerState group =
                                (PlayerState) tiles.elementAt(
                                        k);
                        if (group.holdsWinningTile &&
                                (group.kind ==
                                        1) &&
                                (group.tile ==
                                        winTile + 2)) {
                            boolean match = false;
                            for (int j = 0;
                                 j < tiles.size(); j++) {
                                group =
                                        (PlayerState) tiles.elementAt(
                                                j);
                                if ((group.fromSeat ==
                                        43245) &&
                                        (group.kind ==
                                                1) &&
                                        (group.tile ==
                                                winTile)) {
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
     * The flagged run must have the winning tile in its middle, with its top at winTile + 1. A 43245
     * run topped at winTile + 2 or at winTile, which the tile could also end, cancels it.
     */
    private int checkClosedWait(Vector tiles, Vector fans, int winTile) {
        int score = 0;
        if ((winTile != -1) && isFanEnabled("坎张")) {
            int rank = TileUtil.rank(winTile);
            if ((TileUtil.suit(winTile) != 4) &&
                    ((rank != 1) || (rank != 9))) {
                // Example: on a winning 5, the flagged run must be topped 6 (4-5-6), and a 43245
                // run topped 7 (5-6-7) or topped 5 (3-4-5) sets match to false. The inner loop
                // does not stop early; it only clears match.
                for (int j = 0; j < tiles.size(); j++) {
                    PlayerState group = (PlayerState) tiles.elementAt(j);
                    if (group.holdsWinningTile && (group.kind == 1) &&
                            (group.tile == winTile + 1)) {
                        boolean match = true;
                        for (int k = 0; k < tiles.size(); k++) {
                            PlayerState other =
                                    (PlayerState) tiles.elementAt(k);
                            if ((other.fromSeat == 43245) &&
                                    (other.kind == 1) &&
                                    ((other.tile == winTile + 2) ||
                                            (other.tile == winTile))) {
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
     * 连七对 (88) first asks checkSevenPairs, with a scratch vector, whether the set is seven pairs.
     * It then needs exactly seven distinct tiles of one numbered suit, with the first entry's code
     * six above the last. When codes within a suit are consecutive, that means seven consecutive
     * tiles, such as ranks 8 down to 2. It disables 七对, which calculateScore checks after it, so
     * only one of the two is paid.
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
                    for (int index = 1; index < tileSet.counts.size();
                         index++) {
                        if (category !=
                                TileUtil.suit(tileSet.getEntry(
                                        index).tile)) {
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
     * 十三幺 (88): every entry must be a terminal or an honor, no entry may exceed 2, and exactly one
     * entry must be at 2. The caller only gets here with 14 tiles, which means one pair and twelve
     * singles, thirteen distinct tiles. There are exactly thirteen terminal and honor tiles (six
     * terminals, four winds, three dragons), so all of them are present.
     */
    private int checkThirteenOrphans(TileSet tileSet, Vector fans) {
        int score = 0;
        if (isFanEnabled("十三幺")) {
            for (int i = 0; i < tileSet.counts.size(); i++) {
                int tile = tileSet.getEntry(i).tile;
                if (!isTerminalTile(tile) && !isHonorTile(tile)) {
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
     * 七星不靠 (24) needs all fourteen tiles distinct and exactly seven of them honors. Those are the
     * only seven honor tiles, so every wind and dragon appears once. The seven numbered tiles must
     * then keep the 全不靠 spacing, with neighbours in one suit differing by 3 or 6. It disables 全不靠,
     * which is checked right after it.
     */
    private int checkSevenStarsNoBorder(TileSet tileSet, Vector fans) {
        int score = 0;
        if (isFanEnabled("七星不靠")) {
            int count = 0;
            for (int index = 0; index < tileSet.counts.size(); index++) {
                if (tileSet.getEntry(
                        index).count != 1) {

                    return 0;

                }

                if (isHonorTile(tileSet.getEntry(
                        index).tile)) {

                    count++;

                }

            }
            if (count == 7) {
                for (int index = 1; index < tileSet.counts.size();
                     index++) {
                    int tile = tileSet.getEntry(index).tile;
                    int category = TileUtil.suit(tile);
                    int value = TileUtil.rank(tile);
                    if (category != 4) {
                        int previous = tileSet.getEntry(
                                index - 1).tile;

                        int previousSuit = TileUtil.suit(previous);

                        int previousRank = TileUtil.rank(previous);

                        if ((category == previousSuit) &&
                                ((value - previousRank) != -3) &&
                                ((value - previousRank) != -6)) {

                            return 0;

                        }

                    }

                }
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
     * 四杠 (88) needs every meld from index 1 on to be kind 3, 4 or 5. It disables every smaller
     * kong fan and 碰碰和, all checked later.
     */
    private int checkFourKongs(Vector tiles, Vector fans) {
        if (isFanEnabled("四杠")) {
            for (int i = 1; i < tiles.size(); i++) {
                PlayerState group = (PlayerState) tiles.elementAt(i);
                if ((group.kind != 3) && (group.kind != 4) &&
                        (group.kind != 5)) {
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
        // Read as nested tests: lastActionType 8 gives 3. Otherwise, lastEventType 10 gives 4 with
        // an empty deck and 1 with tiles left. Otherwise, lastActionType 3, 4 or 5 gives 6, and
        // anything else gives 5 on an empty deck and 2 when tiles are left.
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
        // Returns 0 for win type 3 without looking at any tiles. Unlike most checks, it does not
        // consult an enabled flag.
        if (getWinType() != 3) {
            TileSet tileSet = new TileSet();
            int visible = 0;
            for (int i = 0; i <= 3; i++) {
                // countTile counts the tile in each discard pile, and melds go through
                // collectTiles, so a four-tile group adds four copies. Example: one copy in a
                // discard pile and a triplet of it in another seat's melds give visible 4, which
                // scores only in variant 4.
                visible += state.seats[i].discardPile
                        .countTile(tile);
                // Cleared on each pass so each player's melds are counted exactly once.
                tileSet.counts.removeAllElements();
                tileSet.extra.removeAllElements();
                collectTiles(state.seats[i].melds, tileSet);
                TileCount tileNode = tileSet.findEntry(tile);
                if (tileNode != null) {
                    visible += tileNode.count;
                }
            }
            if (getVariant() == 4) {
                if (visible == 4) {
                    fans.addElement(new ResultInfo("和绝张", 4));
                    return 4;
                }
            } else if (visible == 3) {
                fans.addElement(new ResultInfo("和绝张", 4));
                return 4;
            }
            return 0;
        }
        return 0;
    }

    /**
     * 大四喜 (88) needs every meld from index 1 on to be a wind, of any kind. It disables 圈风刻, 门风刻,
     * 三风刻 and 碰碰和, all checked later. 小四喜 needs exactly three wind melds, so it cannot add on top.
     */
    private int checkBigFourWinds(Vector tiles, Vector fans) {
        if (isFanEnabled("大四喜")) {
            for (int i = 1; i < tiles.size(); i++) {
                if (!isWindTile(
                        ((PlayerState) tiles.elementAt(
                                i)).tile)) {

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

    /**
     * 门风刻 (2) needs exactly one kind-2 meld whose tile is seatWind; calculateScore passes
     * windOfRound(player) here. 大四喜 disables it.
     */
    private int checkSeatWind(Vector tiles, Vector fans, int seatWind) {
        int score = 0;

        if (isFanEnabled("门风刻")) {
            int count = 0;
            for (int i = 1; i < tiles.size(); i++) {
                PlayerState group = (PlayerState) tiles.elementAt(
                        i);
                if ((group.kind == 2) &&
                        (group.tile == seatWind)) {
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
        // Names are built once so that the results table and the fan lines below both use the
        // same, possibly shortened, text.
        String[] playerNames = {"", "", "", ""};
        for (int i = 0; i < playerNames.length; i++) {
            // Mode 5 shows generic labels numbered 0 to 3 instead of names from GameBridge.
            if (DataCodec.getInstance()
                    .handler.getMode() == 5) {
                playerNames[i] = "玩家" + i;
            } else {
                playerNames[i] = GameBridge.getPlayerName(i);
                int width = c.measureTextWidth(playerNames[i]);
                // A name wider than 150 loses one character at a time, measured again after each
                // cut, until it fits in 130, and then gets "..." appended. The 20 spared leave
                // room for the dots.
                if (width > 150) {
                    for (;
                         (width > 130);
                         width = c.measureTextWidth(playerNames[i])) {
                        playerNames[i] = playerNames[i].substring(0,
                                playerNames[i].length() - 1);
                    }
                    playerNames[i] = playerNames[i] + "...";
                }
            }
        }
        // The three column headings sit at x0, at a quarter and at three quarters of scoreBitmap's
        // width from it. The four rows below use the same x positions and step down by lineHeight.
        BoardImages.drawScore(c, TableRenderer.tableCenterX, TableRenderer.discardTopY);
        int x0 = TableRenderer.tableCenterX + 20;
        int y0 = TableRenderer.discardTopY + 105;
        int lineHeight = c.measureChineseCharWidth() + 2;
        GameBridge.drawText(c, "胜负", x0, y0 - 4, headingColor);
        GameBridge.drawText(c, "玩家", x0 + BoardImages.scoreBitmap.getWidth() / 4, y0 - 4,
                headingColor);
        GameBridge.drawText(c, "金币", BoardImages.scoreBitmap.getWidth() / 4 * 3 + x0, y0 - 4,
                headingColor);
        y0 = y0 + lineHeight + 2;
        for (int i = 0; i < 4; i++) {
            // The amount column reads by absoluteSeat, the index from TableUtil.unmapSeat, while names,
            // the marks and fans use player index i.
            int absoluteSeat = TableUtil.unmapSeat(i);
            String mark = "";
            // outcome 1 shows 胡 and -1 shows 放炮, and the dealer gets [庄] appended to either mark
            // or to an empty one.
            if (state.seats[i].outcome == 1) {
                mark = "胡";
            } else if (state.seats[i].outcome ==
                    -1) {
                mark = "放炮";
            }
            if (i == state.dealerSeat) {
                mark = mark + "[庄]";
            }
            if (!mark.equals("")) {
                GameBridge.drawText(c, mark, x0, y0 - 2,
                        textColor);
            }
            GameBridge.drawText(c, playerNames[i], x0 + BoardImages.scoreBitmap.getWidth() / 4,
                    y0 + 2, textColor);
            // Mode 1 shows coinAmounts as a decimal string; other modes show scoresA multiplied by
            // scoreRate.
            if (DataCodec.getInstance()
                    .handler.getMode() == 1) {
                String s = String.valueOf(DataCodec.toDecimalString(
                        state.coinAmounts[
                                absoluteSeat], true));
                GameBridge.drawText(c, s,
                        BoardImages.scoreBitmap.getWidth() / 4 * 3 + x0, y0 + 2,
                        textColor);
            } else {
                String s = String.valueOf(state.scoresA[
                        absoluteSeat] *
                        GameMIDletBase.scoreRate);
                GameBridge.drawText(c, s,
                        BoardImages.scoreBitmap.getWidth() / 4 * 3 + x0, y0 + 2,
                        textColor);
            }
            y0 = y0 + lineHeight;
        }
        // Below the table, each seat with outcome 1 gets a block listing its history messages
        // separated by 、, with no separator after the last one.
        y0 = TableRenderer.discardTopY + 290;
        for (int i = 0; i < 4; i++) {
            if (state.seats[i].outcome != 1) {
                continue;
            }
            x0 = TableRenderer.tableCenterX + 20;
            String label = playerNames[i] + ":";
            GameBridge.drawText(c, label, x0, y0, headingColor);
            int labelWidth = c.measureTextWidth(label);
            int x1 = x0 + labelWidth;
            Vector history = state.seats[i].history;
            for (int j = 0; j < history.size(); j++) {
                ResultInfo fan = (ResultInfo) history.elementAt(
                        j);
                String fanStr;
                if (j == history.size() - 1) {
                    fanStr = fan.message;
                } else {
                    fanStr = fan.message + "、";
                }
                // fanStr can only be empty for a last entry with an empty message, since every
                // other entry carries the separator.
                if (fanStr.equals("")) {
                    continue;
                }
                int fanWidth = c.measureTextWidth(fanStr);
                // A fan that would pass 20 short of the board's right edge wraps to a new line
                // starting at tableCenterX + 57.
                if ((x1 + fanWidth) >
                        (TableRenderer.tableCenterX + BoardImages.scoreBitmap.getWidth()) - 20) {
                    x1 = TableRenderer.tableCenterX + 57;
                    y0 += lineHeight;
                }
                GameBridge.drawText(c, fanStr, x1, y0 + 2,
                        textColor);
                x1 += fanWidth;
            }
            y0 += lineHeight;
        }
        // The corner tile is lastClaimTile when lastEventType is 10 and lastDiscardTile when
        // lastActionType is 8. If both hold, the second is drawn on top at the same spot.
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
     * 七对 (24) needs every count to be even and counts pairs as count / 2, so four of a tile count
     * as two pairs. Example: five pairs plus a tile held four times give 5 + 2 = 7 and score. Any
     * odd count returns 0. It disables 不求人 and 单钓将.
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

    /**
     * 大三元 (88) needs three melds whose tile is a dragon, of any kind, and it disables 箭刻. 双箭刻
     * needs exactly two, so it does not add on top.
     */
    private int checkBigThreeDragons(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("大三元")) {
            int count = 0;
            for (int i = 1; i < tiles.size(); i++) {
                if (isDragonTile(
                        ((PlayerState) tiles.elementAt(
                                i)).tile)) {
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
     * 绿一色 (88): every non-run group's tile must be in greens, and the only run allowed is the one
     * topped BAMBOO_4, which under the top-rank reading is ranks 2-3-4 of that suit. It disables
     * 混一色, which a green dragon group with bamboo would otherwise also earn.
     */
    private int checkAllGreen(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("绿一色")) {
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState group = (PlayerState) tiles.elementAt(
                        i);
                if (group.kind != 1) {
                    int tile = group.tile;
                    int[] greens = new int[]{TileUtil.BAMBOO_2,
                            TileUtil.BAMBOO_3, TileUtil.BAMBOO_4, TileUtil.BAMBOO_6,
                            TileUtil.BAMBOO_8, TileUtil.DRAGON_GREEN};
                    boolean green = false;
                    for (int index = 0;
                         index < greens.length; index++) {
                        if (tile == greens[index]) {
                            green = true;
                            break;
                        }
                    }
                    if (!green) {
                        return 0;
                    }
                } else if (group.tile !=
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
     * 清幺九 (64) needs every group, the pair included, to be a non-run of a terminal tile, so honors
     * fail here. Among the fans it disables is 混幺九, which a hand of terminals only would otherwise
     * also match.
     */
    private int checkAllTerminals(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("清幺九")) {
            for (int index = 0; index < tiles.size(); index++) {

                PlayerState group = (PlayerState) tiles.elementAt(
                        index);

                if (!isTerminalTile(group.tile) ||
                        (group.kind == 1)) {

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
     * 组合龙 (12) tries every way of giving ranks 1-4-7, 2-5-8 and 3-6-9 to three different suits.
     * For a fit, those nine tiles are removed from a copy, and the five left must be a pair plus a
     * triplet or a run. Example: the nine plus two east winds and three 6s leave E×2 and 6×3.
     * Trying the pair on 6 leaves mixed tiles and fails, but trying it on east leaves 6, 6, 6,
     * which passes.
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
                                            // The pair is removed by lowering the count in place.
                                            // It is restored by the += 2 below when the rest
                                            // fails, so the next candidate sees the original
                                            // counts.
                                            pair.count -= 2;
                                            int[] meld = {-1, -1, -1};
                                            int filled = 0;
                                            boolean tooMany = false;
                                            // Entries whose count fell to zero stay in the list
                                            // and add nothing. tooMany stops the scan once a
                                            // fourth tile appears, so only a remainder of exactly
                                            // three reaches the meld tests.
                                            for (int j = 0; (j < rest.counts.size()) &&
                                                    !tooMany; j++) {
                                                TileCount entry = rest.getEntry(j);
                                                for (int k = 0; k < entry.count; k++) {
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
                                                // The run test expects meld[0] to meld[2] to fall by
                                                // one each, which matches the high-to-low order of
                                                // the entries, and the suit test keeps honors out.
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
     * 小四喜 (64) needs a wind pair and exactly three wind melds of any kind, and it disables 三风刻.
     * With four wind melds the count here is 4 and 大四喜 applies instead.
     */
    private int checkSmallFourWinds(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("小四喜") && isWindTile(
                ((PlayerState) tiles.elementAt(0)).tile)) {
            int count = 0;
            for (int i = 1; i < tiles.size(); i++) {
                if (isWindTile(((PlayerState) tiles.elementAt(
                        i)).tile)) {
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
     * 小三元 (64) needs a dragon pair and exactly two dragon melds of any kind. It disables 双箭刻 and
     * 箭刻, both checked later.
     */
    private int checkSmallThreeDragons(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("小三元") && isDragonTile(
                ((PlayerState) tiles.elementAt(0)).tile)) {
            int count = 0;
            for (int i = 1; i < tiles.size(); i++) {
                if (isDragonTile(((PlayerState) tiles.elementAt(
                        i)).tile)) {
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

    /**
     * 字一色 (64) needs every group, the pair included, to be a wind or a dragon. It disables 碰碰和.
     */
    private int checkAllHonors(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("字一色")) {
            for (int i = 0; i < tiles.size(); i++) {
                if (!isHonorTile(((PlayerState) tiles.elementAt(
                        i)).tile)) {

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
     * 四暗刻 (64) needs every meld from index 1 on to carry fromSeat 43245 and not be a run.
     * Four-tile groups pass if they carry it. It disables 门前清, 三暗刻 and 碰碰和.
     */
    private int checkFourConcealedTriplets(Vector tiles, Vector fans) {
        if (isFanEnabled("四暗刻")) {
            for (int i = 1; i < tiles.size(); i++) {
                PlayerState group = (PlayerState) tiles.elementAt(
                        i);
                if (group.fromSeat != 43245) {

                    return 0;

                }
                if (group.kind == 1) {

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
     * 一色双龙会 (64) needs the pair to be a numbered 5 and every meld to be in the pair's suit, with
     * exactly two runs topped 9 and two topped 3. With four melds, that leaves room for nothing
     * else. It disables the seven fans listed below.
     */
    private int checkOneColorTwinDragons(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("一色双龙会")) {
            PlayerState pair =
                    (PlayerState) tiles.elementAt(0);
            if (TileUtil.rank(
                    pair.tile) == 5) {
                int category = TileUtil.suit(pair.tile);
                if (category != 4) {
                    int index = 1;
                    int highRuns = 0;
                    int lowRuns = 0;
                    for (index = 1; index < tiles.size();
                         index++) {
                        PlayerState group =
                                (PlayerState) tiles.elementAt(
                                        index);
                        if (TileUtil.suit(group.tile) !=
                                category) {

                            return 0;

                        }
                        if (isRunSevenToNine(group)) {

                            highRuns++;

                        }
                        // A run topped 9 is counted above and then reaches this test.
                        // isRunOneToThree fails for it, so it is not counted twice.
                        if (!isRunOneToThree(group)) {

                            continue;

                        }
                        lowRuns++;
                    }
                    if ((highRuns == 2) && (lowRuns == 2)) {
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
     * 一色四同顺 (48): the first meld fixes the suit and top rank, and every meld must be a run with
     * that same suit and top, such as four 3-4-5 runs. It reads element 1 before testing anything,
     * so the grouping must have a meld. It also disables 四归一, since four identical runs hold four
     * of each tile.
     */
    private int checkOneColorFourSequences(Vector tiles, Vector fans) {
        if (isFanEnabled("一色四同顺")) {
            PlayerState firstMeld =
                    (PlayerState) tiles.elementAt(1);
            int category = TileUtil.suit(firstMeld.tile);
            int value = TileUtil.rank(firstMeld.tile);
            for (int i = 1; i < tiles.size(); i++) {
                PlayerState group = (PlayerState) tiles.elementAt(
                        i);
                if (group.kind != 1) {
                    return 0;
                }
                if (TileUtil.suit(group.tile) !=
                        category) {
                    return 0;
                }
                if (TileUtil.rank(group.tile) != value) {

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
     * 一色四节高 (48): every meld must be a kind-2 triplet in the first meld's suit, and the four
     * ranks, sorted by bubbleSort, must rise by one, such as 2, 3, 4, 5. Four-tile groups fail the
     * kind test, and fewer than four melds leave count below 4 with no score.
     */
    private int checkOneColorFourHeights(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("一色四节高")) {
            PlayerState firstMeld = (PlayerState) tiles.elementAt(
                    1);
            int category =
                    TileUtil.suit(firstMeld.tile);
            if (category != 4) {
                int index = 1;
                int count = 0;
                int[] valueSequence = new int[4];
                for (index = 1;
                     index < tiles.size(); index++) {
                    PlayerState group =
                            (PlayerState) tiles.elementAt(
                                    index);
                    if ((group.kind != 2) ||
                            (TileUtil.suit(
                                    group.tile) !=
                                    category)) {
                        return score;
                    }
                    valueSequence[count] = TileUtil
                            .rank(group.tile);
                    count++;
                }
                bubbleSort(valueSequence, count);
                boolean match = true;
                if (count == 4) {
                    if (count > 1) {
                        int lowest =
                                valueSequence[0];
                        for (index = 1;
                             index < count; index++) {
                            if (valueSequence[
                                    index] !=
                                    lowest +
                                            index) {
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
     * 一色四步高 (32) needs four runs of one numbered suit whose sorted tops rise by a fixed step of 1
     * or 2. Example: tops 3, 5, 7, 9 (1-2-3 through 7-8-9) have step 2 and pass, since each equals
     * 3 + 2 × index. Tops 3, 4, 6, 7 take step 1 and fail at 6.
     */
    private int checkOneColorFourSteps(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("一色四步高")) {
            PlayerState firstMeld = (PlayerState) tiles.elementAt(
                    1);
            int category =
                    TileUtil.suit(firstMeld.tile);
            if (category != 4) {
                int index = 1;
                int count = 0;
                int[] valueSequence = new int[4];
                for (index = 1;
                     index < tiles.size(); index++) {
                    PlayerState group =
                            (PlayerState) tiles.elementAt(
                                    index);
                    if ((group.kind != 1) ||
                            (TileUtil.suit(
                                    group.tile) !=
                                    category)) {
                        return score;
                    }
                    valueSequence[count] = TileUtil
                            .rank(group.tile);
                    count++;
                }
                bubbleSort(valueSequence, count);
                boolean match = true;
                if (count == 4) {
                    if (count > 1) {
                        int lowest =
                                valueSequence[0];
                        // The first step (1 or 2) must hold for every run.
                        int step = valueSequence[1] - lowest;
                        for (index = 1;
                             index < count; index++) {
                            // Each clause is true when its step does not apply or the value
                            // misses. The test fails only when both are true, so a step other than
                            // 1 or 2 always fails.
                            if ((step != 1 || valueSequence[
                                    index] !=
                                    lowest +
                                            index) &&
                                    (step != 2 || valueSequence[
                                            index] !=
                                            lowest + index + index)) {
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
     * 三杠 (32) needs exactly three groups of kinds 3 to 5, and it disables the four smaller kong
     * fans. 四杠 disables it when all four melds are four-tile groups.
     */
    private int checkThreeKongs(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("三杠")) {
            int count = 0;
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState group = (PlayerState) tiles.elementAt(
                        i);
                if ((group.kind == 3) || (group.kind == 4) ||
                        (group.kind == 5)) {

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
     * 混幺九 (32): no group may be a run, every group must be a terminal or an honor, and at least
     * one must be a terminal, so an all-honor hand is left to 字一色. It disables 碰碰和 and 幺九刻, and
     * 清幺九 disables it.
     */
    private int checkMixedTerminals(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("混幺九")) {
            boolean hasTerminal = false;
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState group = (PlayerState) tiles.elementAt(
                        i);
                if (group.kind == 1) {

                    return score;

                }
                if (isTerminalTile(group.tile)) {

                    hasTerminal = true;

                }

                if (isTerminalTile(group.tile) ||
                        isHonorTile(group.tile)) {

                    continue;

                }

                return score;

            }
            if (hasTerminal) {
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
     * 全双刻 (24) needs every group, the pair included, to be a numbered triplet (kind 2) or pair
     * (kind 6) of even rank, so four-tile groups and runs fail. It disables 碰碰和 and 断幺.
     */
    private int checkAllDoubleTriplets(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("全双刻")) {
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState group = (PlayerState) tiles.elementAt(
                        i);
                if (TileUtil.suit(group.tile) ==
                        4) {

                    return score;

                }
                if ((group.kind != 2) &&
                        (group.kind != 6)) {

                    return score;

                }

                if ((TileUtil.rank(group.tile) % 2) ==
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
     * 清一色 (24): the pair's suit must be numbered and every meld must share it; only the suit of
     * each group's tile is compared. It disables 无字. 九莲宝灯, 连七对 and 一色双龙会 disable this fan.
     */
    private int checkFullFlush(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("清一色")) {
            int category = TileUtil.suit(
                    ((PlayerState) tiles.elementAt(0)).tile);
            if (category != 4) {
                for (int i = 1; i < tiles.size(); i++) {
                    if (category !=
                            TileUtil.suit(
                                    (
                                            (
                                                    PlayerState) tiles.elementAt(
                                                    i)).tile)) {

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
     * 一色三同顺 (24): for each suit, collectTrios over runs gives every choice of three, and a trio
     * with equal tops scores, such as three 4-5-6 runs in one suit. The first suit with a hit ends
     * the search.
     */
    private int checkOneColorThreeSequences(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("一色三同顺")) {
            boolean match = false;
            for (int category = 1; category <= 3; category++) {
                Vector trioList =
                        collectTrios(tiles,
                                category, 1);
                for (int i = 0; i < trioList.size(); i++) {
                    Vector trio = (Vector) trioList
                            .elementAt(i);
                    if (hasEqualRanks(trio)) {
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
     * 一色三节高 (24) runs the same search over kind-2 triplets and needs consecutive ranks, such as 6,
     * 7 and 8 in one suit.
     */
    private int checkOneColorThreeHeights(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("一色三节高")) {
            boolean match = false;
            for (int category = 1; category <= 3; category++) {
                Vector trioList =
                        collectTrios(tiles,
                                category, 2);
                for (int i = 0; i < trioList.size(); i++) {
                    Vector trio = (Vector) trioList
                            .elementAt(i);
                    if (hasConsecutiveRanks(trio)) {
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
     * 全大 (24) needs runs topped 9 (7-8-9) and other groups numbered with rank 7 to 9. It disables
     * 无字 and 大于五.
     */
    private int checkAllBig(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("全大")) {
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState group = (PlayerState) tiles.elementAt(
                        i);
                if ((TileUtil.suit(group.tile) ==
                        4) ||
                        ((group.kind == 1) ?
                                (TileUtil.rank(group.tile) <
                                        9) :
                                (TileUtil.rank(group.tile) <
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
     * 全中 (24) needs runs topped 6 (4-5-6) and other groups numbered with rank 4 to 6. It disables
     * 无字 and 断幺.
     */
    private int checkAllMiddle(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("全中")) {
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState group = (PlayerState) tiles.elementAt(
                        i);
                if ((TileUtil.suit(group.tile) ==
                        4) ||
                        ((group.kind == 1) ?
                                (TileUtil.rank(group.tile) !=
                                        6) :
                                ((TileUtil.rank(group.tile) <
                                        4) ||
                                        (TileUtil.rank(
                                                group.tile) >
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
     * 全小 (24) needs runs topped 3 (1-2-3) and other groups numbered with rank 1 to 3. It disables
     * 无字 and 小于五.
     */
    private int checkAllSmall(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("全小")) {
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState group = (PlayerState) tiles.elementAt(
                        i);
                if ((TileUtil.suit(group.tile) ==
                        4) ||
                        ((group.kind == 1) ?
                                (TileUtil.rank(group.tile) !=
                                        3) :
                                (TileUtil.rank(group.tile) >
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
            // Only each run's top tile is added, so the set answers whether a run with that top
            // exists; a repeated run just raises a count.
            TileSet tileSet = new TileSet();
            for (int i = 0; i < tiles.size(); i++) {
                PlayerState group = (PlayerState) tiles.elementAt(i);
                if (group.kind == 1) {
                    tileSet.addTile(group.tile);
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
     * 三色双龙会 (16) needs the pair to be the 5 of a suit and the melds to be a run topped 3 and a run
     * topped 9 in each of the two other suits, that is 1-2-3 and 7-8-9 in both. Any other meld
     * breaks the scan, and any missing flag leaves 0. It disables 喜相逢, 老少副, 无字 and 平和.
     */
    private int checkThreeColorTwinDragons(Vector tiles, Vector fans) {
        int suitA = 3;
        int suitB = 2;
        int score = 0;
        if (isFanEnabled("三色双龙会")) {
            PlayerState pair = (PlayerState) tiles.elementAt(
                    0);
            if ((pair.tile != TileUtil.DOT_5) &&
                    (pair
                            .tile !=
                            TileUtil.CHARACTER_5) && (pair.tile !=
                    TileUtil.BAMBOO_5)) {

                return score;

            }
            // suitA and suitB become the two other suits. A pair in suit 1 keeps 3 and 2,
            // suit 3 gives 1 and 2, and suit 2 gives 3 and 1.
            int pairSuit = TileUtil.suit(
                    pair.tile);
            if (pairSuit == 3) {
                suitA = 1;
            } else if (pairSuit != 1) {
                suitB = 1;
            }
            int index = 1;
            int lowRunB = 0;
            int highRunB = 0;
            int lowRunA = 0;
            int highRunA = 0;
            for (index = 1;
                 index < tiles.size(); index++) {
                PlayerState group =
                        (PlayerState) tiles.elementAt(
                                index);
                // The flags are set to 1, not counted, so two runs topped 3 in suitA still set
                // only lowRunA, and four flags need four different melds.
                if (isRunSevenToNine(group)) {
                    if (suitA ==
                            TileUtil.suit(
                                    group.tile)) {

                        highRunA = 1;

                        continue;
                    }
                    if (suitB ==
                            TileUtil.suit(
                                    group.tile)) {

                        highRunB = 1;

                        continue;
                    }
                    break;
                }
                if (!isRunOneToThree(group)) {
                    break;
                }
                if (suitA ==
                        TileUtil.suit(
                                group.tile)) {

                    lowRunA = 1;

                    continue;
                }
                if (suitB ==
                        TileUtil.suit(
                                group.tile)) {
                    lowRunB = 1;
                    continue;
                } else {
                    break;

                }

            }
            if ((highRunA == 0) || (lowRunA == 0) ||
                    (highRunB == 0) || (lowRunB == 0)) {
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

    /**
     * 一色三步高 (16): in some same-suit trio of runs from collectTrios, the tops must step evenly by 1
     * or 2. A spread of 2 with the sum test gives x, x+1, x+2, and a spread of 4 gives x, x+2,
     * x+4: tops 3, 5, 7 sum to 15 = (7 + 3) / 2 × 3. Tops 3, 4, 7 have spread 4 but sum to 14 and
     * fail. 一色四步高 disables this fan.
     */
    private int checkOneColorThreeSteps(Vector tiles, Vector fans) {
        int score = 0;
        if (isFanEnabled("一色三步高")) {
            boolean match = false;
            for (int category = 1; category <= 3; category++) {
                Vector trioList =
                        collectTrios(tiles,
                                category, 1);
                for (int i = 0; i < trioList.size(); i++) {
                    Vector trio = (Vector) trioList
                            .elementAt(i);
                    PlayerState groupA = (PlayerState) trio
                            .elementAt(0);
                    PlayerState groupB = (PlayerState) trio
                            .elementAt(1);
                    PlayerState groupC = (PlayerState) trio
                            .elementAt(2);
                    int numberA =
                            TileUtil.rank(groupA.tile);
                    int numberB =
                            TileUtil.rank(groupB.tile);
                    int numberC =
                            TileUtil.rank(groupC.tile);
                    int max = Math.max(numberA,
                            Math.max(numberB, numberC));
                    int min = Math.min(numberA,
                            Math.min(numberB, numberC));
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
    public final int evaluateHand(int player, int tile, Vector fans,
                                  Vector newFans) {
        // calculateScore clears fans before filling it, so the flower entry is appended after the
        // winning grouping's fans. Each flower adds one point: a flowerCount of 3 gives a 花牌 entry
        // of 3 and a total of score + 3.
        int total = 0;
        int score = calculateScore(player, tile, fans, newFans);
        int flowers = state.seats[player].flowerCount;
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
    public final void settleScores() {
        // Settles the round. In mode 4 every other player pays 8 to the winner, and the player marked
        // -1 also pays the winner's score. For example, with a score of 10 the discarder pays 18,
        // the other two pay 8 each, and the winner gains 34. In other modes every other player pays
        // score + 8, so a score of 10 has three seats pay 18 and the winner gain 54.
        int winner = -1;
        int discarder = -1;
        int mode = getVariant();
        // Mode 4 needs exactly one player with outcome 1. If several seats have it, the last one
        // counts.
        if (mode == 4) {
            for (int i = 0; i < 4; i++) {
                if (state.seats[i].outcome == 1) {
                    winner = i;
                }
                if (state.seats[i].outcome == -1) {
                    discarder = i;
                }
            }
            for (int i = 0; i < 4; i++) {
                if (i == winner) {
                    continue;
                }
                int payment = 8;
                if (i == discarder) {
                    payment += state.seats[winner].score;
                }
                state.seats[i].roundScore -= payment;

                state.seats[winner].roundScore += payment;

            }
        } else {
            // With no player marked 1, player 0 is taken as the winner and collects from the others.
            int collector = 0;
            for (int i = 0; i < 4; i++) {
                if (state.seats[i].outcome == 1) {
                    collector = i;
                }
            }
            for (int i = 0; i < 4; i++) {
                if (i == collector) {
                    continue;
                }
                int payment = state.seats[collector].score + 8;
                state.seats[i].roundScore -= payment;

                state.seats[collector].roundScore += payment;

            }
        }
    }

    /**
     * Writes only entry roomId of the given array and leaves every other entry and the game state
     * alone.
     */
    @Override
    public final void setTiles(int roomId, int[] tiles) {
        tiles[roomId] = -30;
    }

    /**
     * 重置牌组并加入八张花牌。
     */
    @Override
    public final void fillDeck(TileList deck) {
        // The eight flower tiles are inserted after fillAll, each at the front of deck.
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

    /**
     * Passes both arguments straight to the inherited method and adds nothing of its own.
     */
    @Override
    public final void serializeDealerChanges(Vector data, boolean save) {
        super.serializeDealerChanges(data, save);
    }

    /**
     * 绘制 GB 模式下的局内信息与计分板。
     */
    @Override
    public final void draw(CanvasPainter c) {
        // Each of the four seats gets a wind marker at its pile position and a 花x count at its
        // overlay anchor.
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
        // The round indicator takes the rank of currentWind() and the rank of seat 3's wind, each
        // reduced by one to count from zero.
        BoardImages.drawWindRound(c,
                TileUtil.rank(currentWind()) - 1,
                TileUtil.rank(windOfRound(3)) - 1);
        // The scoreboard is drawn only in phase 4 while roundStarted is false, and drawScoreboard
        // also waits for scoresA and coinAmounts.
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
