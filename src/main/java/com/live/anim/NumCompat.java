/*
 * Draws uniform random integers from one shared Random.
 */
package com.live.anim;

import java.util.Random;

/**
 * Random throws of the classroom games: a die and rock-paper-scissors (1 to 3).
 */
public class NumCompat {

    private static final Random random = new Random();

    public static int numDice(int min, int max) {
        // Both ends are inclusive: numDice(1, 3) is 1 + nextInt(3), so it returns 1, 2 or 3.
        return min + random.nextInt(max - min + 1);
    }

    public static int numPickOne() {
        return numDice(1, 3);
    }
}
