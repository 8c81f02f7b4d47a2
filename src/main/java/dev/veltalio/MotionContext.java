package dev.veltalio;

/** The player's situation for one motion update: water, swimming, climbing and recent hurt. */
public record MotionContext(boolean water, boolean submerged, boolean swimming, boolean climbing, int hurtTicks) {
    /** Dry ground, not swimming or climbing, not hurt. */
    public static final MotionContext NONE = new MotionContext(false, false, false, false, 0);
}
