/*
 * Eases a stored inverse distance toward the reciprocal of each clamped sample and returns its
 * reciprocal; after reset, the first sample is taken directly.
 */
package dev.veltalio;

/** Smooths the aimed focus distance, filtering in inverse-distance space. */
public final class AimDepth {
	private double inverse;

	public void reset() {
		inverse = 0.0;
	}

	public double update(double distance, double dt) {
		return update(distance, dt, 0.055);
	}

	public double update(double distance, double dt, double response) {
		double target = 1.0 / Math.clamp(distance, 0.25, 64.0);
		if (this.inverse == 0.0) {
			this.inverse = target;
		} else if (Double.isFinite(dt) && dt > 0.0) {
			// The blend factor is 1 - e^(-dt/response), so a dt equal to response closes about 63%
			// of the gap.
			this.inverse += (target - this.inverse) * -Math.expm1(-dt / response);
		}
		return 1.0 / this.inverse;
	}
}
