/*
 * Runs a seeded two-state timer: while idle it counts down a wait, then it starts an event with a
 * random amplitude tier, a type different from the last one, a seed and a duration, and plays it
 * until elapsed reaches duration. Each update call spends dt across both states in a loop, so one
 * long frame can finish a wait and move into the event. The returned strength is amplitude times
 * intensity, faded in over the first 20% and faded out over the last 30% of the event.
 */
package dev.veltalio;

import java.util.Random;

/** Randomly timed interference events for the body camera profile. */
public final class BodyInterference {
	private final Random random;
	private double remaining;
	private double elapsed, duration, amplitude, seed;
	private int type, previous;

	public BodyInterference(long seed) {
		this.random = new Random(seed);
		reset();
	}

	public void reset() {
		this.previous = 0;
		this.type = 0;
		this.duration = this.elapsed = 0.0;
		this.remaining = 3.0 + this.random.nextDouble() * 5.0;
	}

	public InterferenceModel.Event update(double dt, double intensity) {
		if (!Double.isFinite(intensity) || intensity <= 0.0) {
			this.type = 0;
			this.duration = this.elapsed = 0.0;
			this.remaining = 4.0;
			return new InterferenceModel.Event(0, 0.0, 0.0);
		}

		intensity = Math.min(1.5, intensity);
		if (!Double.isFinite(dt) || dt < 0.0) dt = 0.0;
		// A gap over two seconds drops any running event and restarts a four-second wait instead
		// of replaying the lost time.
		if (dt > 2.0) {
			this.type = 0;
			this.remaining = 4.0;
			dt = 0.0;
		}
		while (dt > 0.0) {
			if (this.type == 0) {
				double step = Math.min(dt, this.remaining);
				this.remaining -= step;
				dt -= step;
				if (this.remaining > 1.0E-9) break;
				double tier = this.random.nextDouble();
				this.amplitude = tier < 0.40 ? 0.25 + this.random.nextDouble() * 0.35
						: tier < 0.75 ? 0.75 + this.random.nextDouble() * 0.40
						: tier < 0.93 ? 1.35 + this.random.nextDouble() * 0.45
						: 2.05 + this.random.nextDouble() * 0.35;
				do {
					// The top two tiers (tier of 0.75 or more) only draw types 13 to 20, while the
					// others draw 1 to 20; the loop redraws until the type differs from the
					// previous one.
					this.type = tier >= 0.75 ? 13 + this.random.nextInt(8) : 1 + this.random.nextInt(20);
				} while (this.type == this.previous);
				this.previous = this.type;
				this.seed = this.random.nextDouble() * 100.0;
				this.duration = tier < 0.40 ? 0.22 + this.random.nextDouble() * 0.40 : 0.60 + this.random.nextDouble() * 0.70;
				this.elapsed = 0.0;
			} else {
				double step = Math.min(dt, this.duration - this.elapsed);
				this.elapsed += step;
				dt -= step;
				if (this.elapsed >= this.duration - 1.0E-9) {
					this.type = 0;
					// Higher intensity shortens the wait: at intensity 1 the 6 to 20 second draw
					// becomes 4 to 13.3 seconds.
					this.remaining = (6.0 + this.random.nextDouble() * 14.0) / (0.5 + intensity);
				}
			}
		}
		if (this.type == 0) return new InterferenceModel.Event(0, 0.0, this.seed);
		double progress = this.elapsed / this.duration;
		double envelope = smooth(progress / 0.20) * smooth((1.0 - progress) / 0.30);
		return new InterferenceModel.Event(this.type, envelope * this.amplitude * intensity, this.seed);
	}

	private static double smooth(double x) {
		x = Math.clamp(x, 0.0, 1.0);
		return x * x * (3.0 - 2.0 * x);
	}
}
