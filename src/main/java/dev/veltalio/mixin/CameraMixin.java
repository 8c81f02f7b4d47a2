/*
 * Moves and turns the main camera to a body-mounted position after vanilla aligns it with the
 * player, and widens its field of view. The mount hook feeds the player's eye position and look
 * angles into VeltaLio.RIG every frame. When the mod is active, it then offsets the camera by a
 * downward drop and the rig pose, shortens the offset so the camera stops before blocks, and adds
 * the pose's yaw, pitch and roll. The FOV hook stores the field of view in RIG.opticalFov for
 * other code to read. Both hooks skip passes where ScopePassBridge reports a secondary render.
 */
package dev.veltalio.mixin;

import dev.veltalio.CameraBasis;
import dev.veltalio.CameraProfile;
import dev.veltalio.VeltaLio;
import dev.veltalio.MotionModel;
import dev.veltalio.ScopePassBridge;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Camera.class)
public abstract class CameraMixin {
    /**
     * Reused for every block lookup in the mount-space scan.
     */
    @Unique private final BlockPos.MutableBlockPos bodycam$probeBlock = new BlockPos.MutableBlockPos();
    @Shadow private float xRot;
    @Shadow private float yRot;
    @Shadow @Final private Quaternionf rotation;
    @Shadow @Final private Vector3f forwards;
    @Shadow @Final private Vector3f up;
    @Shadow @Final private Vector3f left;
    @Shadow private int matrixPropertiesDirty;

    @Shadow protected abstract void setRotation(float yaw, float pitch);
    @Shadow protected abstract void setPosition(Vec3 position);
    @Shadow public abstract Vec3 position();

    @Inject(method = "alignWithEntity", at = @At("RETURN"))
    private void veltalio$mount(float partialTicks, CallbackInfo info) {
        // Only the game's main camera is changed; other Camera instances pass through untouched.
        if ((Object) this != Minecraft.getInstance().gameRenderer.mainCamera()) return;
        if (ScopePassBridge.secondary()) return;
        // The rig is updated before the active check, so its pose stays current even while the
        // effect is off.
        VeltaLio.RIG.update(partialTicks, position(), yRot, xRot);
        if (!VeltaLio.active()) return;

        final Minecraft mc = Minecraft.getInstance();
        final LocalPlayer player = mc.player;
        final MotionModel.Pose pose = VeltaLio.RIG.pose;
        final CameraProfile profile = VeltaLio.profile();
        // While the player is swimming or gliding, or the eyes are below 0.8 blocks, there is no
        // downward drop. In that case only FIELDTAPE in water keeps 60% of the pose's vertical
        // bob.
        final boolean lowPose = player.isVisuallySwimming() || player.isFallFlying()
                || player.getEyeHeight() < 0.8;
        // Example: if drop × height × scale is 0.30, crouching lowers the camera 0.30 × 0.65 =
        // 0.195 blocks.
        final double mount = lowPose ? 0.0
                : profile.drop * VeltaLio.settings().height * player.getScale()
                * (player.isCrouching() ? 0.65 : 1.0);
        final double vertical = lowPose
                ? profile == CameraProfile.FIELDTAPE && player.isInWater()
                ? pose.vertical() * 0.6 : 0
                : pose.vertical();
        // The lateral pose runs along the negated left vector, and the vertical term minus the
        // mount drop goes on y.
        Vec3 offset = new Vec3(left)
                .scale(-pose.lateral())
                .add(0, -mount + vertical, 0);

        // FIELDTAPE discards the offset computed above and uses the rig's own mount offset
        // instead.
        if (profile == CameraProfile.FIELDTAPE) offset = VeltaLio.RIG.mountOffset;
        Vec3 origin = position();
        double clear = 1.0;
        double length = offset.length();
        // When every block the offset box touches has an empty visual shape, the ray casts are
        // skipped and clear stays 1.
        final boolean empty = profile == CameraProfile.FIELDTAPE
                && bodycam$emptyMountSpace(origin, offset);
        // Cast from the eight corners of a small box so the camera stops short of blocks.
        for (int sample = 0; sample < 8 && !empty && length > 1.0E-4; sample++) {
            // Bits 0, 1 and 2 of sample choose the sign on x, y and z; sample 5 (binary 101)
            // starts at +0.06, -0.06, +0.06.
            Vec3 start = origin.add(
                    (sample & 1) == 0 ? -0.060 : 0.060,
                    (sample & 2) == 0 ? -0.060 : 0.060,
                    (sample & 4) == 0 ? -0.060 : 0.060
            );
            final BlockHitResult hit = mc.level.clip(new ClipContext(
                    start,
                    start.add(offset),
                    ClipContext.Block.VISUAL,
                    ClipContext.Fluid.NONE,
                    player
            ));
            // clear becomes the smallest fraction of the offset any corner can travel, kept 0.025
            // blocks short of the hit; length 0.5 with a hit 0.3 away gives (0.3 - 0.025) / 0.5 =
            // 0.55.
            if (hit.getType() != HitResult.Type.MISS) {
                clear = Math.min(
                        clear,
                        Math.max(0, start.distanceTo(hit.getLocation()) - 0.025) / length
                );
            }
        }
        setPosition(origin.add(offset.scale(clear)));
        // Pose angles are added to the vanilla yaw and pitch, and the roll is applied afterwards
        // to the quaternion that setRotation just set, so it is not overwritten.
        setRotation(yRot + (float) pose.yaw(), xRot + (float) pose.pitch());
        rotation.rotateZ((float) Math.toRadians(pose.roll()));
        // Direction vectors are refreshed from the rolled quaternion, and the two low dirty bits
        // are set because both position and rotation changed.
        CameraBasis.update(rotation, forwards, up, left);
        matrixPropertiesDirty |= 3;
    }

    @Unique
    private boolean bodycam$emptyMountSpace(Vec3 origin, Vec3 offset) {
        // The 0.06 radius matches the corner spread of the ray casts, so the scanned block range
        // covers every start and end point.
        final double radius = 0.06;
        final int minimumX = Mth.floor(origin.x + Math.min(0, offset.x) - radius);
        final int maximumX = Mth.floor(origin.x + Math.max(0, offset.x) + radius);
        final int minimumY = Mth.floor(origin.y + Math.min(0, offset.y) - radius);
        final int maximumY = Mth.floor(origin.y + Math.max(0, offset.y) + radius);
        final int minimumZ = Mth.floor(origin.z + Math.min(0, offset.z) - radius);
        final int maximumZ = Mth.floor(origin.z + Math.max(0, offset.z) + radius);
        final ClientLevel level = Minecraft.getInstance().level;
        final CollisionContext context = CollisionContext.of(Minecraft.getInstance().player);
        for (int z = minimumZ; z <= maximumZ; z++)
            for (int y = minimumY; y <= maximumY; y++)
                for (int x = minimumX; x <= maximumX; x++)
                    if (!level.getBlockState(bodycam$probeBlock.set(x, y, z))
                            .getVisualShape(level, bodycam$probeBlock, context).isEmpty())
                        return false;
        return true;
    }

    @Inject(method = "calculateFov", at = @At("RETURN"), cancellable = true)
    private void veltalio$wideLens(float partial, CallbackInfoReturnable<Float> result) {
        if (ScopePassBridge.secondary()) return;
        // The unmodified value is stored first, so opticalFov is set even when the mod is inactive
        // or the player is scoping.
        VeltaLio.RIG.opticalFov = result.getReturnValue();
        if (!VeltaLio.active() || Minecraft.getInstance().player.isScoping()) return;
        float fov = result.getReturnValue();
        // With stable FOV on, values at least 72% of the options FOV snap to it; at a setting of
        // 70, anything from 50.4 up becomes 70.
        if (VeltaLio.profile() == CameraProfile.FIELDTAPE && VeltaLio.settings().stableFov) {
            int base = Minecraft.getInstance().options.fov().get();
            if (fov >= base * 0.72) fov = base;
        }
        // Below 35 degrees the value is left as vanilla computed it.
        if (fov < 35.0F) return;
        // The bonus is scaled by fov / 70, capped at 1, and the sum is capped at 115 but never set
        // below fov; a bonus of 20 gives 90 at 70, and 56 + 16 = 72 at 56.
        double addition = VeltaLio.profile().fovBonus * VeltaLio.settings().wideAngle;
        result.setReturnValue((float) Math.max(
                fov,
                Math.min(115.0, fov + addition * Math.min(1.0F, fov / 70.0F))
        ));
        if (ScopePassBridge.secondary()) return;
        // Stores the widened value so the optics match what is rendered.
        VeltaLio.RIG.opticalFov = result.getReturnValue();
    }
}
