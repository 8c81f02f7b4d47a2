// Stand-in for Minecraft's LocalPlayer (not the real game): the player moved by plain physics from the typed input.
package net.minecraft.client.player;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends Entity {
    private static final double GRAVITY = 0.08, JUMP = 0.42;
    private static final double WALK = 0.215, SPRINT = 0.28, CROUCH = 0.065, SWIM = 0.1, SWIM_FAST = 0.2;
    private final ClientLevel level;
    /**
     * tick never reads these abilities, so flying set here has no effect, unlike on the real
     * player.
     */
    private final Abilities abilities = new Abilities();
    /** Input held this tick, set by the game from the player commands: -1..1 and keys. */
    public float forwardImpulse, leftImpulse;
    public boolean jumping, sprintKey, crouchKey;
    public int hurtTime, deathTime;
    private float health = 20.0F;
    private float scale = 1.0F;
    private boolean burning, inWater, underWater, swimming, crouching, sprinting, climbing;
    private double fallDistance;
    private boolean swinging;
    private int swingTime;
    private float attackAnim, oAttackAnim;

    public LocalPlayer(ClientLevel level) {
        this.level = level;
    }

    public void tick() {
        setOldPosAndRot();
        oAttackAnim = attackAnim;
        tickCount++;
        if (hurtTime > 0) hurtTime--;
        boolean alive = !isDeadOrDying();
        if (!alive) deathTime++;
        updateWater();
        // Unlike the real game, fire never burns out by itself: only water or setOnFire(false)
        // ends it.
        if (burning && inWater) burning = false;
        if (burning && tickCount % 20 == 0) hurt(1.0F);
        float forward = alive ? forwardImpulse : 0, left = alive ? leftImpulse : 0;
        climbing = level.getBlockState(blockPosition()).isClimbable();
        sprinting = alive && sprintKey && forward > 0 && !crouchKey;
        swimming = sprinting && underWater;
        crouching = alive && crouchKey && !swimming;

        // Fixed per-tick speeds take the place of the real movement-speed attribute, block
        // friction and potion effects, none of which change movement here.
        double speed = inWater ? (swimming ? SWIM_FAST : SWIM) : crouching ? CROUCH : sprinting ? SPRINT : WALK;
        double yaw = Math.toRadians(yRot);
        double forwardX = -Math.sin(yaw), forwardZ = Math.cos(yaw), leftX = Math.cos(yaw), leftZ = Math.sin(yaw);
        double amount = Math.max(1.0, Math.hypot(forward, left));
        double targetX = (forward * forwardX + left * leftX) / amount * speed;
        double targetZ = (forward * forwardZ + left * leftZ) / amount * speed;
        // How quickly the velocity turns toward the wanted one: grip on the ground, little in the air.
        double control = onGround ? 0.55 : inWater ? 0.2 : 0.06;
        double mx = deltaMovement.x + (targetX - deltaMovement.x) * control;
        double mz = deltaMovement.z + (targetZ - deltaMovement.z) * control;
        double my = deltaMovement.y;
        if (inWater) {
            my = my * 0.8 - 0.02;
            if (swimming) my += (getLookAngle().y * speed - my) * 0.3;
            else if (jumping && alive) my += 0.06;
        } else if (climbing) {
            mx = Math.clamp(mx, -0.15, 0.15);
            mz = Math.clamp(mz, -0.15, 0.15);
            if (alive && (forward > 0 || jumping)) my = 0.12;
            else if (crouching) my = 0.0;
            else my = Math.max(my - GRAVITY, -0.15);
        } else if (jumping && alive && onGround) {
            my = JUMP;
            if (sprinting) {
                mx += forwardX * 0.2;
                mz += forwardZ * 0.2;
            }
        } else {
            my = (my - GRAVITY) * 0.98;
        }
        Vec3 moved = move(mx, my, mz);
        onGround = my < 0 && moved.y > my;
        deltaMovement = new Vec3(moved.x == mx ? mx : 0, moved.y == my ? my : 0, moved.z == mz ? mz : 0);
        if (inWater || climbing) fallDistance = 0;
        else if (onGround) {
            if (fallDistance > 3.0) hurt((float) Math.ceil(fallDistance - 3.0));
            fallDistance = 0;
        } else if (moved.y < 0) fallDistance -= moved.y;

        if (swinging && ++swingTime >= 6) {
            swinging = false;
            swingTime = 0;
        }
        attackAnim = swingTime / 6.0F;
    }

    /** Moves by the wanted amount, stopped by block collision boxes one axis at a time; returns what was moved. */
    private Vec3 move(double dx, double dy, double dz) {
        AABB box = getBoundingBox();
        List<AABB> near = level.collisions(box.expandTowards(dx, dy, dz));
        for (AABB b : near)
            if (overlaps(box.minX, box.maxX, b.minX, b.maxX) && overlaps(box.minZ, box.maxZ, b.minZ, b.maxZ))
                dy = clip(dy, box.minY, box.maxY, b.minY, b.maxY);
        box = box.move(0, dy, 0);
        for (AABB b : near)
            if (overlaps(box.minY, box.maxY, b.minY, b.maxY) && overlaps(box.minZ, box.maxZ, b.minZ, b.maxZ))
                dx = clip(dx, box.minX, box.maxX, b.minX, b.maxX);
        box = box.move(dx, 0, 0);
        for (AABB b : near)
            if (overlaps(box.minX, box.maxX, b.minX, b.maxX) && overlaps(box.minY, box.maxY, b.minY, b.maxY))
                dz = clip(dz, box.minZ, box.maxZ, b.minZ, b.maxZ);
        setPos(position.x + dx, position.y + dy, position.z + dz);
        return new Vec3(dx, dy, dz);
    }

    private static boolean overlaps(double min, double max, double otherMin, double otherMax) {
        return min < otherMax - 1.0E-7 && max > otherMin + 1.0E-7;
    }

    private static double clip(double move, double min, double max, double otherMin, double otherMax) {
        if (move > 0 && max <= otherMin + 1.0E-7) return Math.min(move, otherMin - max);
        if (move < 0 && min >= otherMax - 1.0E-7) return Math.max(move, otherMax - min);
        return move;
    }

    private void updateWater() {
        AABB box = getBoundingBox();
        inWater = false;
        for (int x = (int) Math.floor(box.minX); x <= (int) Math.floor(box.maxX); x++)
            for (int y = (int) Math.floor(box.minY); y <= (int) Math.floor(box.maxY); y++)
                for (int z = (int) Math.floor(box.minZ); z <= (int) Math.floor(box.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    FluidState fluid = level.getFluidState(pos);
                    if (fluid.is(FluidTags.WATER) && y + fluid.getHeight(level, pos) > box.minY) inWater = true;
                }
        Vec3 eye = getEyePosition();
        BlockPos eyeBlock = BlockPos.containing(eye);
        FluidState eyeFluid = level.getFluidState(eyeBlock);
        underWater = eyeFluid.is(FluidTags.WATER) && eye.y < eyeBlock.getY() + eyeFluid.getHeight(level, eyeBlock);
    }

    /**
     * Health on the real client player is set by the server; this stub subtracts damage directly,
     * so 20 health hurt by 3 leaves 17.
     */
    public void hurt(float amount) {
        if (isDeadOrDying()) return;
        health = Math.max(0.0F, health - amount);
        hurtTime = 10;
    }

    public void die() { hurt(health); }

    public float getHealth() { return health; }

    public boolean isDeadOrDying() { return health <= 0.0F; }

    /** Asks the connection for a respawn; the game then replaces this player with a new one. */
    public void respawn() {
        Minecraft.getInstance().getConnection().requestRespawn();
    }

    /** Starts an attack swing of the main hand. */
    public void swing() {
        swinging = true;
        swingTime = 0;
    }

    /** The swing progress 0..1, interpolated within the tick. */
    public float getAttackAnim(float partialTick) {
        float change = attackAnim - oAttackAnim;
        if (change < 0.0F) change += 1.0F;
        return oAttackAnim + change * partialTick;
    }

    public void setOnFire(boolean burning) { this.burning = burning; }
    public boolean isOnFire() { return burning; }
    public boolean isInWater() { return inWater; }
    public boolean isUnderWater() { return underWater; }
    public boolean isSwimming() { return swimming; }
    public boolean isVisuallySwimming() { return swimming; }
    public boolean isCrouching() { return crouching; }
    public boolean isSprinting() { return sprinting; }
    public boolean onClimbable() { return climbing; }
    /**
     * Fixed false: this stub never glides, sleeps, spectates or looks through a spyglass, all of
     * which the real player can do.
     */
    public boolean isFallFlying() { return false; }
    public boolean isSleeping() { return false; }
    public boolean isSpectator() { return false; }
    public boolean isScoping() { return false; }
    public Abilities getAbilities() { return abilities; }
    public float getScale() { return scale; }
    public void setScale(float scale) { this.scale = scale; }

    @Override
    public float getEyeHeight() { return (swimming ? 0.4F : crouching ? 1.27F : 1.62F) * scale; }

    @Override
    public AABB getBoundingBox() {
        double half = 0.3 * scale, height = (swimming ? 0.6 : crouching ? 1.5 : 1.8) * scale;
        return new AABB(position.x - half, position.y, position.z - half, position.x + half, position.y + height, position.z + half);
    }
}
