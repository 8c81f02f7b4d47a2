/*
 * Provides static formulas for water drops on a lens: mass as radius cubed, rain exposure from
 * pitch, momentum-conserving pickup, volume-preserving merging, velocity integration with drag and
 * friction, evaporation, and drying from sun, air and occlusion. Every method is static and keeps
 * no state; the two-dimensional `velocity` writes its result into the caller's `out` array.
 */
package dev.veltalio;

final class DropPhysics {
    private DropPhysics() {}

    static double mass(double radius) {
        return radius * radius * radius;
    }

    /**
     * Pitch -90 gives 1 and pitch 0 gives 0.325; from about 29 degrees downward the value clamps
     * to 0.
     */
    static double rainExposure(double pitch) {
        // Upward-facing surfaces receive the most precipitation; level openings a
        // third of it; downward surfaces receive none.
        return Math.clamp(0.325 - 0.675 * Math.sin(Math.toRadians(pitch)), 0, 1);
    }

    static double velocityAfterPickup(double speed, double volume, double added) {
        // Momentum is conserved: a speed of 1 with volume 1 picking up 1 more slows to 0.5, and a
        // zero total yields 0 rather than NaN.
        return volume + added > 0 ? speed * volume / (volume + added) : 0;
    }

    static double mergedRadius(double first, double second) {
        // Volumes add, so two drops of radius 1 merge into radius cbrt(2), about 1.26.
        return Math.cbrt(mass(first) + mass(second));
    }

    static double velocity(double speed, double radius, double force, double grip, double shake,
                           double elapsed) {
        double[] out = new double[2];
        velocity(speed, 0, radius, force, 0, grip, shake, elapsed, out);
        return out[0];
    }

    static void velocity(double vx, double vy, double radius, double forceX, double forceY,
                         double grip, double shake, double elapsed, double[] out) {
        // Size is relative to a 0.01 radius, floored at 0.1. Resistance acts as static grip, and
        // full shake cuts it to 1%.
        double scale = Math.max(0.1, radius / 0.01);
        double mass = scale * scale * scale;
        double resistance = 0.85 * scale * grip * (1 - 0.99 * Math.clamp(shake, 0, 1));
        double pushX = forceX * mass;
        double pushY = forceY * mass;
        double speed = Math.hypot(vx, vy);
        // A resting drop stays stuck until the mass-scaled push exceeds its grip.
        if (speed < 0.0005 && Math.hypot(pushX, pushY) <= resistance) {
            out[0] = 0; out[1] = 0; return;
        }
        // Exact exponential integration stays stable for large time steps.
        double airResistance = Math.clamp(0.025 * 100 / (scale * scale), 1.2, 12.0);
        double drag = Math.exp(-airResistance * elapsed);
        double impulse = (1 - drag) / airResistance;
        double nextX = vx * drag + 0.35 * forceX * impulse;
        double nextY = vy * drag + 0.35 * forceY * impulse;
        double nextSpeed = Math.hypot(nextX, nextY);
        // Moving drops feel 55% of the friction, and the resulting speed is capped at 0.7.
        double friction = 0.35 * resistance * (speed > 0.0005 ? 0.55 : 1) / mass * impulse;
        double slowed = Math.min(0.7, Math.max(0, nextSpeed - friction));
        double factor = nextSpeed > 0 ? slowed / nextSpeed : 0;
        out[0] = nextX * factor; out[1] = nextY * factor;
    }

    static double evaporatedRadius(double radius, double drying, double elapsed) {
        // Radius squared shrinks linearly with time and is floored at zero.
        return Math.sqrt(Math.max(0, radius * radius - 7.5e-6 *
                Math.clamp(drying, 0.4, 3.0) * elapsed));
    }

    static double solarAbsorption(double visibility, double elevation,
                                        double facing) {
        return Math.clamp(visibility, 0, 1) *
                Math.sqrt(Math.clamp(elevation, 0, 1)) * Math.clamp(facing, 0, 1);
    }

    static double drying(double warmth, boolean visible, double occlusion,
                               double air) {
        double solar = visible ? Math.clamp(warmth, 0, 1) : 0;
        // Sunshine and airflow speed up drying; rain slows it.
        return 0.7 + 0.75 * solar + 0.12 * Math.clamp(air, 0, 2) -
                0.25 * Math.clamp(occlusion, 0, 1);
    }
}
