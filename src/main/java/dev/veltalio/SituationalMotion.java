/*
 * Turns player movement into small camera offsets for pitch, yaw, roll, vertical and lateral. Each
 * update compares its inputs with the previous call's state and adds impulses to the axis
 * velocities for step-ups or step-downs, crouch toggles, entering or leaving water, submerging and
 * new damage. It then runs the springs in substeps, pulling them toward targets set by how fast
 * the smoothed forward and sideways input is changing. The first call after construction or reset
 * only records state. reset clears the springs and counters; the recorded flags are seeded again
 * on the next call.
 */
package dev.veltalio;

final class SituationalMotion {
    /**
     * Scales the time given to every axis; any value other than 1 switches the axes to closed-form
     * stepping.
     */
    private double responseSpeed = 1;

    void setResponseSpeed(double value) {
        responseSpeed = value;
    }

    private static final class Axis {
        double value, velocity;

        void reset() {
            value = velocity = 0;
        }

        void step(double target, double dt, boolean exact) {
            if (!exact) {
                // Semi-implicit Euler step of a spring with stiffness 144 (natural frequency 12)
                // and damping 18, which is underdamped.
                velocity += ((target - value) * 144 - velocity * 18) * dt;
                value += velocity * dt;
                return;
            }
            // Closed-form damped-spring solution over the step.
            double error = value - target;
            // Damped frequency sqrt(144 - 9²), where 9 is half the damping of 18.
            double w = Math.sqrt(63);
            double decay = Math.exp(-9 * dt), c = Math.cos(w * dt), s = Math.sin(w * dt);
            value = target + decay * (error * c + (velocity + 9 * error) * s / w);
            velocity = decay * (velocity * c - (9 * velocity + 144 * error) * s / w);
        }
    }

    private final Axis pitch = new Axis(), roll = new Axis(), yaw = new Axis(), vertical = new Axis(),
            lateral = new Axis();
    private boolean initialized, grounded, crouched, water, submerged;
    private double height, downSpeed, forward, sideways;
    private int hurt, events;

    void reset() {
        initialized = false;
        downSpeed = 0;
        sideways = 0;
        forward = 0;
        hurt = 0;
        events = 0;
        pitch.reset();
        roll.reset();
        yaw.reset();
        vertical.reset();
        lateral.reset();
    }

    /**
     * Uses the default directional strength of 1.25.
     */
    MotionModel.Pose update(MotionModel.Input in, MotionContext c, double dt, double impacts) {
        return update(in, c, dt, impacts, 1.25);
    }

    MotionModel.Pose update(MotionModel.Input in, MotionContext c, double dt, double impacts, double directionStrength) {
        // Seeding the previous state keeps the first call from firing any impulse.
        if (!initialized) {
            grounded = in.grounded();
            crouched = in.crouching();
            water = c.water();
            submerged = c.submerged();
            height = in.height();
            hurt = c.hurtTicks();
            initialized = true;
        }
        // Example: with no earlier events this is sin(2.39996) ≈ 0.675, so the side varies between
        // events but is the same for a given count.
        double direction = Math.sin((events + 1) * 2.39996);   // deterministic side per event
        if (!c.water() && !c.climbing() && !in.freeFlight()) {
            double dh = in.height() - height;
            // Counts as a step only when grounded on both calls and the height changed by more
            // than 0.015 and at most 0.65; larger jumps are ignored.
            if (grounded && in.grounded() && Double.isFinite(dh) && Math.abs(dh) > .015 && Math.abs(dh) <= .65) {
                // Example: a 0.25 rise with impacts 1 gives a step of 0.5, so pitch velocity goes
                // up by 2.5.
                double step = Math.copySign(Math.sqrt(Math.abs(dh)), dh) * impacts;
                pitch.velocity += step * 5;
                vertical.velocity -= step * .16;
                roll.velocity += Math.abs(step) * direction * 2;
                events++;
            }
            // A crouch toggle tips pitch forward when crouching and back when standing.
            if (crouched != in.crouching()) {
                double sign = in.crouching() ? 1 : -1;
                pitch.velocity += sign * 4 * impacts;
                vertical.velocity -= sign * .1 * impacts;
                roll.velocity += direction * .7 * impacts;
                events++;
            }
        }
        if (c.water() != water) {
            // Entry force grows with the previous call's downward speed, 0.22 + 0.09 * speed, up
            // to 1.8; leaving water uses 0.28.
            double force = c.water() ? Math.min(1.8, .22 + downSpeed * .09) : .28;
            pitch.velocity += force * (c.water() ? 5 : -3) * impacts;
            vertical.velocity -= force * .16 * impacts;
            roll.velocity += force * direction * 3 * impacts;
            events++;
        } else if (c.water() && c.submerged() != submerged) {
            pitch.velocity += (c.submerged() ? 1 : -1) * 1.8 * impacts;
            vertical.velocity += (c.submerged() ? -.04 : .04) * impacts;
        }
        // A hurt-tick count above the stored one counts as a new hit.
        if (c.hurtTicks() > hurt) {
            roll.velocity += direction * 7 * impacts;
            pitch.velocity -= 3 * impacts;
            events++;
        }
        // Stores this call's state for the next call's comparisons.
        grounded = in.grounded();
        crouched = in.crouching();
        water = c.water();
        submerged = c.submerged();
        height = in.height();
        downSpeed = Math.max(0, -in.verticalSpeed());
        hurt = c.hurtTicks();

        // Substeps are at most 1/240 s long: dt 0.05 gives 12 steps of about 4.2 ms; a zero frame
        // time takes none.
        int steps = Math.max(0, (int) Math.ceil(dt * 240));
        for (int i = 0; i < steps; i++) {
            double h = dt / steps;
            double f0 = forward, s0 = sideways;
            // Per-substep smoothing rate of 5 per second, so it does not depend on how long each
            // substep is.
            double k = 1 - Math.exp(-h * 5);   // exponential input smoothing
            forward += (in.forward() - forward) * k;
            sideways += (in.sideways() - sideways) * k;
            // fa and sa are the rates of change of the smoothed input; their negated, clamped
            // values are the spring targets.
            double fa = (forward - f0) / h, sa = (sideways - s0) / h;
            // Directional lean is off in water, while climbing and in free flight, so the springs
            // settle back to zero.
            double gain = c.water() || c.climbing() || in.freeFlight() ? 0 : directionStrength;
            pitch.step(Math.clamp(-fa * .028, -.65, .65) * gain, h * responseSpeed, responseSpeed != 1);
            roll.step(Math.clamp(-sa * .035, -.7, .7) * gain, h * responseSpeed, responseSpeed != 1);
            yaw.step(Math.clamp(-sa * .012, -.25, .25) * gain, h * responseSpeed, responseSpeed != 1);
            vertical.step(Math.clamp(-Math.abs(fa) * .0003, -.012, 0) * gain, h * responseSpeed, responseSpeed != 1);
            lateral.step(Math.clamp(-sa * .00045, -.014, .014) * gain, h * responseSpeed, responseSpeed != 1);
        }
        return new MotionModel.Pose(pitch.value, yaw.value, roll.value, vertical.value, lateral.value);
    }
}
