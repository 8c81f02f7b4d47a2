// Stand-in for Minecraft's EnvironmentAttribute (not the real game): a named value the environment supplies.
package net.minecraft.world.attribute;

public record EnvironmentAttribute<V>(String name) {}
