/*
 * Maps a screen point to its source point on the CPU. The pose passes through OpticalMotion,
 * LensGeometry.sample warps the point, and the frame shift is added. Roll and pitch, each clamped
 * to ±4, then add offsets that grow with y.
 */
package dev.veltalio;

/** CPU-side evaluation of the lens geometry plus optical motion. */
public final class RecordedProjection {
    public static LensGeometry.Point source(double x, double y, double distortion, double aspect,
        MotionModel.Pose pose, double opticalStrength) {
        pose = OpticalMotion.pose(pose);
        var sampled = LensGeometry.sample(x, y, distortion, aspect);
        var frame = LensGeometry.frameShift(pose, opticalStrength, aspect);
        return new LensGeometry.Point(sampled.x() + frame.x() + Compat.clamp(pose.roll(), -4.0, 4.0) * .00016 * y,
            sampled.y() + frame.y() + Compat.clamp(pose.pitch(), -4.0, 4.0) * .00012 * y);
    }
}
