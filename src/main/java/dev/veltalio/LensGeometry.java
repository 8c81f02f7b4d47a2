/*
 * Maps points between recorded and displayed lens space for a radial distortion whose strength
 * comes from coefficient. sample takes a displayed point to the source point it reads. display
 * numerically inverts that same mapping, and displayRecorded adds the pose-driven frame shift and
 * shear on top of display. sample and display both switch formula on ScopePassBridge.installed(),
 * so each branch must stay paired with its inverse.
 */
package dev.veltalio;

/** Radial lens distortion and its inverse for display. */
public final class LensGeometry {
	private LensGeometry() {}

	/** Above 0.3 the coefficient saturates gradually instead of growing linearly. */
	public static double coefficient(double distortion) {
		double k = Math.max(0, distortion);
		// Beyond 0.3 the excess approaches 0.34, so the result stays below 0.64; distortion 0.5
		// gives 0.3 + 0.34 * (1 - e^-0.526) ≈ 0.439.
		return k <= .3 ? k : .3 + .34 * -Math.expm1(-(k - .3) / .38);
	}

	/** Frame shift from the pose, bounded, then corrected horizontally for the aspect. */
	public static Point frameShift(MotionModel.Pose pose, double optics, double aspect) {
		pose = OpticalMotion.pose(pose);
		// Each axis is clamped to ±0.008 before scaling, so with amount at most 1.5 and aspect
		// floored at 0.1, x stays within ±0.12 and y within ±0.012.
		double amount = Math.clamp(optics, 0, 1.5);
		return new Point(
				Math.clamp(pose.yaw() * .00022 + pose.roll() * .0012, -.008, .008) * amount / Math.max(.1, aspect),
				Math.clamp(pose.pitch() * .0009 + pose.vertical() * .12, -.008, .008) * amount);
	}

	public record Point(double x, double y) {}

	/** Displayed position of a recorded point, after the pose's frame shift and shear. */
	public static Point displayRecorded(double x, double y, double distortion, double aspect, MotionModel.Pose pose, double optics) {
		pose = OpticalMotion.pose(pose);
		Point frame = frameShift(pose, optics, aspect);
		double sx = Math.clamp(pose.roll(), -4, 4) * .00016;
		double sy = Math.clamp(pose.pitch(), -4, 4) * .00012;
		Point d = display(x - frame.x, y - frame.y, distortion, aspect);
		// The shear depends on the displayed y, which is the result itself, so the point is solved
		// again four times using the previous estimate's y.
		for (int i = 0; i < 4; i++) {
			d = display(x - frame.x - sx * d.y, y - frame.y - sy * d.y, distortion, aspect);
		}
		return d;
	}

	public static Point sample(double x, double y, double distortion) {
		return sample(x, y, distortion, 1);
	}

	public static Point sample(double x, double y, double distortion, double aspect) {
		aspect = Math.max(.1, aspect);
		double k = coefficient(distortion);
		double densityModel = 1 - 1.18 * k;
		double r2 = (x * x * aspect * aspect + y * y) / (aspect * aspect + 1);
		double h2 = k * 0.18 * r2 * r2;
		double model = ScopePassBridge.installed() ? 1 / (1 + k * r2 + h2) : densityModel / (1 - k * r2 - h2);
		return new Point(x * model, y * model);
	}

	/** Inverts the same density as sample. */
	public static Point display(double sourceX, double sourceY, double distortion) {
		return display(sourceX, sourceY, distortion, 1);
	}

	/** Inverts the same density as sample, taking the aspect into account. */
	public static Point display(double sourceX, double sourceY, double distortion, double aspect) {
		double radius = Math.max(Math.abs(sourceX), Math.abs(sourceY));
		if (radius < 1e-10) {
			return new Point(0, 0);
		}
		aspect = Math.max(.1, aspect);
		double k = coefficient(distortion);
		// Starting guess for the second solver: with no radial terms its root is 1 / a. It is
		// capped at 1 / radius so the displayed point stays inside the unit square. a stays
		// positive because coefficient is below 0.64 and 1.18 * 0.64 < 1.
		double d = Math.min(1 / radius, 1 / (1 - 1.18 * k));
		double a = 1 - 1.18 * k;
		double r2 = (sourceX * sourceX * aspect * aspect + sourceY * sourceY) / (aspect * aspect + 1);
		double b = k * r2;
		double c = k * 0.18 * r2 * r2;
		double low = 1;
		double high = 1 / radius;
		if (ScopePassBridge.installed()) {
			// Newton's method, safeguarded by the bracket [low, high].
			d = Math.min(high, 1 + b + c);
			for (int i = 0; i < 16; i++) {
				double r2e = d * d;
				double denominator = 1 + b * r2e + c * r2e * r2e;
				// err is zero when sample's first formula, applied to d times the source point,
				// returns the source point.
				double err = d / denominator - 1;
				if (Math.abs(err) < 1e-14) {
					break;
				}
				if (err < 0) {
					low = d;
				} else {
					high = d;
				}
				double derivative = (1 - b * r2e - 3 * c * r2e * r2e) / (denominator * denominator);
				double next = d - err / derivative;
				d = Double.isFinite(next) && next > low && next < high ? next : (low + high) * .5;
			}
			return new Point(sourceX * d, sourceY * d);
		}
		for (int i = 0; i < 10; i++) {
			double r2e = d * d;
			// f is zero where sample's second formula, applied at d times the source, returns the
			// source: a·d = 1 − b·d² − c·d⁴, and e is its derivative.
			double f = a * d + b * r2e + c * r2e * r2e - 1;
			double e = a + 2 * b * d + 4 * c * r2e * d;
			d = Math.clamp(d - f / e, 0, 1 / radius);
		}
		return new Point(sourceX * d, sourceY * d);
	}
}
