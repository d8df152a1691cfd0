/*
 * Splits tile codes into suit and rank by integer division and remainder, and tileOf joins them
 * back. toLabel builds display labels from those parts and falls back to the plain number for any
 * code it cannot name.
 */
package com.galrorex.game.mj.logic;

/**
 * TileUtil - 牌的编码：花色 * 100 + 点数。
 * 花色 1-3 为序数牌，4 为字牌（401-404 东南西北，405-407 三种箭牌），花牌为 411-418。
 */
public final class TileUtil {
    public static final int CHARACTER_1 = 101, CHARACTER_5 = 105, CHARACTER_9 = 109;

    public static final int BAMBOO_1 = 201, BAMBOO_2 = 202, BAMBOO_3 = 203, BAMBOO_4 = 204,
            BAMBOO_5 = 205, BAMBOO_6 = 206, BAMBOO_8 = 208, BAMBOO_9 = 209;

    public static final int DOT_1 = 301, DOT_2 = 302, DOT_3 = 303, DOT_4 = 304, DOT_5 = 305,
            DOT_8 = 308, DOT_9 = 309;

    public static final int WIND_EAST = 401, WIND_SOUTH = 402, WIND_WEST = 403, WIND_NORTH = 404;

    public static final int DRAGON_RED = 405, DRAGON_GREEN = 406, DRAGON_WHITE = 407;

    public static final int FLOWER_1 = 411, FLOWER_2 = 412, FLOWER_3 = 413, FLOWER_4 = 414,
            FLOWER_5 = 415, FLOWER_6 = 416, FLOWER_7 = 417, FLOWER_8 = 418;

    /** 补花用的特殊牌：8 张花牌及另外 4 个不在牌墙中的编码。 */
    public static final int SPECIAL_1 = FLOWER_1, SPECIAL_2 = FLOWER_2, SPECIAL_3 = FLOWER_3,
            SPECIAL_4 = FLOWER_4, SPECIAL_5 = FLOWER_5, SPECIAL_6 = FLOWER_6, SPECIAL_7 = FLOWER_7,
            SPECIAL_8 = FLOWER_8, SPECIAL_9 = 421, SPECIAL_10 = 422, SPECIAL_11 = 423,
            SPECIAL_12 = 424;

    /** wildValue + 1 (419) 是手牌图条中花牌之后的一格，用来画不可见的牌。 */
    public static int wildValue = FLOWER_8;

    /** 34 种牌。 */
    public static final int[] ALL_TILES = {
            101, 102, 103, 104, 105, 106, 107, 108, 109,
            201, 202, 203, 204, 205, 206, 207, 208, 209,
            301, 302, 303, 304, 305, 306, 307, 308, 309,
            401, 402, 403, 404, 405, 406, 407 };

    /**
     * Indexed by suit minus one, so only suits 1 to 3 may reach it.
     */
    private static final String[] SUIT_NAMES = { "万", "条", "筒" };
    private static final String[] HONOR_NAMES = { "东", "南", "西", "北", "中", "发", "白" };

    /**
     * Integer division: 305 gives suit 3.
     */
    public static int suit(int tile) {
        return tile / 100;
    }

    /**
     * Remainder: 305 gives rank 5, and flower 413 gives 13.
     */
    public static int rank(int tile) {
        return tile % 100;
    }

    public static int tileOf(int suit, int rank) {
        return suit * 100 + rank;
    }

    /** 牌的简短名称，如 "3条"、"东"、"花2"。 */
    public static String toLabel(int tile) {
        int s = suit(tile), r = rank(tile);
        // For 203, s is 2 and r is 3, so the label is 3 followed by SUIT_NAMES[1].
        if (s >= 1 && s <= 3 && r >= 1 && r <= 9) {
            return r + SUIT_NAMES[s - 1];
        }
        if (s == 4 && r >= 1 && r <= 7) {
            return HONOR_NAMES[r - 1];
        }
        // Flowers have suit 4 but rank 11 to 18, so they miss the honor branch and land here. 413
        // gives 花3.
        if (tile >= FLOWER_1 && tile <= FLOWER_8) {
            return "花" + (tile - FLOWER_1 + 1);
        }
        // Codes with no name, such as the specials 421 to 424 or 419, come back as digits.
        return String.valueOf(tile);
    }

    /** 日志用：名称加编码。 */
    public static String toDebugString(int tile) {
        return toLabel(tile) + "(" + tile + ")";
    }
}
