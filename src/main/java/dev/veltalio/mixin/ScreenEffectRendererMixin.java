/*
 * Changes the first-person fire overlay, but only while the mod is active in the FIELDTAPE
 * profile. One hook edits the fire quad's matrix before the quad is built. Another rescales the
 * alpha of the colour argument passed to buildSpriteQuad by a slowly wobbling factor.
 */
package dev.veltalio.mixin;

import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.veltalio.CameraProfile;
import dev.veltalio.VeltaLio;

import net.minecraft.client.renderer.ScreenEffectRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * In the bodycam profile, lowers and shrinks the first-person fire overlay and draws it
 * at a reduced, flickering opacity.
 */
@Mixin(ScreenEffectRenderer.class)
public abstract class ScreenEffectRendererMixin {
	/**
	 * True only when the mod is active and the FIELDTAPE profile is selected; both fire hooks
	 * check it.
	 */
	@Unique
	private static boolean bodyActive() {
		return VeltaLio.active() && VeltaLio.profile() == CameraProfile.FIELDTAPE;
	}

	@Inject(method = "buildFireQuad", at = @At("HEAD"))
	private static void veltalio$lowerFire(TextureAtlasSprite sprite, VertexConsumer vertices,
	                                        Matrix4f pose, CallbackInfo ci) {
		if (bodyActive()) {
			// Changes the caller's matrix in place. Vertex y becomes 0.72·y − 0.12, so for example
			// a top edge at y = 1 lands at 0.6.
			pose.translate(0f, -0.12f, 0f).scale(1f, 0.72f, 1f);
		}
	}

	/**
	 * Index 8 is the ARGB int that follows the consumer, matrix, sprite and five floats.
	 */
	@ModifyArg(method = "buildFireQuad",
	           at = @At(value = "INVOKE",
	                    target = "Lnet/minecraft/client/renderer/ScreenEffectRenderer;"
	                           + "buildSpriteQuad(Lcom/mojang/blaze3d/vertex/VertexConsumer;"
	                           + "Lorg/joml/Matrix4f;Lnet/minecraft/client/renderer/texture/TextureAtlasSprite;"
	                           + "FFFFFI)V"),
	           index = 8)
	private static int veltalio$fireTransmission(int argb) {
		if (!bodyActive()) {
			return argb;
		}
		double t = VeltaLio.RIG.seconds;
		// Two sines give a factor between 0.50 and 0.62. At the midpoint of 0.56, an alpha of 255
		// becomes 142.
		double mod = 0.56 + 0.035 * Math.sin(t * 7.3) + 0.025 * Math.sin(t * 11.7);
		// The unsigned shift reads alpha as 0–255 whatever the sign bit. The RGB bits pass through
		// unchanged.
		int alpha = (int) ((argb >>> 24) * mod);
		return (alpha << 24) | (argb & 0x00FFFFFF);
	}
}
