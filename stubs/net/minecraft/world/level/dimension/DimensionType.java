// Stand-in for Minecraft's DimensionType (not the real game): the level's dimension properties asked about.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasSkyLight) {
    public static final DimensionType OVERWORLD = new DimensionType(true);
}
