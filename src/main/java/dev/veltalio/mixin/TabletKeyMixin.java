/*
 * At the end of every client tick, passes the Minecraft instance to TabletKeys.tick.
 */
package dev.veltalio.mixin;

import dev.veltalio.TabletKeys;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public abstract class TabletKeyMixin {
	@Inject(method = "tick", at = @At("TAIL"))
	private void veltalio$tabletKey(CallbackInfo ci) {
		// The cast goes through Object because the mixin class is not a Minecraft subtype at
		// compile time; at runtime this is the Minecraft instance.
		TabletKeys.tick((Minecraft)(Object)this);
	}
}
