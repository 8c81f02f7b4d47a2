package dev.veltalio;

import java.util.Random;

/** Randomly timed signal interference for the trail camera profile. */
public final class InterferenceModel {
	/** One frame's interference: type 0 is none; strength scales the effect; seed varies it. */
	public record Event(int type, double strength, double seed) {}

	private final Random random;
	private double remaining, elapsed, duration, amplitude, seed;
	private int type;

	public InterferenceModel(long seed) {
		this.random = new Random(seed);
		reset();
	}

	public void reset() {
		this.type = 0;
		this.duration = this.elapsed = 0.0;
		this.remaining = 4.0 + this.random.nextDouble() * 6.0;
	}

	public Event update(double dt, double intensity) {
		if (!Double.isFinite(intensity) || intensity <= 0.0) {
			this.type = 0;
			return new Event(0, 0.0, 0.0);
		}
		intensity = Math.min(1.5, intensity);
		if (!Double.isFinite(dt) || dt < 0.0) dt = 0.0;
		if (this.type == 0) {
			this.remaining -= dt;
			if (this.remaining > 0.0) return new Event(0, 0.0, this.seed);
			// The trail camera only shows the light kinds, types 1 to 12, in short flickers.
			this.type = 1 + this.random.nextInt(12);
			this.amplitude = 0.3 + this.random.nextDouble() * 0.5;
			this.seed = this.random.nextDouble() * 100.0;
			this.duration = 0.15 + this.random.nextDouble() * 0.35;
			this.elapsed = 0.0;
		} else {
			this.elapsed += dt;
			if (this.elapsed >= this.duration) {
				this.type = 0;
				// Higher intensity shortens the gap: 8 to 30 s at 1, 5 to 20 s at 1.5.
				this.remaining = (12.0 + this.random.nextDouble() * 33.0) / (0.5 + intensity);
				return new Event(0, 0.0, this.seed);
			}
		}
		// A sine envelope: rises from 0 and falls back to 0 at the end of the event.
		double envelope = Math.sin(Math.PI * this.elapsed / this.duration);
		return new Event(this.type, envelope * this.amplitude * intensity, this.seed);
	}
}
