// Stand-in for Minecraft's Entity (not the real game): position, motion and rotation state with tick interpolation.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    /** The position at the start of the current tick, for interpolation and per-tick speed. */
    public double xo, yo, zo;
    public float yRotO, xRotO;
    protected Vec3 position = Vec3.ZERO;
    protected Vec3 deltaMovement = Vec3.ZERO;
    protected float yRot, xRot;
    protected boolean onGround;
    public int tickCount;

    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }

    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }

    /** Places the entity and makes the previous tick's position the same, so nothing interpolates. */
    public void moveTo(double x, double y, double z) {
        setPos(x, y, z);
        xo = x;
        yo = y;
        zo = z;
    }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, position.x), Mth.lerp(partialTick, yo, position.y),
                Mth.lerp(partialTick, zo, position.z));
    }

    public BlockPos blockPosition() { return BlockPos.containing(position); }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public boolean onGround() { return onGround; }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yaw) { yRot = yaw; }
    public void setXRot(float pitch) { xRot = Math.clamp(pitch, -90.0F, 90.0F); }
    public float getViewYRot(float partialTick) { return Mth.lerp(partialTick, yRotO, yRot); }
    public float getViewXRot(float partialTick) { return Mth.lerp(partialTick, xRotO, xRot); }
    public Vec3 getLookAngle() { return Vec3.directionFromRotation(xRot, yRot); }

    public abstract float getEyeHeight();
    public abstract AABB getBoundingBox();

    public Vec3 getEyePosition() { return position.add(0, getEyeHeight(), 0); }

    public boolean isPassenger() { return false; }

    /** Saves this tick's starting position and rotation. */
    protected void setOldPosAndRot() {
        xo = position.x;
        yo = position.y;
        zo = position.z;
        yRotO = yRot;
        xRotO = xRot;
    }
}
