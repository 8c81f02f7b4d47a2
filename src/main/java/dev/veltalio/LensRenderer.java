/*
 * Runs the mod's post-processing chains for lens geometry and sensor effects on a render target.
 * Each entry point picks an effect id and funnels into the private render. That method checks
 * canRender, loads the chain, packs one uniform buffer from the profile, settings and camera rig,
 * and uploads it to every pass. It then processes the chain in place or through processExternal's
 * own frame graph. A failure blocks rendering for ten seconds via retryAfter and logs once until a
 * success clears unavailable.
 */
package dev.veltalio;

import com.mojang.blaze3d.framegraph.FrameGraphBuilder;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;
import com.mojang.blaze3d.resource.ResourceHandle;

import dev.veltalio.mixin.PostChainAccessor;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelTargetBundle;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.Identifier;

import org.lwjgl.system.MemoryStack;

public final class LensRenderer {
	private static final Identifier FUSED = Identifier.fromNamespaceAndPath("veltalio", "lens_resolve");
	private static final Identifier SOURCE = Identifier.fromNamespaceAndPath("veltalio", "source");
	private static final Identifier MAIN = Identifier.withDefaultNamespace("main");
	private static final Identifier EFFECT = Identifier.fromNamespaceAndPath("veltalio", "lens");
	private static final Identifier SENSOR = Identifier.fromNamespaceAndPath("veltalio", "sensor");
	private static final Identifier BODY_SENSOR = Identifier.fromNamespaceAndPath("veltalio", "sensor_body");
	private static final Identifier EXTERNAL = Identifier.fromNamespaceAndPath("veltalio", "lens_external");
	private static long retryAfter;
	public static boolean unavailable;
	public static boolean loadingOwnEffect;

	public static boolean canRender() {
		return !ScopePassBridge.secondary() && !ScopePassBridge.ownsOptics() && ShaderCompatibility.geometryCompatible() && VeltaLio.active() && VeltaLio.settings().postProcessing
				&& !Minecraft.getInstance().player.isScoping() && System.nanoTime() >= retryAfter;
	}

	public static PostChain load(Identifier id, Set<Identifier> targets) {
		// The flag reads true only while this lookup runs and is cleared in finally even if
		// loading throws.
		loadingOwnEffect = true;
		try {
			return Minecraft.getInstance().getShaderManager().getPostChain(id, targets);
		} finally {
			loadingOwnEffect = false;
		}
	}

	public static boolean renderGeometry(RenderTarget target, GraphicsResourceAllocator allocator) {
		// The FIELDTAPE profile under an active shader pack uses the external variant instead of
		// the standard lens chain.
		return render(VeltaLio.profile() == CameraProfile.FIELDTAPE && ShaderCompatibility.shaderPackActive() ? EXTERNAL : EFFECT, target, allocator);
	}

	public static boolean renderGeometryResolved(RenderTarget source, RenderTarget destination, GraphicsResourceAllocator allocator) {
		// Identical targets fall back to the in-place geometry pass; otherwise the fused chain
		// reads source and writes destination.
		if (source == destination) {
			return renderGeometry(destination, allocator);
		}
		return render(FUSED, destination, allocator, source);
	}

	public static boolean renderSensor(RenderTarget target, GraphicsResourceAllocator allocator) {
		boolean glow = VeltaLio.profile() == CameraProfile.FIELDTAPE && VeltaLio.settings().colorGrade
				&& !ShaderCompatibility.shaderPackActive();
		// The body-sensor path runs only for FIELDTAPE with color grading and no shader pack.
		// Leaving that profile or enabling a shader pack releases its target before the legacy
		// sensor chain runs.
		if (glow && canRender()) {
			return BodySensorTarget.render(target, allocator);
		}
		if (VeltaLio.profile() != CameraProfile.FIELDTAPE || ShaderCompatibility.shaderPackActive()) {
			BodySensorTarget.close();
		}
		return renderLegacySensor(target, allocator);
	}

	static boolean renderLegacySensor(RenderTarget target, GraphicsResourceAllocator allocator) {
		return render(SENSOR, target, allocator);
	}

	static boolean renderBodySensor(RenderTarget target, RenderTarget source, GraphicsResourceAllocator allocator) {
		return render(BODY_SENSOR, target, allocator, source);
	}

	public static void close() {
		BodySensorTarget.close();
	}

	/** Stencil reference of the external scope's glass, recorded by ExternalSightMixin. */
	public static int externalScope;

	public static void captureExternalScope(int reference) {
		externalScope = reference;
	}

	private static boolean render(Identifier effect, RenderTarget target, GraphicsResourceAllocator allocator) {
		return render(effect, target, allocator, target);
	}

	private static boolean render(Identifier effect, RenderTarget target, GraphicsResourceAllocator allocator, RenderTarget source) {
		if (!canRender()) {
			return false;
		}
		Minecraft mc = Minecraft.getInstance();
		if (mc.player.isScoping()) {
			return false;
		}
		// Sensor and optics chains are timed in separate buckets, and the finally block ends the
		// same bucket on every exit, failures included.
		int timing = effect.equals(SENSOR) || effect.equals(BODY_SENSOR) ? RenderTimings.SENSOR : RenderTimings.OPTICS;
		RenderTimings.begin(timing);
		try {
			boolean externalSource = effect.equals(FUSED) || effect.equals(BODY_SENSOR);
			// Chains that read a separate source declare both the main and source targets; the
			// others use the level's standard main targets.
			var chain = load(effect, externalSource ? Set.of(MAIN, SOURCE) : LevelTargetBundle.MAIN_TARGETS);
			if (chain == null) {
				fail(null);
				return false;
			}
			LensConfig.ProfileSettings s = VeltaLio.settings();
			boolean sensorPass = effect.equals(SENSOR) || effect.equals(BODY_SENSOR);
			CameraProfile p = VeltaLio.profile();
			boolean externalLighting = p == CameraProfile.FIELDTAPE && ShaderCompatibility.shaderPackActive();
			CameraRig rig = VeltaLio.RIG;
			LensGeometry.Point frameShift = p == CameraProfile.FIELDTAPE
					? LensGeometry.frameShift(rig.pose, s.optics, (double) target.width / target.height)
					: new LensGeometry.Point(0, 0);
			try (MemoryStack stack = MemoryStack.stackPush()) {
				ByteBuffer data = stack.malloc(24 * Float.BYTES);
				// Time wraps every hour, keeping the float below 3600. Grain grows slightly faster
				// than the setting above 1: s.grain 3 sends 3 * 1.1 = 3.3 times the profile grain.
				data.putFloat((float) (rig.seconds % 3600))
						.putFloat((float) LensGeometry.coefficient(p.distortion * s.optics))
						.putFloat((float) (p.vignette * s.darkening))
						.putFloat((float) (p.grain * s.grain * (1 + .05 * Math.max(0, s.grain - 1))));
				// FIELDTAPE with automatic exposure off fixes exposure at 1. Other profiles later
				// pull the sensor exposure toward 1 by darkening, so 1.4 at darkening 0.5 is sent
				// as 1.2.
				double exposure = p == CameraProfile.FIELDTAPE && !s.automaticExposure ? 1 : rig.sensor.outputExposure(externalLighting);
				data.putFloat((float) (p.chromatic * s.optics))
						.putFloat((float) (p == CameraProfile.FIELDTAPE ? exposure : 1 + (exposure - 1) * s.darkening))
						.putFloat(s.colorGrade && !externalLighting ? 1 : 0)
						.putFloat(p == CameraProfile.FIELDTAPE ? 0 : 1);
				data.putFloat(rig.event.type()).putFloat((float) rig.event.strength()).putFloat((float) rig.event.seed())
						.putFloat((float) ((p == CameraProfile.FIELDTAPE ? .095 : .025) * s.frameRoundness));
				// The last float is the anti-aliasing mode: 0 when off, 2 when FIELDTAPE renders a
				// source wider than the window, otherwise 1.
				data.putFloat(source.width).putFloat(source.height).putFloat((float) s.darkening)
						.putFloat(s.antiAliasing ? (p == CameraProfile.FIELDTAPE && source.width > Minecraft.getInstance().getWindow().getWidth() ? 2 : 1) : 0);
				// Main pass: shear and frame shift; sensor pass: halation, burn, white balance, low light.
				data.putFloat(sensorPass ? (p == CameraProfile.FIELDTAPE && s.colorGrade && !ShaderCompatibility.shaderPackActive() ? 1 : 0)
								: (float) (Math.clamp(OpticalMotion.pose(rig.pose).roll(), -4, 4) * .00016))
						.putFloat(sensorPass && p == CameraProfile.FIELDTAPE ? (float) rig.burning
								: (float) (Math.clamp(OpticalMotion.pose(rig.pose).pitch(), -4, 4) * .00012))
						.putFloat(sensorPass ? (p == CameraProfile.FIELDTAPE && !externalLighting && s.colorGrade && s.automaticWhiteBalance ? (float) rig.sensor.whiteBalance : 0)
								: (float) frameShift.x())
						.putFloat(sensorPass ? (p == CameraProfile.FIELDTAPE && s.lowLightSensor ? (float) rig.sensor.darkness : 0)
								: (float) frameShift.y());
				// Twenty floats are written above, and SolarLens.write appends its values after
				// them within the 24-float stack buffer before the flip.
				SolarLens.write(data);
				data.flip();
				// Each pass gets a duplicate view, so each reads the same bytes from its own
				// independent position.
				for (var pass : ((PostChainAccessor) chain).veltalio$passes()) {
					((LensUniforms) pass).veltalio$upload(data.duplicate());
				}
				if (effect.equals(BODY_SENSOR)) {
					double wb = s.colorGrade && s.automaticWhiteBalance ? rig.sensor.whiteBalance : 0;
					ByteBuffer photo = stack.malloc(8 * Float.BYTES);
					// Exposure and the white-balance gains (1 − wb, then 1 + wb) are sent twice,
					// raw and raised to 1/2.4, with each group of three padded to four floats.
					photo.putFloat((float) exposure).putFloat((float) (1 - wb)).putFloat((float) (1 + wb)).putFloat(0)
							.putFloat((float) Math.pow(exposure, 1 / 2.4))
							.putFloat((float) Math.pow(1 - wb, 1 / 2.4))
							.putFloat((float) Math.pow(1 + wb, 1 / 2.4)).putFloat(0);
					photo.flip();
					for (var pass : ((PostChainAccessor) chain).veltalio$passes()) {
						((LensUniforms) pass).veltalio$uploadPhoto(photo.duplicate());
					}
				}
			}
			// Source-reading chains run through their own frame graph; the rest process the target
			// directly.
			if (externalSource) {
				processExternal(chain, source, target, allocator);
			} else {
				chain.process(target, allocator);
			}
			// A success clears unavailable so that the next failure logs again.
			unavailable = false;
			return true;
		} catch (RuntimeException e) {
			fail(e);
			return false;
		} finally {
			RenderTimings.end(timing);
		}
	}

	static void processExternal(PostChain chain, RenderTarget source, RenderTarget target, GraphicsResourceAllocator allocator) {
		processExternal(chain, source, target, allocator, null);
	}

	static void processExternal(PostChain chain, RenderTarget source, RenderTarget target, GraphicsResourceAllocator allocator,
			RenderTarget environment) {
		FrameGraphBuilder graph = new FrameGraphBuilder();
		Map<Identifier, ResourceHandle<RenderTarget>> handles = new HashMap<>();
		if (environment != null) {
			handles.put(Identifier.fromNamespaceAndPath("veltalio", "environment"),
					graph.importExternal("lens light field", environment));
		}
		handles.put(SOURCE, graph.importExternal("veltalio source", source));
		handles.put(MAIN, graph.importExternal("veltalio output", target));
		// The bundle is backed by the same map, so targets the chain registers through replace are
		// found by later get calls, and ids never registered resolve to null.
		chain.addToFrame(graph, target.width, target.height, new PostChain.TargetBundle() {
			@Override
			public void replace(Identifier id, ResourceHandle<RenderTarget> value) {
				handles.put(id, value);
			}

			@Override
			public ResourceHandle<RenderTarget> get(Identifier id) {
				return handles.get(id);
			}
		});
		graph.execute(allocator);
	}

	private static void fail(Exception e) {
		// Logs only on the transition into the unavailable state.
		if (!unavailable) {
			VeltaLio.LOG.warn("Field Lens optics unavailable; movement remains active. Reload resources after fixing shader errors.", e);
		}
		unavailable = true;
		// 10_000_000_000 ns is ten seconds, during which canRender returns false; the first call
		// afterwards retries the load.
		retryAfter = System.nanoTime() + 10_000_000_000L;
	}
}
