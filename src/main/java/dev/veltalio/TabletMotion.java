package dev.veltalio;

/** Independent opening and closing timelines for the animated tablet screen. */
final class TabletMotion {
    static final double OPEN_SECONDS = .64;
    static final double CLOSE_SECONDS = .28;

    private final long opened;
    private long closing = -1;
    private double closeFrom;

    TabletMotion(long now) { opened = now; }

    double progress(long now) {
        // Closing eases down from the progress reached when close began, so closing mid-opening
        // does not jump.
        if (closing >= 0) return closeFrom * (1 - smooth((now - closing) * 1e-9 / CLOSE_SECONDS));
        return smooth((now - opened) * 1e-9 / OPEN_SECONDS);
    }

    void close(long now) {
        // Only the first close call takes effect.
        if (closing < 0) {
            closeFrom = progress(now);
            closing = now;
        }
    }

    boolean closing() { return closing >= 0; }

    boolean finished(long now) { return closing >= 0 && now - closing >= CLOSE_SECONDS * 1e9; }

    /** Controls accept input only once the opening animation has finished and no close has begun. */
    boolean interactive(long now) { return closing < 0 && now - opened >= OPEN_SECONDS * 1e9; }

    private static double smooth(double t) {
        t = Math.clamp(t, 0, 1);
        // Smootherstep 6t⁵−15t⁴+10t³: slope and curvature are zero at both ends, and t=.5 gives
        // .5.
        return t * t * t * (t * (t * 6 - 15) + 10);
    }
}
