/*
 * Tracks the sun for a lens effect, with all state static and shared. update eases visibility
 * toward its target on every call, but samples sun angle, sky access and rain only every 0.12 s;
 * metering and heating read the results, and write packs four floats for the shader. reset clears
 * everything and zeroes the clock, so the next update samples at once. metering and write return
 * zeros unless the bodycam.experimentalSolar system property is true.
 */
package dev.veltalio;

import java.nio.ByteBuffer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Experimental sun tracking: visibility, lens heating and the on-screen sun position for the shader. */
public final class SolarLens {
	private static final boolean EXPERIMENTAL = Boolean.getBoolean("bodycam.experimentalSolar");
	private static Vec3 direction = Vec3.ZERO;
	private static double clock;
	private static double visibility;
	private static double targetVisibility;
	/**
	 * Heat from the last sample; it is zeroed whenever the sky is unavailable, the player is
	 * underwater or the sun has set.
	 */
	static double heat;

	public static double heating() {
		return heat;
	}

	static void reset() {
		heat = 0.0;
		targetVisibility = 0.0;
		visibility = 0.0;
		clock = 0.0;
		direction = Vec3.ZERO;
	}

	static double metering() {
		if (!EXPERIMENTAL) return 0.0;
		Minecraft mc = Minecraft.getInstance();
		if (mc.player == null) return 0.0;
		Vector3f facing = new Vector3f(0.0F, 0.0F, -1.0F).rotate(mc.gameRenderer.mainCamera().rotation());
		// Raising the facing dot to the 8th power makes the falloff steep: a dot of 0.9 keeps
		// about 0.43 of visibility, a dot of 0.5 about 0.004.
		return visibility * Math.pow(Math.max(0.0, direction.dot(new Vec3(facing))), 8.0);
	}

	/**
	 * Expects a loaded level and player, since neither is checked for null here.
	 */
	static void update(double dt) {
		if (dt <= 0.0) return;
		// Exponential easing at rate 12 per second that stays stable for any step size: dt 0.05
		// closes about 45% of the gap (1 - e^-0.6).
		visibility += (targetVisibility - visibility) * -Math.expm1(-12.0 * dt);
		clock -= dt;
		if (clock > 0.0) return;
		clock = 0.12;
		Minecraft mc = Minecraft.getInstance();
		if (!mc.level.dimensionType().hasSkyLight() || mc.player.isUnderWater()) {
			heat = 0.0;
			visibility = 0.0;
			targetVisibility = 0.0;
			return;
		}
		double angle = Math.toRadians(mc.gameRenderer.mainCamera().attributeProbe().getValue(EnvironmentAttributes.SUN_ANGLE, 1.0F));
		// An angle of 0 gives straight up (0, 1, 0); the sun moves only in the X–Y plane.
		direction = new Vec3(-Math.sin(angle), Math.cos(angle), 0.0);
		// Below an elevation of 0.02 the sun counts as set.
		if (direction.y <= 0.02) {
			heat = 0.0;
			visibility = 0.0;
			targetVisibility = 0.0;
			return;
		}
		Vec3 eye = mc.player.getEyePosition();
		// Casts 384 blocks toward the sun against visual block shapes and any fluid, ignoring the
		// player.
		BlockHitResult hit = mc.level.clip(new ClipContext(eye, eye.add(direction.scale(384.0)), ClipContext.Block.VISUAL, ClipContext.Fluid.ANY, mc.player));
		// Open sky ramps with elevation and falls with rain: y 0.1 with no rain gives 0.5, and
		// full strength is reached from y 0.2.
		targetVisibility = hit.getType() == HitResult.Type.MISS ? (1.0F - mc.level.getRainLevel(1.0F)) * Math.min(1.0, direction.y * 5.0) : 0.0;
		Vector3f facing = new Vector3f(0.0F, 0.0F, -1.0F).rotate(mc.gameRenderer.mainCamera().rotation());
		// Uses the eased visibility rather than the new target, so heat follows the smoothed
		// value.
		heat = DropPhysics.solarAbsorption(visibility, direction.y, direction.dot(new Vec3(facing)));
	}

	/**
	 * Always writes exactly four floats so the buffer layout stays fixed; each early exit writes
	 * four zeros.
	 */
	static void write(ByteBuffer data) {
		if (!EXPERIMENTAL) {
			data.putFloat(0.0F).putFloat(0.0F).putFloat(0.0F).putFloat(0.0F);
			return;
		}
		Minecraft mc = Minecraft.getInstance();
		if (visibility <= 0.001 || !VeltaLio.settings().colorGrade || VeltaLio.profile() != CameraProfile.FIELDTAPE) {
			data.putFloat(0.0F).putFloat(0.0F).putFloat(0.0F).putFloat(0.0F);
			return;
		}
		Camera camera = mc.gameRenderer.mainCamera();
		Vector3f facing = new Vector3f(0.0F, 0.0F, -1.0F).rotate(camera.rotation());
		if (direction.dot(new Vec3(facing)) <= 0.0) {
			data.putFloat(0.0F).putFloat(0.0F).putFloat(0.0F).putFloat(0.0F);
			return;
		}
		Vec3 projected = mc.gameRenderer.projectPointToScreen(camera.position().add(direction.scale(256.0)));
		// Projected coordinates span -1..1 across the view, so non-finite values or anything
		// outside that square mean the sun is off screen.
		if (!Double.isFinite(projected.x) || !Double.isFinite(projected.y) || Math.max(Math.abs(projected.x), Math.abs(projected.y)) > 1.0) {
			data.putFloat(0.0F).putFloat(0.0F).putFloat(0.0F).putFloat(0.0F);
			return;
		}
		// Maps the point through LensGeometry using the profile distortion scaled by optics, the
		// window aspect (height floored at 1) and the rig pose. Afterwards x = -1 becomes 0, and a
		// 70° optical field of view gives a lens scale of 0.021 / tan 35° ≈ 0.030.
		LensGeometry.Point p = LensGeometry.displayRecorded(projected.x, projected.y,
				VeltaLio.profile().distortion * VeltaLio.settings().optics, (double) mc.getWindow().getWidth() / Math.max(1, mc.getWindow().getHeight()),
				VeltaLio.RIG.pose, VeltaLio.settings().optics);
		// Sun position in 0..1 screen space, intensity, and a lens scale from 21 mm optics and the optical field of view.
		data.putFloat((float) (p.x() * .5 + .5)).putFloat((float) (p.y() * .5 + .5))
				.putFloat((float) (visibility * (ShaderCompatibility.shaderPackActive() ? .28 : 1.0)))
				.putFloat((float) (0.021 / Math.tan(Math.toRadians(VeltaLio.RIG.opticalFov) * 0.5)));
	}
}
