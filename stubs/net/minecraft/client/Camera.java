// Stand-in for Minecraft's Camera (not the real game): placed at the camera entity's eye each frame, with rotation and basis.
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.attribute.EnvironmentAttributeProbe;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public class Camera {
    private static final Vector3fc FORWARDS = new Vector3f(0.0F, 0.0F, -1.0F);
    private static final Vector3fc UP = new Vector3f(0.0F, 1.0F, 0.0F);
    private static final Vector3fc LEFT = new Vector3f(-1.0F, 0.0F, 0.0F);
    /** Third-person distance behind the eye, in blocks. */
    private static final double THIRD_PERSON_DISTANCE = 4.0;
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(FORWARDS);
    private final Vector3f up = new Vector3f(UP);
    private final Vector3f left = new Vector3f(LEFT);
    /** Bit 1: the position changed, bit 2: the rotation changed, since the view matrix was last built. */
    private int matrixPropertiesDirty;
    private Entity entity;
    private boolean detached;
    private boolean panoramicMode;
    private float eyeHeight, eyeHeightOld;
    private float fovModifier = 1.0F, oldFovModifier = 1.0F;
    private final EnvironmentAttributeProbe attributeProbe = new EnvironmentAttributeProbe();

    /** Per tick: the eye height and the sprint FOV modifier ease toward the entity's. */
    public void tick() {
        Entity target = Minecraft.getInstance().getCameraEntity();
        if (target == null) return;
        follow(target);
        eyeHeightOld = eyeHeight;
        eyeHeight += (target.getEyeHeight() - eyeHeight) * 0.5F;
        oldFovModifier = fovModifier;
        float wanted = target instanceof net.minecraft.client.player.LocalPlayer player && player.isSprinting() ? 1.15F : 1.0F;
        fovModifier += (wanted - fovModifier) * 0.5F;
    }

    /** Puts the camera at the camera entity's interpolated eye, looking along its view rotation. */
    public void alignWithEntity(float partialTicks) {
        Minecraft mc = Minecraft.getInstance();
        Entity target = mc.getCameraEntity();
        follow(target);
        CameraType type = mc.options.getCameraType();
        detached = !type.isFirstPerson();
        float yaw = target.getViewYRot(partialTicks), pitch = target.getViewXRot(partialTicks);
        if (type.isMirrored()) {
            yaw += 180.0F;
            pitch = -pitch;
        }
        setRotation(yaw, pitch);
        setPosition(target.getPosition(partialTicks).add(0.0, Mth.lerp(partialTicks, eyeHeightOld, eyeHeight), 0.0));
        if (detached) {
            // Back away from the eye, stopping short of blocks behind.
            Vec3 back = new Vec3(forwards).scale(-THIRD_PERSON_DISTANCE);
            HitResult hit = mc.level.clip(new ClipContext(position, position.add(back), ClipContext.Block.VISUAL,
                    ClipContext.Fluid.NONE, target));
            double distance = hit.getType() == HitResult.Type.MISS ? THIRD_PERSON_DISTANCE
                    : Math.max(0.0, position.distanceTo(hit.getLocation()) - 0.1);
            setPosition(position.add(new Vec3(forwards).scale(-distance)));
        }
    }

    /** A new camera entity starts at its own eye height, with nothing to ease from. */
    private void follow(Entity target) {
        if (target == entity) return;
        entity = target;
        eyeHeight = eyeHeightOld = target.getEyeHeight();
    }

    /** The vertical field of view in degrees: the FOV option, widened while sprinting. */
    public float calculateFov(float partialTicks) {
        return Minecraft.getInstance().options.fov().get() * Mth.lerp(partialTicks, oldFovModifier, fovModifier);
    }

    /** Yaw 0 looks along +z and yaw 90 along -x; positive pitch looks down. */
    protected void setRotation(float yaw, float pitch) {
        this.xRot = pitch;
        this.yRot = yaw;
        rotation.rotationYXZ((float) Math.PI - (float) Math.toRadians(yaw), (float) -Math.toRadians(pitch), 0.0F);
        FORWARDS.rotate(rotation, forwards);
        UP.rotate(rotation, up);
        LEFT.rotate(rotation, left);
        matrixPropertiesDirty |= 2;
    }

    protected void setPosition(Vec3 position) {
        this.position = position;
        matrixPropertiesDirty |= 1;
    }

    public Vec3 position() { return position; }
    public Quaternionf rotation() { return rotation; }
    public float xRot() { return xRot; }
    public float yRot() { return yRot; }
    public boolean isDetached() { return detached; }
    public boolean isPanoramicMode() { return panoramicMode; }
    public EnvironmentAttributeProbe attributeProbe() { return attributeProbe; }
}
