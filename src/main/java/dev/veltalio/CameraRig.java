/*
 * Runs the per-frame camera effects from one update call. It derives a clamped frame step and
 * feeds player motion into the motion model, the loose mount and the add-ons. For the FIELDTAPE
 * profile it also computes aim depth, mount offset, interference, burning, sensor exposure and
 * wet-lens state. Results are left in public fields for render code to read after update. A change
 * of player, level or profile, a jump of more than 8 blocks, or deactivation resets all models and
 * increments generation. Between frames, wet-lens tracking keeps the previous yaw, vertical
 * offset, water contact and vertical velocity to derive rates and detect entry splashes.
 */
package dev.veltalio;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class CameraRig {
	private final MotionModel motion = new MotionModel();
	private final LooseMount looseMount = new LooseMount();
	private final InterferenceModel interference = new InterferenceModel(System.nanoTime());
	private final BodyInterference bodyInterference = new BodyInterference(System.nanoTime());
	private long lastNanos;
	private Object previousPlayer, previousLevel;
	private Vec3 previousPosition;
	private CameraProfile previousProfile;
	public MotionModel.Pose pose = MotionModel.Pose.ZERO;
	public InterferenceModel.Event event = new InterferenceModel.Event(0, 0, 0);
	public double seconds;
	public double exposure = 1.0;
	public double opticalFov = 90.0, burning, bodyCompression;
	public MotionModel.Pose handBreathing = MotionModel.Pose.ZERO, lookInertia = MotionModel.Pose.ZERO;
	public final SensorModel sensor = new SensorModel();
	/**
	 * Incremented on each reset, never cleared.
	 */
	public long generation;
	public final WetLensModel wet = new WetLensModel(System.nanoTime());
	private final LensThermalModel thermal = new LensThermalModel();
	private double lastWetYaw, lastWetVertical;
	private boolean lastInWater, wetOrientationInitialized, lensSubmerged, wetEnabled;
	private double lastWaterVelocity;
	private final AimDepth aimDepth = new AimDepth();
	private double aimSampleClock;
	private double aimSampleDistance = 64.0;
	private boolean wasActive;
	public Vec3 aimPoint = Vec3.ZERO;
	public Vec3 mountOffset = Vec3.ZERO;

	public void update(float partialTicks, Vec3 renderedEye, float renderedYaw, float renderedPitch) {
		OpticalMotion.clear();
		long now = System.nanoTime();
		if (!VeltaLio.active()) {
			// The reset runs once, on the transition to inactive; lastNanos keeps advancing so
			// that reactivation does not count the idle gap.
			if (this.wasActive) reset();
			this.lastNanos = now;
			this.wasActive = false;
			return;
		}
		var mc = Minecraft.getInstance();
		LocalPlayer p = mc.player;
		final CameraProfile profile = VeltaLio.profile();
		// 64 is a squared distance, so any move of more than 8 blocks between frames counts as a
		// discontinuity.
		if (previousPlayer != p || previousLevel != mc.level || previousProfile != profile
				|| previousPosition != null && previousPosition.distanceToSqr(p.position()) > 64.0) reset();
		previousPlayer = p;
		previousLevel = mc.level;
		previousProfile = profile;
		previousPosition = p.position();
		wasActive = true;
		// The first frame after a reset (lastNanos 0) and paused frames get zero dt, so the models
		// hold still.
		final double rawDt = this.lastNanos == 0 || mc.isPaused() ? 0 : Math.max(0, (now - this.lastNanos) / 1_000_000_000.0);
		// FIELDTAPE replaces hitches over 50 ms with a nominal 1/60 s step and caps the rest at
		// 1/30 s; other profiles cap at 50 ms. For example, a 120 ms hitch becomes 16.7 ms on
		// FIELDTAPE and 50 ms elsewhere.
		final double dt = profile == CameraProfile.FIELDTAPE
				? (rawDt > 0.05 ? 1.0 / 60.0 : Math.min(rawDt, 1.0 / 30.0))
				: Math.min(rawDt, 0.05);
		this.lastNanos = now;
		this.seconds += dt;
		final boolean body = profile == CameraProfile.FIELDTAPE;
		// The body profile follows the rendered view angles, while the others use the player's own
		// rotation.
		float viewYaw = body ? renderedYaw : p.getYRot(), viewPitch = body ? renderedPitch : p.getXRot();
		if (body) {
			Vec3 direction = Vec3.directionFromRotation(renderedPitch, renderedYaw);
			Vec3 end = renderedEye.add(direction.scale(6.0));
			// A block ray of 6 blocks; a miss counts as 64, which is AimDepth's upper clamp.
			var hit = mc.level.clip(new ClipContext(
					renderedEye, end, ClipContext.Block.OUTLINE,
					ClipContext.Fluid.NONE, p));
			aimSampleDistance = hit.getType() == HitResult.Type.MISS
					? 64.0 : renderedEye.distanceTo(hit.getLocation());
			double closest = aimSampleDistance;
			if (mc.hitResult instanceof EntityHitResult entityHit) {
				var target = entityHit.getEntity();
				// Shifts the entity box to its interpolated position for this partial tick, so the
				// clip matches where the entity is drawn.
				var box = target.getBoundingBox().move(target.getPosition(partialTicks).subtract(target.position()));
				var entityHitPoint = box.clip(renderedEye, end);
				if (entityHitPoint.isPresent())
					closest = Math.min(closest, renderedEye.distanceTo(entityHitPoint.get()));
			}
			// A response of 0.014 s makes focus follow quickly: a 16.7 ms frame closes about 70%
			// of the gap.
			aimPoint = renderedEye.add(direction.scale(aimDepth.update(closest, dt, 0.014)));
		}
		var velocity = p.getDeltaMovement().scale(20.0);
		// Horizontal velocity is the per-tick position change times 20 ticks per second, clamped
		// to ±15 per axis.
		double vx = Math.clamp((p.getX() - p.xo) * 20.0, -15, 15), vz = Math.clamp((p.getZ() - p.zo) * 20.0, -15, 15);
		double yaw = Math.toRadians(viewYaw);
		boolean free = p.isFallFlying() || p.isSwimming() || p.getAbilities().flying || p.isPassenger();
		var settings = VeltaLio.settings();
		motion.setDirectionStrength(settings.directionLean);
		motion.setStabilizationSpeed(settings.stabilizationSpeed);
		motion.setFollowDelay(settings.followDelay);
		// Velocity is projected onto the view yaw: vx·cos+vz·sin is passed as the along-yaw
		// component, and vz·cos−vx·sin as the cross component.
		this.pose = motion.update(new MotionModel.Input(Math.hypot(vx, vz), vx * Math.cos(yaw) + vz * Math.sin(yaw), velocity.y,
				viewYaw, viewPitch, p.onGround(), p.isSprinting(), p.isCrouching(), free,
				vz * Math.cos(yaw) - vx * Math.sin(yaw), p.getY()), dt, profile,
				settings.motion, settings.inertia, settings.breathing,
				settings.impacts, new MotionContext(
						p.isInWater(),
						p.isUnderWater(),
						p.isSwimming(),
						p.onClimbable(),
						p.hurtTime
				));
		double loose = this.looseMount.update(body && VeltaLio.settings().looseMount, viewYaw, dt,
				VeltaLio.settings().looseMountStrength, VeltaLio.settings().looseMountReturnSpeed);
		// Loose-mount sway is added only to roll; the other pose channels pass through unchanged.
		if (loose != 0) this.pose = new MotionModel.Pose(this.pose.pitch(), this.pose.yaw(), this.pose.roll() + loose,
				this.pose.vertical(), this.pose.lateral());
		CameraAddons.update(dt);
		this.pose = CameraAddons.pose(this.pose);
		this.bodyCompression = this.motion.bracing();
		this.lookInertia = this.motion.lookInertia();
		this.handBreathing = this.motion.handBreathing();
		if (body) {
			// Low postures (swimming pose, gliding, or eye height below 0.8) get no drop;
			// crouching scales the drop by 0.65.
			boolean low = p.isVisuallySwimming() || p.isFallFlying() || p.getEyeHeight() < 0.8;
			double drop = low ? 0.0 : profile.drop * VeltaLio.settings().height * p.getScale() * (p.isCrouching() ? 0.65 : 1.0);
			double yawRad = Math.toRadians(renderedYaw);
			// A low posture in water keeps 60% of the vertical bob, while a low posture out of
			// water drops the bob entirely.
			double vertical = low && p.isInWater() ? this.pose.vertical() * 0.6 : low ? 0.0 : this.pose.vertical();
			this.mountOffset = CameraAddons.mount(new Vec3(Math.cos(yawRad) * this.pose.lateral(), -drop + vertical, Math.sin(yawRad) * this.pose.lateral()), renderedYaw, renderedPitch);
		}
		// The body profile uses BodyInterference, driven with zero intensity when the config
		// toggle is off; other profiles use InterferenceModel.
		if (PresentationFeatures.EXPERIMENTAL) this.event = body
				? this.bodyInterference.update(dt, VeltaLio.config.interferenceEnabled ? VeltaLio.settings().interference : 0.0)
				: this.interference.update(dt, VeltaLio.settings().interference);
		if (profile == CameraProfile.FIELDTAPE) {
			double fireTarget = p.isOnFire() && !p.isInWater() ? 1.0 : 0.0;
			// Burning rises at rate 9 and falls at rate 5, so it builds faster than it fades.
			double speed = fireTarget > this.burning ? 9.0 : 5.0;
			this.burning += (fireTarget - this.burning) * -Math.expm1(-dt * speed);
			var current = VeltaLio.settings();
			if (current.waterDrops || current.postProcessing && current.colorGrade) {
				SolarLens.update(dt);
			} else SolarLens.reset();
			this.sensor.sunlight(SolarLens.metering());
			this.sensor.update(dt);
			this.exposure = this.sensor.exposure;
			// Wet-lens simulation runs when drops or condensation are enabled; waterDt comes from
			// the unclamped rawDt rather than dt.
			if (current.waterDrops || current.condensation > 0.0) {
				this.wet.effects(current.waterDrops, current.condensation);
				wetEnabled = true;
				double waterDt = WaterContact.stepSeconds(rawDt);
				Vec3 lens = renderedEye.add(this.mountOffset);
				BlockPos lensBlock = BlockPos.containing(lens);
				var lensState = mc.level.getFluidState(lensBlock);
				// The surface is the lens block's Y plus the fluid height, so submersion is
				// positive when the lens sits below the water surface.
				double lensSurface = lensBlock.getY() + lensState.getHeight(mc.level, lensBlock);
				double submersion = lensSurface - lens.y;
				// Hysteresis around the surface keeps the submerged state from flickering
				lensSubmerged = lensState.is(FluidTags.WATER)
					&& submersion > (lensSubmerged ? -0.008 : 0.008);
				double rain = mc.level.isRainingAt(BlockPos.containing(p.getEyePosition()))
						? mc.level.getRainLevel(1.0F) : 0.0;
				// Yaw rate in degrees per second, from the wrapped change since the last frame and
				// clamped to ±540; it stays zero until a previous orientation exists.
				double yawRate = waterDt > 0.0 && wetOrientationInitialized
						? Math.clamp(MotionModel.wrap(renderedYaw + pose.yaw() - lastWetYaw) / waterDt, -540.0, 540.0)
						: 0.0;
				double verticalImpact = waterDt > 0.0
						? Math.abs(pose.vertical() - lastWetVertical) / waterDt * 0.8
						: 0.0;
				double drying = thermal.update(SolarLens.heat, mc.level.getRainLevel(1.0F),
						Math.hypot(vx, vz) / 5.0, lensSubmerged, wet.film(), waterDt);
				wet.update(new WetLensModel.Input(lensSubmerged, rain,
						OpticalMotion.pose(pose).roll(), renderedPitch + pose.pitch(),
						yawRate, verticalImpact, drying,
						(double) mc.getWindow().getWidth() / Math.max(1, mc.getWindow().getHeight())), waterDt);
				// A splash fires only on the frame the player enters water while the lens is still
				// above the surface.
				if (waterDt > 0.0 && wetOrientationInitialized && p.isInWater() && !lastInWater && !lensSubmerged) {
					BlockPos contact = p.blockPosition();
					var fluid = mc.level.getFluidState(contact);
					if (fluid.is(FluidTags.WATER)) {
						double fluidSurface = contact.getY() + fluid.getHeight(mc.level, contact);
						double submerge = lens.y - fluidSurface;
						// Entry speed is the larger downward speed of the last and current frame,
						// and zero if both are upward.
						double enter = Math.max(0.0, -Math.min(lastWaterVelocity, velocity.y));
						wet.splash(WaterContact.splashStrength(true, false, enter, Math.hypot(vx, vz), submerge),
								(double) mc.getWindow().getWidth() / Math.max(1, mc.getWindow().getHeight()));
					}
				}
			} else if (wetEnabled || wet.visible()) {
				wet.reset();
				thermal.reset();
				lensSubmerged = false;
				wetOrientationInitialized = false;
				wetEnabled = false;
			}
			// Stored on every FIELDTAPE frame, even with wet effects off, as the baseline for the
			// next frame's rates and water-entry check.
			lastWetYaw = renderedYaw + pose.yaw();
			wetOrientationInitialized = true;
			lastWetVertical = pose.vertical();
			lastInWater = p.isInWater();
			lastWaterVelocity = velocity.y;
		} else {
			// Other profiles ease exposure toward 0.94 in full light, rising to 1.06 in darkness,
			// at rate 2.2.
			float light = mc.level.getMaxLocalRawBrightness(p.blockPosition()) / 15.0F;
			double target = 0.94 + (1.0F - light) * 0.12;
			this.exposure += (target - this.exposure) * (1.0 - Math.exp(-dt * 2.2));
		}
	}

	/**
	 * Clears all state carried across frames, including the shared SolarLens, and increments
	 * generation instead of zeroing it.
	 */
	public void reset() {
		aimDepth.reset();
		aimPoint = Vec3.ZERO;
		aimSampleClock = 0.0;
		aimSampleDistance = 64.0;
		wasActive = false;
		mountOffset = Vec3.ZERO;
		generation++;
		thermal.reset();
		sensor.reset();
		wet.reset();
		SolarLens.reset();
		lastWaterVelocity = 0.0;
		lastWetVertical = 0.0;
		lastWetYaw = 0.0;
		wetEnabled = false;
		lensSubmerged = false;
		wetOrientationInitialized = false;
		lastInWater = false;
		looseMount.reset();
		this.motion.reset();
		this.interference.reset();
		this.bodyInterference.reset();
		this.pose = MotionModel.Pose.ZERO;
		this.event = new InterferenceModel.Event(0, 0, 0);
		// A zero lastNanos makes the next active frame use zero dt.
		this.lastNanos = 0;
		previousLevel = null;
		previousPlayer = null;
		previousPosition = null;
		previousProfile = null;
		this.seconds = 0;
		this.exposure = 1;
		this.opticalFov = 90;
		this.bodyCompression = 0;
		this.burning = 0;
		this.handBreathing = this.lookInertia = MotionModel.Pose.ZERO;
	}
}
