// Stand-in for Minecraft's ClientLevel (not the real game): placed blocks over flat ground, water, rain, light, a voxel raycast.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class ClientLevel implements BlockGetter {
    /** Blocks below this height are stone unless a placed block replaces them. */
    public static final int GROUND_Y = 64;
    private static final int SKY_Y = 320;
    private final Map<BlockPos, BlockState> placed = new HashMap<>();
    private final Set<BlockPos> water = new HashSet<>();
    private float rainLevel, oRainLevel;
    /**
     * One level for the whole world: getMaxLocalRawBrightness ignores its position, where the real
     * level combines block and sky light at that block.
     */
    private int light = 15;
    private long dayTime = 1000;

    public void tick() {
        oRainLevel = rainLevel;
        dayTime++;
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = placed.get(pos);
        if (state != null) return state;
        // The real level reads blocks from chunks sent by the server; here anything not placed is
        // stone below GROUND_Y and air from it upward.
        return pos.getY() < GROUND_Y ? BlockState.STONE : BlockState.AIR;
    }

    public void setBlock(BlockPos pos, BlockState state) {
        placed.put(pos.immutable(), state);
        if (!state.isAir() && !state.isClimbable()) water.remove(pos);
    }

    public FluidState getFluidState(BlockPos pos) {
        return water.contains(pos) ? FluidState.WATER : FluidState.EMPTY;
    }

    /** Fills the block with water; a solid block there is cleared first. */
    public void setWater(BlockPos pos, boolean filled) {
        BlockPos key = pos.immutable();
        if (!filled) {
            water.remove(key);
            return;
        }
        if (!getBlockState(key).getCollisionShape(this, key).isEmpty()) placed.put(key, BlockState.AIR);
        water.add(key);
    }

    /**
     * A fixed value: the real level reports the type of its own dimension, such as the Nether or
     * the End.
     */
    public DimensionType dimensionType() { return DimensionType.OVERWORLD; }

    public float getRainLevel(float partialTick) { return Mth.lerp(partialTick, oRainLevel, rainLevel); }

    public void setRainLevel(float level) { rainLevel = Math.clamp(level, 0.0F, 1.0F); }

    /** Raining at a block when it rains and nothing but air lies above it. */
    public boolean isRainingAt(BlockPos pos) {
        // Unlike the real level, no biome is consulted, so with a rain level of 0.3 any column
        // with only air above counts as raining.
        return rainLevel > 0.2F && canSeeSky(pos);
    }

    public boolean canSeeSky(BlockPos pos) {
        for (int y = pos.getY() + 1; y < SKY_Y; y++)
            if (!getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).isAir()) return false;
        return true;
    }

    /** The light level the player input set (0..15). */
    public int getMaxLocalRawBrightness(BlockPos pos) { return light; }

    public void setLight(int level) { light = Math.clamp(level, 0, 15); }

    public long getDayTime() { return dayTime; }

    public void setDayTime(long time) { dayTime = time; }

    /** The collision boxes of every block that the box touches, in world coordinates. */
    public List<AABB> collisions(AABB box) {
        var boxes = new java.util.ArrayList<AABB>();
        for (int x = Mth.floor(box.minX) - 1; x <= Mth.floor(box.maxX); x++)
            for (int y = Mth.floor(box.minY) - 1; y <= Mth.floor(box.maxY); y++)
                for (int z = Mth.floor(box.minZ) - 1; z <= Mth.floor(box.maxZ); z++) {
                    var pos = new BlockPos(x, y, z);
                    for (AABB shape : getBlockState(pos).getCollisionShape(this, pos).boxes()) {
                        AABB placedBox = shape.move(x, y, z);
                        if (placedBox.intersects(box)) boxes.add(placedBox);
                    }
                }
        return boxes;
    }

    /** Walks the blocks along the ray in order and returns the first shape (or picked fluid) that it meets. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
        int endX = Mth.floor(to.x), endY = Mth.floor(to.y), endZ = Mth.floor(to.z);
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        double tMaxX = boundary(from.x, x, dx), tMaxY = boundary(from.y, y, dy), tMaxZ = boundary(from.z, z, dz);
        double tDeltaX = dx == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(dx);
        double tDeltaY = dy == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(dy);
        double tDeltaZ = dz == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(dz);
        int steps = Math.abs(endX - x) + Math.abs(endY - y) + Math.abs(endZ - z);
        for (int i = 0; i <= steps; i++) {
            BlockPos pos = new BlockPos(x, y, z);
            double best = Double.POSITIVE_INFINITY;
            BlockState state = getBlockState(pos);
            for (AABB shape : context.getBlockShape(state, this, pos).boxes()) {
                double t = shape.move(x, y, z).clipFraction(from, to);
                if (t >= 0) best = Math.min(best, t);
            }
            FluidState fluid = getFluidState(pos);
            if (context.picksFluid(fluid)) {
                double t = new AABB(x, y, z, x + 1, y + fluid.getHeight(this, pos), z + 1).clipFraction(from, to);
                if (t >= 0) best = Math.min(best, t);
            }
            if (best != Double.POSITIVE_INFINITY) return new BlockHitResult(from.lerp(to, best), pos, false);
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                x += stepX;
                tMaxX += tDeltaX;
            } else if (tMaxY <= tMaxZ) {
                y += stepY;
                tMaxY += tDeltaY;
            } else {
                z += stepZ;
                tMaxZ += tDeltaZ;
            }
        }
        return BlockHitResult.miss(to, BlockPos.containing(to));
    }

    /** The ray fraction at which it first leaves the starting cell along one axis. */
    private static double boundary(double start, int cell, double delta) {
        if (delta > 0) return (cell + 1 - start) / delta;
        if (delta < 0) return (start - cell) / -delta;
        return Double.POSITIVE_INFINITY;
    }
}
