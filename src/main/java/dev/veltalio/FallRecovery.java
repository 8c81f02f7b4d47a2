package dev.veltalio;

/**
 * Dips the view after a landing, with depth scaled by fall height, then eases it back.
 */
final class FallRecovery {
    private double value, velocity, peak;
    private double contactAge = 10;
    private boolean grounded = true;

    void reset() {
        peak = 0; velocity = 0; value = 0; contactAge = 10; grounded = true;
    }

    double update(MotionModel.Input in, MotionContext context, double height,
                  double dt) {
        boolean free = in.freeFlight() || context.water() || context.climbing();
        double target = 0;
        if (free || in.grounded()) {
            if (in.grounded() && !grounded && !free) contactAge = 0;
            contactAge += dt;
            // Larger dips recover more slowly: peak 0.28 gives about 0.95 s.
            double response = 0.1 + 0.37 + peak * 1.7;
            double phase = Math.clamp((contactAge - 0.1) / response, 0, 1);
            target = free ? 0 : -peak * (1 - smooth(phase));
            if (phase == 1 || free) peak = 0;
        } else {
            // Do not dip as the player leaves a ledge. Record the fall while it is
            // airborne, then dip in the opposite direction when contact arrives.
            double drop = Math.clamp((height - 3) / 12, 0, 1);
            // No dip below 3 blocks and a full 0.28 dip from 15, eased by smoothstep.
            peak = Math.max(peak, 0.28 * drop * drop * (3 - 2 * drop));
            target = -peak;
        }
        grounded = in.grounded();

        // Critically damped spring toward the target, which is constant between
        // transitions.
        double a = 13.5, decay = Math.exp(-a * dt);
        // Exact update, so large frame times do not overshoot.
        double carried = velocity + a * value;
        value = decay * (value + carried * dt);
        velocity = decay * (velocity - a * carried * dt);
        value += target * (1 - decay * (1 + a * dt));
        velocity += target * a * a * dt * decay;
        return value;
    }

    /**
     * Smootherstep: 0 at 0, 1 at 1, with flat slope and curvature at both ends.
     */
    private static double smooth(double x) {
        return x * x * x * (x * (x * 6 - 15) + 10);
    }
}
