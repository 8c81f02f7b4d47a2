package dev.veltalio.mixin;

import dev.veltalio.CameraSignal;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets the camera signal observe the game state once per client tick.
 */
@Mixin(Minecraft.class)
public abstract class SignalLifecycleMixin {
	/**
	 * Runs at TAIL, so observe sees the state after the whole client tick has run.
	 */
	@Inject(method = "tick", at = @At("TAIL"))
	private void bodycam$signalLifecycle(CallbackInfo ci) {
		CameraSignal.observe();
	}
}
