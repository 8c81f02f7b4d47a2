// Stand-in for Minecraft's Mth (not the real game): the few math helpers used.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static int floor(double value) { return (int) Math.floor(value); }

    public static float lerp(float delta, float from, float to) { return from + delta * (to - from); }

    public static double lerp(double delta, double from, double to) { return from + delta * (to - from); }
}
