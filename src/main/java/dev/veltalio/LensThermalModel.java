/*
 * Tracks a lens temperature that eases exponentially toward a target set by sun, rain, airflow,
 * wetness and submersion, and returns a multiplier from 0.4 to 3 derived from how far it sits
 * above or below 20 °C. Call update with the elapsed seconds each step; reset returns the
 * temperature to 20 °C.
 */
package dev.veltalio;

/** Slow lens/sensor temperature relative to an ambient reference. */
final class LensThermalModel {
    private static final double AMBIENT_C = 20;
    private double temperature = AMBIENT_C;

    void reset() {
        temperature = AMBIENT_C;
    }

    double temperature() {
        return temperature;
    }

    double update(
        double sunshine,
        double rain,
        double airflow,
        boolean submerged,
        double wetness,
        double seconds
    ) {
        rain = Math.clamp(rain, 0, 1);
        airflow = Math.clamp(airflow, 0, 3);
        // Full sun with no rain, no airflow and a dry lens gives a target of 34 °C; submersion
        // fixes the target at 15 °C.
        double target = submerged
            ? AMBIENT_C - 5
            : AMBIENT_C - 4 * rain
                + 14 * Math.clamp(sunshine, 0, 1) / (1 + 0.35 * airflow)
                - 2 * Math.clamp(wetness, 0, 1);
        double rate = submerged ? 0.35 : (1 + 0.45 * airflow + rain) / 45;
        // The exponential step is independent of step size; non-finite or non-positive seconds
        // leave the temperature unchanged.
        if (Double.isFinite(seconds) && seconds > 0)
            temperature += (target - temperature) * (1 - Math.exp(-seconds * rate));
        // At 20 °C with calm, dry weather this yields 0.85; each degree above multiplies it by
        // about 1.06.
        return Math.clamp(
            0.85 * Math.exp(0.06 * (temperature - AMBIENT_C)) * (1 - 0.45 * rain) * (1 + 0.12 * airflow),
            0.4, 3
        );
    }
}
