// Stand-in for Minecraft's BlockState (not the real game): a placed block kind with its shape and collision.
package net.minecraft.world.level.block.state;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Only these five fixed states exist, unlike the game, where each block has its own states and
 * behaviour.
 */
public final class BlockState {
    public static final BlockState AIR = new BlockState("air", VoxelShape.EMPTY, false, false);
    public static final BlockState STONE = new BlockState("stone", VoxelShape.BLOCK, true, false);
    /**
     * Glass returns the full block for its visual shape here, unlike the game's glass, whose
     * visual shape is empty.
     */
    public static final BlockState GLASS = new BlockState("glass", VoxelShape.BLOCK, true, false);
    public static final BlockState SLAB = new BlockState("slab", new VoxelShape(List.of(new AABB(0, 0, 0, 1, 0.5, 1))), true, false);
    /** A thin plate along the block's south (+z) face; a player inside the block climbs it. */
    public static final BlockState LADDER = new BlockState("ladder", new VoxelShape(List.of(new AABB(0, 0, 0.8125, 1, 1, 1))), true, true);
    public static final Map<String, BlockState> BY_NAME = Map.of("air", AIR, "stone", STONE, "glass", GLASS, "slab", SLAB, "ladder", LADDER);

    private final String name;
    private final VoxelShape shape;
    private final boolean collides, climbable;

    private BlockState(String name, VoxelShape shape, boolean collides, boolean climbable) {
        this.name = name;
        this.shape = shape;
        this.collides = collides;
        this.climbable = climbable;
    }

    public boolean isAir() { return this == AIR; }

    public boolean isClimbable() { return climbable; }

    public VoxelShape getVisualShape(BlockGetter level, BlockPos pos, CollisionContext context) { return shape; }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) { return shape; }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return collides ? shape : VoxelShape.EMPTY; }

    @Override public String toString() { return name; }
}
