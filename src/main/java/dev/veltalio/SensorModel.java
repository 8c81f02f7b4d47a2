/*
 * Simulates a slowly adapting camera sensor. measure turns an ARGB frame into a Reading, and
 * accept clamps that reading and stores it as the latest. update, called with the frame time,
 * eases exposure, white balance, darkness and a short recovery boost toward values taken from that
 * reading. It does nothing until the first reading has arrived. outputExposure combines exposure
 * and boost for use, and reset returns everything to the starting values.
 */
package dev.veltalio;

/** Low-frequency camera sensor state: exposure, white balance and darkness. */
public final class SensorModel {
    public record Reading(double light, double warmth, double brightCoverage) {
        public Reading(double light, double warmth) {
            // Coverage is derived from light: 0.40 gives (0.40 - 0.15) / 0.5 = 0.5; it is 0 at
            // 0.15 or less and 1 at 0.65 or more.
            this(light, warmth, Math.clamp((light - 0.15) / 0.5, 0, 1));
        }
    }

    private Reading reading = new Reading(0.30, 0);
    private boolean sampled;
    private double sunlight;
    /** Brief extra gain when the metered light rises above a dark adapted level. */
    private double adaptedLight = 0.30, transitionBoost;
    public double exposure = 1.0;
    public double whiteBalance, darkness;

    public void sunlight(double value) {
        // A non-finite value counts as no sunlight.
        sunlight = Double.isFinite(value) ? Math.clamp(value, 0, 1) : 0;
    }

    public double outputExposure(boolean external) {
        // Example: exposure 1.5 with boost 0.2 gives 1.8; the external form keeps 14% of the
        // change, giving 1 + 0.8 * 0.14 = 1.112.
        double gain = Math.clamp(exposure * (1 + transitionBoost), 0.55, 1.9);
        return external ? 1 + (gain - 1) * 0.14 : gain;
    }

    public void reset() {
        sampled = false;
        transitionBoost = 0;
        sunlight = 0;
        adaptedLight = 0.30;
        reading = new Reading(0.30, 0);
        exposure = 1;
        darkness = whiteBalance = 0;
    }

    /** Latest metered observation; non-finite readings never enter sensor state. */
    public void accept(Reading value) {
        if (!Double.isFinite(value.light) || !Double.isFinite(value.warmth) || !Double.isFinite(value.brightCoverage))
            return;
        reading = new Reading(Math.clamp(value.light, 0, 1), Math.clamp(value.warmth, -.12, .12),
                Math.clamp(value.brightCoverage, 0, 1));
        // The first reading seeds the adapted level, so it causes no boost.
        if (!sampled) adaptedLight = reading.light;
        sampled = true;
    }

    /** Light level of the last accepted reading. */
    public double meteredLight() {
        return reading.light;
    }

    public void update(double dt) {
        if (!sampled || !Double.isFinite(dt) || dt <= 0) return;
        double darkStep = reading.light - adaptedLight;
        // The boost target reaches 0.30 only when light jumps above the adapted level by 0.28 or
        // more (none below 0.06), the adapted level is 0.10 or lower (none from 0.28), and bright
        // coverage is 0.30 or more (none below 0.05).
        double target = 0.30 * smooth((darkStep - 0.06) / 0.22)
                * smooth((0.28 - adaptedLight) / 0.18)
                * smooth((reading.brightCoverage - 0.05) / 0.25);
        // -expm1(-x) equals 1 - e^-x; the boost rises at rate 10 and falls at rate 4.
        transitionBoost += (target - transitionBoost) * -Math.expm1(-dt * (target > transitionBoost ? 10 : 4));
        // Adaptation follows rising light with a 2 s time constant and falling light with 0.6 s.
        adaptedLight += (reading.light - adaptedLight) * -Math.expm1(-dt / (reading.light > adaptedLight ? 2.0 : 0.6));
        // Example: light 0.30 gives gain 1; light 0.05 gives 6^0.34 ≈ 1.84, which is clamped to
        // 1.65.
        double gain = Math.clamp(Math.pow(0.30 / Math.max(0.015, reading.light), 0.34), 0.68, 1.65);
        // Full sunlight lowers the target gain by 16%.
        gain *= 1 - 0.16 * sunlight;
        // Exposure drops at rate 2.8 and climbs at rate 0.8.
        exposure += (gain - exposure) * (1 - Math.exp(-dt * (gain < exposure ? 2.8 : 0.8)));
        whiteBalance += (reading.warmth - whiteBalance) * (1 - Math.exp(-dt * 0.55));
        // Darkness target is 1 at light 0.025 or below and 0 at 0.275 or above.
        double dark = 1 - Math.clamp((reading.light - 0.025) / 0.25, 0, 1);
        darkness += (dark - darkness) * (1 - Math.exp(-dt * 1.4));
    }

    /** Meter one ARGB frame with center weighting: log-average luma, warmth of near-neutral pixels, bright coverage. */
    public static Reading measure(int[] argb, int width, int height) {
        if (width < 1 || height < 1 || argb.length != width * height)
            throw new IllegalArgumentException("Invalid meter image");
        double light = 0, weight = 0, warmth = 0, neutralWeight = 0, bright = 0;
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) {
            int rgb = argb[y * width + x];
            double r = ((rgb >>> 16) & 255) / 255.0;
            double g = ((rgb >>> 8) & 255) / 255.0;
            double b = (rgb & 255) / 255.0;
            double l = .2126 * r + .7152 * g + .0722 * b;
            // px and py are the pixel centre's offsets from the image centre, each in -0.5 to 0.5.
            double px = (x + .5) / width - .5, py = (y + .5) / height - .5;
            // Weight is 1.2 at the centre and falls to 0.2 where 2(px² + py²) reaches 1; the
            // corners sit at exactly 0.2.
            double w = 1.2 - Math.min(1, 2 * (px * px + py * py));
            // Log-averaging with a 0.02 offset avoids log(0); the offset is taken off again in the
            // result.
            light += Math.log(0.02 + l) * w;
            weight += w;
            bright += smooth((l - 0.25) / 0.35) * w;
            double max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
            // Only near-grey mid-tones (luma between 0.08 and 0.88, channel spread under 0.18) add
            // to warmth.
            if (l > .08 && l < .88 && max - min < .18) {
                warmth += (r - b) / Math.max(.15, r + b) * w;
                neutralWeight += w;
            }
        }
        // Warmth is used only if neutral pixels carry more than 12% of the total weight; otherwise
        // it is 0.
        return new Reading(Math.max(0, Math.exp(light / weight) - .02),
                neutralWeight > weight * .12 ? Math.clamp(warmth / neutralWeight * .35, -.12, .12) : 0,
                bright / weight);
    }

    /**
     * Smoothstep on t clamped to 0..1: 0 and 1 at the ends, 0.5 at the middle.
     */
    private static double smooth(double t) {
        t = Math.clamp(t, 0, 1);
        return t * t * (3 - 2 * t);
    }
}
