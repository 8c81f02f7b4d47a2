/*
 * Gives PostPass the LensUniforms upload methods. Each method sends its data to one named custom
 * uniform block through a shared helper. On a block's first upload the helper builds a UniformRing
 * from the data, installs the ring's first buffer in place of the pass's own buffer, and closes
 * that replaced buffer. Later uploads install whatever buffer ring.upload returns. When the pass
 * closes, each ring frees every buffer except the one still installed, and the ring map is
 * emptied.
 */
package dev.veltalio.mixin;

import com.mojang.blaze3d.buffers.GpuBuffer;

import dev.veltalio.LensUniforms;
import dev.veltalio.UniformRing;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.PostPass;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PostPass.class)
public abstract class PostPassMixin implements LensUniforms {
	/**
	 * The pass's own map from block name to GPU buffer; the helper swaps its entries in place.
	 */
	@Shadow
	@Final
	private Map<String, GpuBuffer> customUniforms;

	/** One lazily-created upload ring per managed custom-uniform block. */
	@Unique
	private final Map<String, UniformRing> veltalio$rings = new HashMap<>();

	@Override
	public void veltalio$upload(ByteBuffer data) {
		veltalio$uploadBlock("LensConfig", data);
	}

	@Override
	public void veltalio$uploadWet(ByteBuffer data) {
		veltalio$uploadBlock("WetConfig", data);
	}

	@Override
	public void veltalio$uploadRunoff(ByteBuffer data) {
		veltalio$uploadBlock("RunoffConfig", data);
	}

	@Override
	public void veltalio$uploadPhoto(ByteBuffer data) {
		veltalio$uploadBlock("BodyPhoto", data);
	}

	@Unique
	private void veltalio$uploadBlock(String name, ByteBuffer data) {
		// Uploads for a block this pass does not declare are silently ignored.
		GpuBuffer buffer = customUniforms.get(name);
		if (buffer == null) {
			return;
		}
		UniformRing ring = veltalio$rings.get(name);
		if (ring == null) {
			ring = new UniformRing(data);
			veltalio$rings.put(name, ring);
			customUniforms.put(name, ring.first()); // swap in the ring's first buffer
			buffer.close();                        // the original buffer is no longer used
		} else {
			// Each later upload installs the buffer the ring returns for this data, replacing the
			// map entry.
			customUniforms.put(name, ring.upload(data));
		}
	}

	@Inject(method = "close", at = @At("HEAD"))
	private void veltalio$closeRings(CallbackInfo ci) {
		// The buffer still installed in customUniforms is left for the pass; the ring closes the rest.
		veltalio$rings.forEach((name, ring) -> ring.closeExcept(customUniforms.get(name)));
		// Emptied so that a repeated close finds no rings to close again.
		veltalio$rings.clear();
	}
}
