package dev.veltalio;

/**
 * The body camera's landing kick: the mount dips and nods forward, rolls to one side, then
 * settles. Harder landings dip deeper and ring longer.
 */
final class LandingResponse {
    private boolean active;
    private double age, amount, duration, side, turn, nod;

    void reset() {
        active = false;
        age = amount = duration = side = turn = nod = 0.0;
    }

    /**
     * Energy runs from 0.15 to 3.4; impacts counts the landings, so each one gets its own side
     * from the golden angle. Moving forward (forward in blocks per second) nods deeper, up to
     * 50% more at 4.3.
     */
    void start(double energy, int impacts, double forward, double hitScale) {
        amount = Math.min(energy, 3.0) * Math.clamp(hitScale, 0.0, 1.5);
        active = amount > 0.0;
        age = 0.0;
        // The peak comes after 0.08 s for the lightest landing and 0.17 s for the hardest.
        duration = 0.08 + 0.03 * Math.min(energy, 3.0);
        side = Math.sin(impacts * 2.39996);
        turn = Math.cos(impacts * 1.7);
        nod = 1.0 + 0.5 * Math.clamp(forward / 4.3, 0.0, 1.0);
    }

    void advance(double dt) {
        if (!active || !Double.isFinite(dt) || dt <= 0.0) return;
        age += dt;
        // After twelve peak times less than 0.02% of the kick is left.
        if (age > duration * 12.0) reset();
    }

    MotionModel.Pose pose() {
        if (!active) return MotionModel.Pose.ZERO;
        // x·e^(1−x) rises to 1 at the peak time and decays after it; the roll and turn lag a
        // little behind the dip.
        double x = age / duration, late = x * 0.75;
        double dip = amount * x * Math.exp(1.0 - x), sway = amount * late * Math.exp(1.0 - late);
        // A 4 block fall (energy about 1) dips 0.04 blocks and nods 1.8 to 2.7 degrees.
        return new MotionModel.Pose(dip * 1.8 * nod, sway * 0.25 * turn, sway * 0.9 * side,
                -dip * 0.04, 0.0);
    }
}
