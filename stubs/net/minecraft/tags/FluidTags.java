// Stand-in for Minecraft's FluidTags (not the real game): the fluid tags asked about.
package net.minecraft.tags;

import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    public static final TagKey<Fluid> WATER = new TagKey<>("water");

    private FluidTags() {}
}
