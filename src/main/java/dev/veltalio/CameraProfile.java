package dev.veltalio;

/**
 * The installable cameras. Each id is the mod id that installs the profile and the value stored
 * as the config's active camera.
 */
public enum CameraProfile {
    /** Chest-worn body camera: well below the eye, wide and strongly barrelled, dark corners. */
    FIELDTAPE("fieldtape", 0.2, 20.0, 0.3, 0.55, 0.045, 0.004),
    /** Head-mounted trail camera: near the eye, a milder wide lens and a cleaner image. */
    TRAILCAM("trailcam", 0.05, 10.0, 0.12, 0.25, 0.02, 0.0015);

    public final String id;
    /** Blocks below the eye at height 1 and scale 1. */
    public final double drop;
    /** Degrees added to a 70 degree field of view at wide angle 1. */
    public final double fovBonus;
    /** Radial distortion before LensGeometry.coefficient, at optics 1. */
    public final double distortion;
    /** Corner darkening at darkening 1, from 0 (none) to 1 (black corners). */
    public final double vignette;
    /** Grain amplitude in colour units at grain 1. */
    public final double grain;
    /** Red and blue offset at the frame edge, as a fraction of the frame, at optics 1. */
    public final double chromatic;

    CameraProfile(String id, double drop, double fovBonus, double distortion, double vignette,
            double grain, double chromatic) {
        this.id = id;
        this.drop = drop;
        this.fovBonus = fovBonus;
        this.distortion = distortion;
        this.vignette = vignette;
        this.grain = grain;
        this.chromatic = chromatic;
    }
}
