/*
 * Injects into GameRenderer so the lens renderer is released during a shader reload.
 */
package dev.veltalio.mixin;

import dev.veltalio.LensRenderer;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Closes the lens renderer whenever shaders are reloaded. */
@Mixin(GameRenderer.class)
public abstract class ReloadMixin {
  /**
   * HEAD runs the close before any of reloadShaders' own work.
   */
  @Inject(method = "reloadShaders", at = @At("HEAD"))
  private void bodycam$reload(CallbackInfo ci) {
    LensRenderer.close();
  }
}
