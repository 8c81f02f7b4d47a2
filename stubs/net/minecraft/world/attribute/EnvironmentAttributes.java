// Stand-in for Minecraft's EnvironmentAttributes (not the real game): the environment attributes asked about.
package net.minecraft.world.attribute;

public final class EnvironmentAttributes {
    /** The sun's angle in degrees; 0 puts it straight up. */
    public static final EnvironmentAttribute<Float> SUN_ANGLE = new EnvironmentAttribute<>("sun_angle");

    private EnvironmentAttributes() {}
}
