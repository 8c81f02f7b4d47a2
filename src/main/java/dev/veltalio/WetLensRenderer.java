package dev.veltalio;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;

import dev.veltalio.mixin.PostChainAccessor;

import java.nio.ByteBuffer;
import java.util.HashSet;

import net.minecraft.client.renderer.LevelTargetBundle;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.resources.Identifier;

import org.lwjgl.system.MemoryStack;

/** Renders the wet-lens effect for the FIELDTAPE profile. */
public final class WetLensRenderer {
    private static final Identifier EFFECT = Identifier.fromNamespaceAndPath("veltalio", "wet_lens");
    private static final Identifier DIRECT = Identifier.fromNamespaceAndPath("veltalio", "wet_direct");
    private static long retryAfter;

    /** Whether the last wet-lens pass failed. */
    public static boolean unavailable;

    /** Frames successfully rendered with the wet-lens shader, for diagnostics. */
    public static int renderedFrames;

    public static void render(
            RenderTarget target,
            GraphicsResourceAllocator allocator
    ) {
        // After a failure, retryAfter holds the pass off for ten seconds instead of retrying every
        // frame.
        if (VeltaLio.profile() != CameraProfile.FIELDTAPE
                || (!VeltaLio.settings().waterDrops && VeltaLio.settings().condensation <= 0)
                || !LensRenderer.canRender()
                || !VeltaLio.RIG.wet.visible()
                || System.nanoTime() < retryAfter) return;

        // Without a shader pack the effect goes through BodySensorTarget. The chain below is used
        // only when a shader pack is active.
        if (!ShaderCompatibility.shaderPackActive()) {
            BodySensorTarget.renderWet(target, allocator);
            return;
        }
        renderLegacy(target, allocator);
    }

    /** Applies the wet-lens chain in place on the target. */
    static boolean renderLegacy(
            RenderTarget target,
            GraphicsResourceAllocator allocator
    ) {
        return renderPass(target, target, allocator, false);
    }

    /** Applies the direct wet-lens chain, reading from a separate source. */
    static boolean renderDirect(
            RenderTarget target,
            RenderTarget source,
            GraphicsResourceAllocator allocator
    ) {
        return renderPass(target, source, allocator, true);
    }

    private static boolean renderPass(
            RenderTarget target,
            RenderTarget source,
            GraphicsResourceAllocator allocator,
            boolean direct
    ) {
        // The water timing is closed in the finally block, so begin and end stay paired even when
        // the pass throws.
        RenderTimings.begin(RenderTimings.WATER);
        try {
        // This is a copy, so adding the two veltalio targets leaves
        // LevelTargetBundle.MAIN_TARGETS unchanged.
        final var buffers = new HashSet<Identifier>(LevelTargetBundle.MAIN_TARGETS);
        buffers.add(Identifier.fromNamespaceAndPath("veltalio", "source"));
        buffers.add(Identifier.fromNamespaceAndPath("veltalio", "environment"));
        final PostChain chain = LensRenderer.load(direct ? DIRECT : EFFECT, buffers);
        if (chain == null) throw new IllegalStateException("Wet lens shader unavailable");

        // Both parameter buffers are stack memory that is freed when this block exits, so every
        // pass must receive its upload inside the block.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            final ByteBuffer parameters = stack.malloc(WetLensModel.BYTES);
            // The WetLensModel.BYTES allocated above must hold everything wet.write puts here. flip
            // then limits the upload to the bytes actually written.
            VeltaLio.RIG.wet.write(
                    parameters,
                    target.width,
                    target.height,
                    VeltaLio.RIG.opticalFov
            );
            parameters.flip();
            final ByteBuffer runoff = stack.malloc(12304);
            VeltaLio.RIG.wet.runoff.write(runoff, VeltaLio.RIG.wet.fog());
            runoff.flip();
            // Every pass gets its own duplicate, so one upload cannot move the position or limit
            // the next pass reads from.
            for (final PostPass pass : ((PostChainAccessor) chain).veltalio$passes()) {
                ((LensUniforms) pass).veltalio$uploadWet(parameters.duplicate());
                ((LensUniforms) pass).veltalio$uploadRunoff(runoff.duplicate());
            }
        }

        final var environment = SceneMeter.environment();
        LensRenderer.processExternal(
                chain, source, target, allocator,
                environment == null ? source : environment
        );

        unavailable = false;
        renderedFrames++;
        return true;
        } catch (RuntimeException failure) {
            // Only the first failure after a success is logged. A successful frame clears
            // unavailable, so a later failure logs again.
            if (!unavailable) VeltaLio.LOG.warn("Wet lens unavailable; retaining ordinary camera effects", failure);
            unavailable = true;
            retryAfter = System.nanoTime() + 10_000_000_000L;
            return false;
        } finally {
            RenderTimings.end(RenderTimings.WATER);
        }
    }
}
