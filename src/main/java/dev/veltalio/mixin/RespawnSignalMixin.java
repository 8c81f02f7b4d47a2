/*
 * Calls CameraSignal.requestRespawn whenever the local player respawns.
 */
package dev.veltalio.mixin;

import dev.veltalio.CameraSignal;

import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Requests a camera reconnect when the local player respawns.
 */
@Mixin(LocalPlayer.class)
public abstract class RespawnSignalMixin {
	@Inject(method = "respawn", at = @At("HEAD"))
	private void veltalio$reconnect(CallbackInfo ci) {
		// Runs at the head of respawn, before any of the method's own code.
		CameraSignal.requestRespawn();
	}
}
