/*
 * Draws a recorder overlay on the HUD and moves the vanilla crosshair onto the world point the
 * camera is aimed at. veltalio$recording runs after the HUD's render-state pass. In the FIELDTAPE
 * profile it hands off to RecorderOverlay; in other profiles it draws an outlined timer with a
 * blinking dot. Around extractCrosshair, the HEAD hook either cancels the crosshair or pushes a
 * translated pose, and the RETURN hook pops it. The instance flag veltalio$crosshairPushed is the
 * only state shared by the two crosshair hooks, and it keeps each push paired with one pop.
 */
package dev.veltalio.mixin;

import dev.veltalio.CameraProfile;
import dev.veltalio.VeltaLio;
import dev.veltalio.LensGeometry;
import dev.veltalio.LensRenderer;
import dev.veltalio.RecorderOverlay;

import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Hud.class)
public abstract class GuiMixin {
	/** Recorder text renders through the mod's own font. */
	@Unique
	private static final FontDescription VELTALIO_RECORDER_FONT =
			new FontDescription.Resource(Identifier.fromNamespaceAndPath("veltalio", "recorder"));

	/**
	 * Set only when veltalio$aim pushed a matrix, so the RETURN hook pops exactly once per push.
	 */
	@Unique
	private boolean veltalio$crosshairPushed;

	@Inject(method = "extractRenderState", at = @At("TAIL"))
	private void veltalio$recording(GuiGraphicsExtractor g, DeltaTracker delta, CallbackInfo ci) {
		Minecraft mc = Minecraft.getInstance();
		// Draws nothing when the mod is inactive, the overlay setting is off, the HUD is hidden,
		// or any screen is open.
		if (!VeltaLio.active() || !VeltaLio.settings().recordingOverlay || mc.gui.hud.isHidden() || mc.gui.screen() != null) {
			return;
		}

		// Virtual layout 540 units tall, scaled to the GUI height.
		float scale = g.guiHeight() / 540f;
		g.pose().pushMatrix();
		g.pose().scale(scale);
		int width = Math.round(g.guiWidth() / scale);
		int margin = 22;
		boolean bodycam = VeltaLio.profile() == CameraProfile.FIELDTAPE;
		long seconds = (long)VeltaLio.RIG.seconds;
		if (bodycam) {
			// Pops the matrix it just pushed, so RecorderOverlay draws in unscaled GUI coordinates
			// and the pose stack stays balanced on this early return.
			g.pose().popMatrix();
			RecorderOverlay.draw(g);
			return;
		}
		// Splits whole seconds into hours, minutes and seconds: 3725 seconds gives 3725/3600 = 1,
		// (3725/60)%60 = 2 and 3725%60 = 5, which prints as 01:02:05.
		String timer = String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600L, (seconds / 60L) % 60L, seconds % 60L);
		String[] lines = bodycam
				? new String[] {"BODYCAM  /  BODY-01", "REC  " + timer}
				: new String[] {"REC  " + timer, "TRAILCAM  /  HEAD-MOUNT"};
		for (int i = 0; i < lines.length; i++) {
			MutableComponent text = Component.literal(lines[i]).withStyle(
					style -> style.withFont(VELTALIO_RECORDER_FONT));
			int x = bodycam ? width - margin - mc.font.width(text) : margin + 8; // row 0 sits right of the dot
			// These four translucent black copies, each shifted one unit left, right, up or down,
			// form an outline behind the bright text drawn last.
			g.text(mc.font, text, x - 1, margin + i * 13, 0x65000000, false);
			g.text(mc.font, text, x + 1, margin + i * 13, 0x65000000, false);
			g.text(mc.font, text, x, margin + i * 13 - 1, 0x65000000, false);
			g.text(mc.font, text, x, margin + i * 13 + 1, 0x65000000, false);
			g.text(mc.font, text, x, margin + i * 13, 0xE5F4F5EC, false);
			// The 3×3 dot is drawn only on even whole seconds, so it blinks one second on and one
			// second off.
			if (i == (bodycam ? 1 : 0) && seconds % 2 == 0) { // blinking REC dot left of the timer
				g.fill(x - 7, margin + i * 13 + 2, x - 4, margin + i * 13 + 5, 0xF0EF493F);
			}
		}
		g.pose().popMatrix();
	}

	@Inject(method = "extractCrosshair", at = @At("HEAD"), cancellable = true)
	private void veltalio$aim(GuiGraphicsExtractor g, DeltaTracker delta, CallbackInfo ci) {
		Minecraft mc = Minecraft.getInstance();
		// Cleared every frame so that an early return below never leaves an older true value,
		// which would make the RETURN hook pop a matrix that was never pushed.
		veltalio$crosshairPushed = false;
		// When the setting hides the crosshair, vanilla drawing is cancelled and the flag stays
		// false, so the RETURN hook pops nothing.
		if (VeltaLio.active() && !VeltaLio.settings().showCrosshair) {
			ci.cancel();
			return;
		}
		// If the mod is inactive or the debug screen is open, the crosshair stays where vanilla
		// puts it.
		if (!VeltaLio.active() || mc.getDebugOverlay().showDebugScreen()) {
			return;
		}
		// Place the crosshair at the world point the view is aimed at.
		boolean bodycam = VeltaLio.profile() == CameraProfile.FIELDTAPE;
		// FIELDTAPE uses the rig's own aim point. Other profiles use the hit location, or on a
		// miss a point 64 blocks along the look direction.
		Vec3 aim = bodycam ? VeltaLio.RIG.aimPoint
				: mc.hitResult != null && mc.hitResult.getType() != HitResult.Type.MISS
						? mc.hitResult.getLocation()
						: mc.player.getEyePosition().add(mc.player.getLookAngle().scale(64.0));
		// Project the aim point with the game's current camera matrices.
		Vec3 projected = mc.gameRenderer.projectPointToScreen(aim);
		double x = projected.x;
		double y = projected.y;
		// If the projection does not give finite coordinates, the crosshair stays centred and
		// nothing is pushed.
		if (!Double.isFinite(x) || !Double.isFinite(y)) {
			return;
		}
		if (LensRenderer.canRender() && !LensRenderer.unavailable) {
			// The profile's distortion is scaled by the optics setting, so an optics value of 0
			// turns the lens mapping into zero distortion.
			double distortion = VeltaLio.profile().distortion * VeltaLio.settings().optics;
			// The bodycam profile uses the framebuffer aspect; the others use 1.
			double aspect = bodycam
					? (double)mc.getWindow().getWidth() / Math.max(1, mc.getWindow().getHeight()) : 1.0;
			LensGeometry.Point d;
			if (bodycam) {
				// Map through the recorded lens, including the rig pose.
				d = LensGeometry.displayRecorded(
						x, y, distortion, aspect, VeltaLio.RIG.pose, VeltaLio.settings().optics);
			} else {
				d = LensGeometry.display(x, y, distortion, aspect);
				// Fold the clamped roll/pitch shear into the lens mapping by fixed-point iteration.
				double rollPx = Math.clamp(VeltaLio.RIG.pose.roll(), -4.0, 4.0) * 0.00016;
				double pitchPx = Math.clamp(VeltaLio.RIG.pose.pitch(), -4.0, 4.0) * 0.00012;
				// Each pass shears the input by the displayed y from the previous pass, so after
				// three passes the mapped point roughly agrees with its own shear.
				for (int i = 0; i < 3; i++) {
					d = LensGeometry.display(x - rollPx * d.y(), y - pitchPx * d.y(), distortion, aspect);
				}
			}
			x = d.x();
			y = d.y();
		}
		g.pose().pushMatrix();
		// x and y are treated as offsets from the screen centre in the range -1 to 1. y is negated
		// because GUI y grows downward. For example, x = 0.2 on a 480-wide GUI moves the crosshair
		// 48 units right.
		g.pose().translate((float)(x * g.guiWidth() * 0.5), (float)(-y * g.guiHeight() * 0.5));
		veltalio$crosshairPushed = true;
	}

	@Inject(method = "extractCrosshair", at = @At("RETURN"))
	private void veltalio$aimEnd(GuiGraphicsExtractor g, DeltaTracker delta, CallbackInfo ci) {
		if (veltalio$crosshairPushed) {
			// Pops only the matrix the HEAD hook pushed this frame, then clears the flag.
			g.pose().popMatrix();
			veltalio$crosshairPushed = false;
		}
	}
}
