// Stand-in for Minecraft's FluidState (not the real game): the fluid in a block and its surface height.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;

public record FluidState(Fluid fluid) {
    public static final FluidState EMPTY = new FluidState(Fluid.EMPTY);
    public static final FluidState WATER = new FluidState(Fluid.WATER);
    /** The surface of a water block with no water above it, in block units. */
    public static final float SURFACE = 0.9F;

    public boolean isEmpty() { return fluid == Fluid.EMPTY; }

    public boolean is(TagKey<Fluid> tag) { return fluid.is(tag); }

    /** Full height when the same fluid lies above, otherwise the surface height; 0 when empty. */
    public float getHeight(BlockGetter level, BlockPos pos) {
        if (isEmpty()) return 0.0F;
        return level.getFluidState(pos.above()).fluid == fluid ? 1.0F : SURFACE;
    }
}
