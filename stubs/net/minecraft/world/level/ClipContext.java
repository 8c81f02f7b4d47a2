// Stand-in for Minecraft's ClipContext (not the real game): a ray's ends and which block and fluid shapes stop it.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    private final Vec3 from, to;
    private final Block block;
    private final Fluid fluid;
    private final CollisionContext collisionContext;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.collisionContext = CollisionContext.of(entity);
    }

    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }

    public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) {
        return switch (block) {
            case COLLIDER -> state.getCollisionShape(level, pos);
            case OUTLINE -> state.getShape(level, pos);
            case VISUAL -> state.getVisualShape(level, pos, collisionContext);
        };
    }

    public boolean picksFluid(FluidState state) {
        return fluid == Fluid.ANY && !state.isEmpty();
    }

    /**
     * The game also has FALLDAMAGE_RESETTING.
     */
    public enum Block { COLLIDER, OUTLINE, VISUAL }

    /**
     * Only NONE and ANY exist here. The game also has SOURCE_ONLY and WATER.
     */
    public enum Fluid { NONE, ANY }
}
