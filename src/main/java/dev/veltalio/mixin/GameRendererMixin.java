package dev.veltalio.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.resource.CrossFrameResourcePool;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;

import dev.veltalio.CameraProfile;
import dev.veltalio.VeltaLio;
import dev.veltalio.LensRenderer;
import dev.veltalio.RecorderOverlay;
import dev.veltalio.RenderTimings;
import dev.veltalio.SceneMeter;
import dev.veltalio.WetLensRenderer;
import dev.veltalio.WorldSupersampling;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.joml.Matrix4fc;
import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameRenderer.class)
public abstract class GameRendererMixin {
    @Shadow
    @Final
    private RenderTarget mainRenderTarget;

    @Shadow
    @Final
    private CrossFrameResourcePool resourcePool;
    @Unique
    private boolean veltalio$geometryRendered;
    @Unique
    private boolean veltalio$outlinesRendered;

    /** Reroute the world and entity outline pass into the supersampled offscreen target. */
    @WrapOperation(method = "renderLevel", at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/LevelRenderer;render(Lcom/mojang/blaze3d/resource/GraphicsResourceAllocator;Lnet/minecraft/client/DeltaTracker;ZLnet/minecraft/client/renderer/state/level/CameraRenderState;Lorg/joml/Matrix4fc;Lcom/mojang/blaze3d/buffers/GpuBufferSlice;Lorg/joml/Vector4f;Z)V"
    ))
    private void veltalio$worldBeforeHands(
            LevelRenderer renderer,
            GraphicsResourceAllocator allocator,
            DeltaTracker delta,
            boolean outline,
            CameraRenderState camera,
            Matrix4fc view,
            GpuBufferSlice fog,
            Vector4f fogColor,
            boolean sky,
            Operation<Void> original
    ) {
        RenderTimings.frame();
        RenderTarget nativeTarget = this.mainRenderTarget;
        RenderTarget world = WorldSupersampling.acquire(nativeTarget);
        // Both flags are reset every frame, so a skipped or failed pass never lets the previous
        // frame's state drive outline skipping or the sensor stage.
        this.veltalio$geometryRendered = false;
        this.veltalio$outlinesRendered = false;
        // Fused mode needs a separate supersampled buffer. When acquire hands back the native
        // target itself, the plain resolve path is used instead.
        boolean fused = VeltaLio.profile() == CameraProfile.FIELDTAPE && world != nativeTarget;

        // Swap the main colour/depth attachments for the whole world stage, so the world is drawn
        // into the supersampled buffer; the second swap restores the native target.
        WorldSupersampling.swapAttachments(nativeTarget, world);
        try {
            RenderTarget outlineTarget = renderer.entityOutlineTarget();
            // The outline target is kept at the native size. It is resized only on a mismatch, not
            // every frame.
            if (outlineTarget != null
                    && (outlineTarget.width != nativeTarget.width || outlineTarget.height != nativeTarget.height)) {
                renderer.resize(nativeTarget.width, nativeTarget.height);
            }

            RenderTimings.begin(RenderTimings.WORLD);
            // end sits in finally so the world timing's begin and end stay paired when the render
            // throws.
            try {
                original.call(renderer, allocator, delta, outline, camera, view, fog, fogColor, sky);
            } finally {
                RenderTimings.end(RenderTimings.WORLD);
            }

            if (LensRenderer.canRender()) {
                // The lens pass must sample a world buffer that already contains outlines.
                renderer.doEntityOutline();
                this.veltalio$outlinesRendered = true;
            }

            if (!fused) {
                // This runs while the attachments are still swapped, before the resolve.
                this.veltalio$geometryRendered = LensRenderer.renderGeometry(nativeTarget, allocator);
            }
        } finally {
            // Runs in finally so the native attachments come back even if the world render throws.
            // Otherwise the rest of the frame would draw into the supersampled buffer.
            WorldSupersampling.swapAttachments(nativeTarget, world);
        }

        if (fused) {
            // This runs after the swap back, so it reads the supersampled world and writes
            // straight into the native target.
            this.veltalio$geometryRendered = LensRenderer.renderGeometryResolved(world, nativeTarget, allocator);
        }

        // Resolve the supersampled world into the native target unless the fused lens pass already did.
        if (!fused || !this.veltalio$geometryRendered) {
            // This also runs when the fused pass returned false, so the native target still
            // receives the world image.
            WorldSupersampling.resolve(world, nativeTarget, allocator);
        }

        if (this.veltalio$geometryRendered) {
            // Captured after the resolve, while the native target holds the world image.
            SceneMeter.capture(nativeTarget, allocator);
        }

        if (this.veltalio$geometryRendered) {
            // Wet optics distort only the world: render after the resolve and before hands.
            WetLensRenderer.render(nativeTarget, allocator);
        }
    }

    /** The lens pass already composited the outlines; avoid compositing them a second time. */
    @WrapOperation(method = "render", at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/LevelRenderer;doEntityOutline()V"
    ))
    private void veltalio$outlineAlreadyComposited(LevelRenderer renderer, Operation<Void> original) {
        // The flag is set only when the lens could render. Otherwise vanilla composites the
        // outlines as usual.
        if (!this.veltalio$outlinesRendered) {
            original.call(renderer);
        }
    }

    /**
     * Stage 2 runs at the end of renderLevel, after the hands have been drawn, on the native
     * colour/depth target.
     */
    @Inject(method = "renderLevel", at = @At("RETURN"))
    private void veltalio$sensorAfterHands(DeltaTracker delta, CallbackInfo ci) {
        // The sensor stage runs only on frames whose geometry stage succeeded.
        if (this.veltalio$geometryRendered) {
            LensRenderer.renderSensor(this.mainRenderTarget, this.resourcePool);
        }
    }

    /**
     * These release at HEAD, before GameRenderer's own close runs.
     */
    @Inject(method = "close", at = @At("HEAD"))
    private void veltalio$close(CallbackInfo ci) {
        RecorderOverlay.close();
        RenderTimings.close();
        SceneMeter.close();
        WorldSupersampling.close();
        LensRenderer.close();
    }

    /**
     * Vanilla view bobbing is cancelled while the effect is active.
     */
    @Inject(method = "bobView", at = @At("HEAD"), cancellable = true)
    private void veltalio$replaceBobbing(CallbackInfo ci) {
        if (VeltaLio.active()) ci.cancel();
    }
}
