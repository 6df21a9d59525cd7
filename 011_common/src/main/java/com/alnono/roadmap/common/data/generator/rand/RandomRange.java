package com.alnono.roadmap.common.data.generator.rand;

import java.util.Random;

/**
 * Random numbers within closed ranges.
 */
public final class RandomRange {

    private static final Random RANDOM = new Random();

    private RandomRange() {
    }

    /**
     * A number from min to max, both included; max below min gives min.
     */
    public static int between(int min, int max) {
        return max <= min ? min : min + RANDOM.nextInt(max - min + 1);
    }

    public static double between(double min, double max) {
        return max <= min ? min : min + RANDOM.nextDouble() * (max - min);
    }

    /**
     * True with the given percentage, e.g. 30 gives true in about 30 of 100 calls.
     */
    public static boolean percentage(int percentage) {
        return RANDOM.nextInt(100) < percentage;
    }
}
