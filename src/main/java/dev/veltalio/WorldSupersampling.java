/*
 * Lets the world render into an enlarged texture target and then scales it back down to the native
 * target through the veltalio:resolve post chain. acquire decides each frame whether to hand out
 * the native target or the shared static enlarged one, creating or resizing it from
 * RenderResolution.plan. resolve later runs the chain from that target into the native one, and
 * swapAttachments exchanges the textures and sizes of two targets. A failure in either step sets
 * unavailable, logs once, and blocks acquire for ten seconds through retryAfter, during which
 * callers get the native target back. lastWidth and lastHeight report the size of the target
 * acquire last handed out.
 */
package dev.veltalio;

import com.mojang.blaze3d.framegraph.FrameGraphBuilder;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;
import com.mojang.blaze3d.resource.ResourceHandle;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import dev.veltalio.mixin.RenderTargetAccessor;

import java.util.HashMap;
import java.util.Set;

import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.Identifier;

/**
 * Renders the world into a larger target, then resolves it back to the native
 * target with a fullscreen post pass.
 */
public final class WorldSupersampling {
    /**
     * Names of the targets the resolve chain reads: the native world under minecraft:main and the
     * enlarged world under veltalio:source.
     */
    private static final Identifier MAIN = Identifier.withDefaultNamespace("main");
    private static final Identifier SOURCE = Identifier.fromNamespaceAndPath("veltalio", "source");
    private static final Identifier RESOLVE = Identifier.fromNamespaceAndPath("veltalio", "resolve");

    /**
     * Single enlarged target shared across frames; null until acquire first needs it, and null
     * again after close.
     */
    private static TextureTarget target;
    private static PostChain resolve;
    /**
     * System.nanoTime() value before which acquire keeps returning the native target after a
     * failure.
     */
    private static long retryAfter;

    public static int lastWidth;
    public static int lastHeight;
    /**
     * Set by a failure in acquire or resolve and cleared by the next successful acquire; while it
     * is set, repeated failures are not logged again.
     */
    public static boolean unavailable;

    /** Swaps the sizes and color/depth attachments of two render targets. */
    public static void swapAttachments(RenderTarget first, RenderTarget second) {
        if (first == second) return;
        // Every field of first is read into locals before first is overwritten from second;
        // without this, second would receive its own textures back.
        final int firstWidth = first.width;
        final int firstHeight = first.height;
        final GpuTexture firstColor = first.getColorTexture();
        final GpuTextureView firstColorView = first.getColorTextureView();
        final GpuTexture firstDepth = first.getDepthTexture();
        final GpuTextureView firstDepthView = first.getDepthTextureView();

        final var firstAccessor = (RenderTargetAccessor) first;
        final var secondAccessor = (RenderTargetAccessor) second;
        first.width = second.width;
        first.height = second.height;
        firstAccessor.veltalio$color(second.getColorTexture());
        firstAccessor.veltalio$colorView(second.getColorTextureView());
        firstAccessor.veltalio$depth(second.getDepthTexture());
        firstAccessor.veltalio$depthView(second.getDepthTextureView());

        second.width = firstWidth;
        second.height = firstHeight;
        secondAccessor.veltalio$color(firstColor);
        secondAccessor.veltalio$colorView(firstColorView);
        secondAccessor.veltalio$depth(firstDepth);
        secondAccessor.veltalio$depthView(firstDepthView);
    }

    public static RenderTarget acquire(RenderTarget nativeTarget) {
        lastWidth = nativeTarget.width;
        lastHeight = nativeTarget.height;
        // Any of these conditions falls back to native rendering and releases the enlarged target;
        // a render scale of exactly 1.0 counts as off.
        if (ShaderCompatibility.shaderPackActive()
                || !LensRenderer.canRender()
                || !VeltaLio.settings().antiAliasing
                || VeltaLio.settings().renderScale <= 1.0
                || System.nanoTime() < retryAfter) {
            close();
            return nativeTarget;
        }

        try {
            // The device's maximum texture size is passed to RenderResolution.plan together with
            // the scale.
            int maximum = RenderSystem.getDevice().getDeviceInfo().limits().maxTextureSize();
            RenderResolution size = RenderResolution.plan(nativeTarget.width,
                    nativeTarget.height, VeltaLio.settings().renderScale, maximum);
            // If the plan grows neither dimension, the native target is used and any existing
            // enlarged target is kept for later frames.
            if (size.width() <= nativeTarget.width
                    && size.height() <= nativeTarget.height) return nativeTarget;
            // Recreate the target when the destination's color format changes;
            // otherwise only resize it.
            if (target == null ||
                    target.getColorTexture().getFormat()
                            != nativeTarget.getColorTexture().getFormat()) {
                closeTarget();
                // The true argument asks for a depth attachment alongside the color texture, which
                // uses the destination's color format.
                target = new TextureTarget(
                        "Field Lens supersampled world",
                        size.width(),
                        size.height(),
                        true,
                        nativeTarget.getColorTexture().getFormat()
                );
                VeltaLio.LOG.info(
                        "World supersampling: {}x{} -> {}x{}",
                        size.width(),
                        size.height(),
                        nativeTarget.width,
                        nativeTarget.height
                );
            } else if (target.width != size.width() || target.height != size.height()) {
                target.resize(size.width(), size.height());
            }
            lastWidth = target.width;
            lastHeight = target.height;
            unavailable = false;
            return target;
        } catch (RuntimeException failure) {
            if (!unavailable) {
                VeltaLio.LOG.warn(
                        "Supersampling unavailable; using native-resolution optics",
                        failure
                );
            }
            unavailable = true;
            // 10_000_000_000 ns is a ten second backoff before acquire tries again.
            retryAfter = System.nanoTime() + 10_000_000_000L;
            close();
            return nativeTarget;
        }
    }

    public static void resolve(
            RenderTarget source,
            RenderTarget destination,
            GraphicsResourceAllocator allocator
    ) {
        // Nothing needs resolving when acquire handed back the native target itself.
        if (source == destination) return;
        try {
            resolveFiltered(source, destination, allocator);
        } catch (RuntimeException failure) {
            if (!unavailable) {
                VeltaLio.LOG.warn("Supersample resolve failed; reverting to native rendering", failure);
            }
            unavailable = true;
            retryAfter = System.nanoTime() + 10_000_000_000L;
            // The fallback blits the enlarged image onto the destination's color and depth views
            // without the filtering chain, so the frame still shows the world.
            source.blitAndBlendToTexture(
                    destination.getColorTextureView(),
                    destination.getDepthTextureView()
            );
        }
    }

    private static void resolveFiltered(
            RenderTarget source,
            RenderTarget destination,
            GraphicsResourceAllocator allocator
    ) {
        // The chain is looked up on every resolve, with main and source as its only external
        // targets.
        resolve = LensRenderer.load(RESOLVE, Set.of(MAIN, SOURCE));
        if (resolve == null) throw new IllegalStateException("Supersample resolve shader unavailable");
        final var graph = new FrameGraphBuilder();
        final var handles = new HashMap<Identifier, ResourceHandle<RenderTarget>>();
        handles.put(SOURCE, graph.importExternal("veltalio high resolution world", source));
        handles.put(MAIN, graph.importExternal("veltalio native resolution world", destination));
        // The bundle handed to the chain is backed by the handles map, so a handle the chain
        // replaces is the one later lookups return.
        resolve.addToFrame(graph, destination.width, destination.height, new PostChain.TargetBundle() {
            @Override
            public void replace(Identifier id, ResourceHandle<RenderTarget> value) {
                handles.put(id, value);
            }

            @Override
            public ResourceHandle<RenderTarget> get(Identifier id) {
                return handles.get(id);
            }
        });
        // Nothing is drawn until execute runs the recorded graph with the caller's allocator.
        graph.execute(allocator);
    }

    private static void closeTarget() {
        if (target != null) {
            target.destroyBuffers();
            target = null;
        }
    }

    /**
     * Releases the enlarged target's GPU buffers and drops the chain; acquire and resolve recreate
     * both on demand.
     */
    public static void close() {
        closeTarget();
        resolve = null;
    }
}
