package dev.veltalio;

/** Time step and splash strength for the wet lens. */
public final class WaterContact {
    private WaterContact() {}

    /**
     * The raw frame time, with a stalled frame cut to 0.1 s; a negative or non-finite time gives
     * 0.
     */
    public static double stepSeconds(double rawDt) {
        return Double.isFinite(rawDt) && rawDt > 0.0 ? Math.min(rawDt, 0.1) : 0.0;
    }

    /**
     * Splash force from 0 to 1. Entering grows with the downward speed (0.2 plus 0.075 per block
     * per second), leaving is a fixed 0.3, and moving sideways adds up to 0.2. Submerge is the
     * lens height above the surface: 2 blocks above keeps 37%.
     */
    public static double splashStrength(boolean entering, boolean leaving, double entrySpeed,
            double horizontalSpeed, double submerge) {
        if (!entering && !leaving) return 0.0;
        double force = (entering ? 0.2 + 0.075 * Math.max(0.0, entrySpeed) : 0.3)
                + Math.min(0.2, 0.04 * Math.abs(horizontalSpeed));
        return Math.clamp(force * Math.exp(-Math.max(0.0, submerge) / 2.0), 0.0, 1.0);
    }
}
