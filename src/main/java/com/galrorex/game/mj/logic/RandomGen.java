/*
 * Lehmer generator with multiplier 48271 modulo Integer.MAX_VALUE, computed by Schrage's split so
 * products stay within int: 44488 and 3399 are the quotient and remainder of MAX_VALUE divided by
 * 48271.
 */
package com.galrorex.game.mj.logic;

/**
 * RandomGen - 随机数生成器
 */
public final class RandomGen {
    static int seed = (int) System.currentTimeMillis() % Integer.MAX_VALUE;

    public static int next() {
        return advanceSeed();
    }

    public static void setSeed(int value) {
        seed = value % Integer.MAX_VALUE;
    }

    private static int advanceSeed() {
        seed = 48271 * (seed % 44488) - 3399 * (seed / 44488);
        // Adding Integer.MAX_VALUE once keeps every returned value non-negative.
        if (seed < 0) {
            seed += Integer.MAX_VALUE;
        }
        return seed;
    }

    public static int nextInt(int max) {
        // For a positive max, the result lies in 0 to max - 1, because the advanced seed is
        // non-negative.
        return advanceSeed() % max;
    }
}
