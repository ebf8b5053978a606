package de.norrotor.lda.utils;

import java.util.Random;

public final class MiscUtils {
    
    /**
     * One shared generator, seeded once at class load.
     */
    private static final Random RANDOM_GENERATOR = new Random();
    
    /**
     * Returns random int.
     * @return
     */
    public static int nextInt() {
        return RANDOM_GENERATOR.nextInt();
    }
    
    /**
     * Returns non-negative random int < _n.
     * @param _n
     * @return
     */
    public static int nextInt(int _n) {
        // Returns a value from 0 to _n - 1 and throws IllegalArgumentException when _n is zero or
        // negative.
        return RANDOM_GENERATOR.nextInt(_n);
    }
    
    /**
     * Returns a random long.
     * @return
     */
    public static long nextLong() {
        return RANDOM_GENERATOR.nextLong();
    }
}
