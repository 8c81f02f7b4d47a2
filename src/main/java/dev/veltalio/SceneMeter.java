/*
 * Renders the ungraded world through the veltalio:meter post chain into a 16x12 target while the
 * FIELDTAPE profile is active, the lens can render and the game is not paused. The same pass
 * serves two users. The environment() accessor gives the water-drop effect this target, refreshed
 * at most 30 times a second. Every 180 ms, when an automatic sensor option is on, the target is
 * also read back through a screenshot callback, measured by SensorModel and passed to the rig's
 * sensor. The pending flag allows only one readback at a time. After a failure both schedules wait
 * ten seconds, and the warning is logged once per run of failures.
 */
package dev.veltalio;

import com.mojang.blaze3d.framegraph.FrameGraphBuilder;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;
import com.mojang.blaze3d.resource.ResourceHandle;

import java.util.HashMap;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.Identifier;

/** GPU frame metering of the ungraded world into a small target that is read back for the sensor. */
public final class SceneMeter {
    private static final Identifier SOURCE = Identifier.fromNamespaceAndPath("veltalio", "source");
    private static final Identifier MAIN = Identifier.withDefaultNamespace("main");
    private static final Identifier EFFECT = Identifier.fromNamespaceAndPath("veltalio", "meter");
    private static TextureTarget target;
    private static boolean pending, warned;
    private static long nextSample;
    private static long nextEnvironment;
    public static int samples;

    static RenderTarget environment() {
        return target;
    }

    public static void capture(RenderTarget world, GraphicsResourceAllocator allocator) {
        if (VeltaLio.profile() != CameraProfile.FIELDTAPE || !LensRenderer.canRender() || Minecraft.getInstance().isPaused()) return;
        LensConfig.ProfileSettings settings = VeltaLio.settings();
        boolean photo = settings.automaticExposure || settings.automaticWhiteBalance || settings.lowLightSensor;
        boolean wet = settings.waterDrops && VeltaLio.RIG.wet.visible();
        long now = System.nanoTime();
        // A new readback waits until the previous screenshot callback has cleared pending.
        boolean read = photo && !pending && now >= nextSample;
        // The pass still runs without a readback when wet drops need the environment target,
        // limited by nextEnvironment.
        if (!read && (!wet || now < nextEnvironment)) return;
        // Every run pushes the environment deadline forward, including a run made only for a
        // reading.
        nextEnvironment = now + 1_000_000_000L / 30;
        if (read) nextSample = now + 180_000_000L;
        try {
            PostChain chain = LensRenderer.load(EFFECT, Set.of(SOURCE, MAIN));
            if (chain == null) throw new IllegalStateException("Scene meter shader missing");
            // The target is made once, in the world's colour format, and kept until close.
            if (target == null)
                target = new TextureTarget("BodyCam exposure meter", 16, 12, false, world.getColorTexture().getFormat());
            FrameGraphBuilder graph = new FrameGraphBuilder();
            // This map backs the TargetBundle, so the chain finds SOURCE and MAIN by id and can
            // replace them with its own handles.
            HashMap<Identifier, ResourceHandle<RenderTarget>> handles = new HashMap<>();
            handles.put(SOURCE, graph.importExternal("ungraded world", world));
            handles.put(MAIN, graph.importExternal("exposure meter", target));
            chain.addToFrame(graph, 16, 12, new PostChain.TargetBundle() {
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
            // Clearing warned after a successful pass lets a later failure log again.
            warned = false;
            if (!read) return;
            // The generation is captured now; the callback drops its reading if the rig's
            // generation or the profile changed before it ran.
            long generation = VeltaLio.RIG.generation;
            pending = true;
            // pending stays true until the callback's finally block runs, and try-with-resources
            // closes the image after measuring.
            Screenshot.takeScreenshot(target, image -> {
                try (image) {
                    SensorModel.Reading meteredReading =
                            SensorModel.measure(image.getPixels(), image.getWidth(), image.getHeight());
                    if (generation != VeltaLio.RIG.generation || VeltaLio.profile() != CameraProfile.FIELDTAPE) return;
                    VeltaLio.RIG.sensor.accept(meteredReading);
                    samples++;
                } finally {
                    // Runs even when measure throws, so one bad image cannot block later readings.
                    pending = false;
                }
            });
            warned = false;
        } catch (RuntimeException error) {
            // Clears pending so that a reading can start again once the backoff ends.
            pending = false;
            nextSample = nextEnvironment = now + 10_000_000_000L;   // back off for ten seconds after a failure
            if (!warned) VeltaLio.LOG.warn("BodyCam frame metering unavailable; retaining bounded exposure", error);
            warned = true;
        }
    }

    /**
     * Frees the meter texture; the next capture makes a new one.
     */
    public static void close() {
        if (target != null) {
            target.destroyBuffers();
            target = null;
        }
    }
}
