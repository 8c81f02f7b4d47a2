/*
 * Injects a cancellable hook at the start of ShaderManager's recovery method, and uses a static
 * LensRenderer flag to decide whether the original body runs.
 */
package dev.veltalio.mixin;

import dev.veltalio.LensRenderer;

import net.minecraft.client.renderer.ShaderManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels {@code tryTriggerRecovery} while {@link LensRenderer} loads its own effect.
 */
@Mixin(ShaderManager.class)
public abstract class ShaderManagerMixin {

    @Inject(method = "tryTriggerRecovery", at = @At("HEAD"), cancellable = true)
    private void veltalio$optionalOptics(CallbackInfo ci) {
        // When the flag is false, nothing happens here and recovery proceeds normally.
        if (LensRenderer.loadingOwnEffect) {
            // Because the hook sits at HEAD, cancelling skips the entire original method.
            ci.cancel();
        }
    }
}
