/*
 * Calls CameraSignal.drawReconnect at the end of every HUD render-state pass, so the reconnect
 * overlay is added after the rest of the HUD.
 */
package dev.veltalio.mixin;

import dev.veltalio.CameraSignal;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws the camera reconnect overlay after the HUD.
 */
@Mixin(Hud.class)
public abstract class GuiSignalMixin {
	@Inject(method = "extractRenderState", at = @At("TAIL"))
	private void bodycam$reconnect(GuiGraphicsExtractor graphics, DeltaTracker delta, CallbackInfo ci) {
		// The graphics object arrives without any pose change from this hook, and nothing here
		// pushes or pops.
		CameraSignal.drawReconnect(graphics);
	}
}
