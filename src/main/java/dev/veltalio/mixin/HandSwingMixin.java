/*
 * Hooks the first-person hand submission in two ways. A method wrap surrounds the whole call with
 * the rig's breathing translation and rotation. An expression hook replaces the attack-animation
 * progress that the method reads with HandSwing's curve.
 */
package dev.veltalio.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.veltalio.VeltaLio;
import dev.veltalio.HandSwing;
import dev.veltalio.MotionModel;
import dev.veltalio.ScopePassBridge;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;

import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Applies the rig's breathing offset to the first-person hands and reshapes the attack swing curve.
 */
@Mixin(ItemInHandRenderer.class)
public class HandSwingMixin {
	/**
	 * Wraps the whole item-in-hand submission so the breathing offset applies to everything drawn in it.
	 */
	@WrapMethod(method = "submitHandsWithItems")
	private void veltalio$breath(float partial, PoseStack pose, SubmitNodeCollector submit,
	                              LocalPlayer player, int light, Operation<Void> original) {
		// Reads the breathing pose shared through the rig.
		MotionModel.Pose breathing = VeltaLio.RIG.handBreathing;
		// Skips any pose change when the mod is inactive, during a secondary scope pass, or when
		// the breathing pose equals ZERO; the original runs unchanged.
		if (!VeltaLio.active() || ScopePassBridge.secondary() || breathing.equals(MotionModel.Pose.ZERO)) {
			original.call(partial, pose, submit, player, light);
			return;
		}
		// The finally block pops this push even if the original call throws, so the caller's
		// PoseStack stays balanced.
		pose.pushPose();
		try {
			// Translation comes first, so the pitch rotation about X and the roll rotation about Z
			// turn around the shifted origin. Degrees are converted to radians, and yaw is fixed
			// at 0.
			pose.translate(breathing.lateral(), breathing.vertical(), 0.0);
			pose.mulPose(new Quaternionf().rotationXYZ(
					(float) Math.toRadians(breathing.pitch()), 0f, (float) Math.toRadians(breathing.roll())));
			original.call(partial, pose, submit, player, light);
		} finally {
			pose.popPose();
		}
	}

	@ModifyExpressionValue(method = "submitHandsWithItems",
	                       at = @At(value = "INVOKE",
	                                target = "Lnet/minecraft/client/player/LocalPlayer;getAttackAnim(F)F"))
	private float veltalio$swing(float raw) {
		// The raw attack progress is passed through HandSwing.curve only while the mod is active.
		return VeltaLio.active() ? HandSwing.curve(raw) : raw;
	}
}
