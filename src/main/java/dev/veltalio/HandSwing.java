package dev.veltalio;

/** The reshaped attack swing of the first-person hands. */
public final class HandSwing {
    private HandSwing() {}

    /**
     * Smoothstep over the swing progress: it starts and ends gently instead of snapping, with 0,
     * 0.5 and 1 unchanged.
     */
    public static float curve(float progress) {
        float t = Math.clamp(progress, 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }
}
