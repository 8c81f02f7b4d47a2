/*
 * Clamps an int or a double into an inclusive range by capping at the maximum first, then raising
 * to the minimum.
 */
package dev.veltalio;

/** Small helpers kept from older versions. */
public final class Compat {
    private Compat() {}

    public static int clamp(int value, int minimum, int maximum) {
        // When minimum exceeds maximum, minimum wins: clamp(5, 9, 3) gives 9.
        return Math.max(minimum, Math.min(maximum, value));
    }

    public static double clamp(double value, double minimum, double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }
}
