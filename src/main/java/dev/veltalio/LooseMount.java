package dev.veltalio;

/**
 * A loosely fastened camera: turning swings it into a roll, and it settles back on its own
 * spring once the turn stops.
 */
public final class LooseMount {
    private boolean initialized;
    private double previousYaw, roll, velocity;

    public void reset() {
        initialized = false;
        previousYaw = roll = velocity = 0.0;
    }

    /**
     * Returns the extra roll in degrees. At strength 1 a steady 180 degree per second turn leans
     * it 2.2 degrees against the turn; at return speed 1 less than a tenth of a swing is left after
     * one second.
     * Disabled, it returns 0 and starts fresh when enabled again.
     */
    public double update(boolean enabled, double yaw, double dt, double strength, double returnSpeed) {
        if (!enabled) {
            reset();
            return 0.0;
        }
        if (!initialized) {
            previousYaw = yaw;
            initialized = true;
        }
        if (!Double.isFinite(dt) || dt <= 0.0) return roll;
        double yawRate = Math.clamp(MotionModel.wrap(yaw - previousYaw) / dt, -540.0, 540.0);
        previousYaw = yaw;
        double target = Math.clamp(-yawRate * 0.012 * strength, -8.0, 8.0);
        // A lightly damped spring, so the camera overshoots once before it settles.
        double frequency = 7.0 * returnSpeed;
        int steps = Math.max(1, (int) Math.ceil(dt * 240.0));
        for (int i = 0; i < steps; i++) {
            double h = dt / steps;
            velocity += ((target - roll) * frequency * frequency - 2.0 * 0.35 * frequency * velocity) * h;
            roll += velocity * h;
        }
        return roll;
    }
}
