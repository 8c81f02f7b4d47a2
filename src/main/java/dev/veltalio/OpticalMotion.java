package dev.veltalio;

/**
 * The pose that the lens optics follow: the rig's pose without its look inertia, since the lag of
 * the whole camera behind the head is a turn of the view, not a shake of the lens. The rig clears
 * it at the start of every update.
 */
public final class OpticalMotion {
    /** The last optical pose given out in this update, so passing it in again returns it unchanged. */
    private static MotionModel.Pose last;

    private OpticalMotion() {}

    public static void clear() {
        last = null;
    }

    public static MotionModel.Pose pose(MotionModel.Pose pose) {
        if (pose.equals(last)) return pose;
        MotionModel.Pose inertia = VeltaLio.RIG.lookInertia;
        last = new MotionModel.Pose(pose.pitch() - inertia.pitch(), pose.yaw() - inertia.yaw(),
                pose.roll() - inertia.roll(), pose.vertical() - inertia.vertical(),
                pose.lateral() - inertia.lateral());
        return last;
    }
}
