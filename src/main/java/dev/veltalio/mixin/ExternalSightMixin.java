/*
 * Mixin hooks into an external scope renderer class that is resolved only by name, changing how it
 * picks the ocular, sizes the lens and gates its lens, eyepiece and vision calls while VeltaLio is
 * active. Every hook reads shared state instead of keeping its own: VeltaLio.active() plus the
 * ScopePassBridge flags for secondary pass, reflex view and whether the magnified pass is allowed.
 * Secondary passes leave the target's behaviour untouched in every hook, and so does inactive
 * VeltaLio in every hook except the one that captures stencil references. Most hooks use require =
 * 0, so a missing target method or call site silently drops just that hook.
 */
package dev.veltalio.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.llamalad7.mixinextras.sugar.ref.LocalFloatRef;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.veltalio.ExternalScopeMask;
import dev.veltalio.VeltaLio;
import dev.veltalio.LensRenderer;
import dev.veltalio.ScopePassBridge;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adjusts P.I.P. Lens scope rendering while VeltaLio is active.
 *
 * <p>The target class is referenced only by name through this Pseudo mixin, so
 * it is skipped when P.I.P. Lens is not installed.
 */
@Pseudo
@Mixin(targets = "com.raiiiden.taczso.PipLensRenderer", remap = false)
public abstract class ExternalSightMixin {
    /**
     * Runs right after each stencilFunc call in render and reads the mask reference then current;
     * only references of 128 or more are passed to LensRenderer, and smaller ones are ignored.
     */
    @Inject(
            method = "render",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/systems/RenderSystem;stencilFunc(III)V",
                    shift = At.Shift.AFTER),
            remap = false)
    private static void bodycam$observeGlass(CallbackInfo ci) {
        int reference = ExternalScopeMask.currentReference();
        if (reference >= 128) LensRenderer.captureExternalScope(reference);
    }

    /**
     * Skips the ocular stencil extension for first-person optics when the
     * bridge asks for the closed rim to be left out.
     */
    @Inject(
            method = "extendOcularStencil",
            at = @At("HEAD"),
            cancellable = true,
            require = 0,
            remap = false)
    private static void bodycam$skipClosedRim(
            CallbackInfo ci,
            @Local(argsOnly = true) ItemDisplayContext display) {
        // bodycam$firstPersonOptic already requires VeltaLio active and a non-secondary pass, so
        // the bridge flag is consulted only for left or right first-person hands.
        if (bodycam$firstPersonOptic(display) && ScopePassBridge.skipsClosedRimExtension()) {
            // Cancelling at HEAD means none of the extension body runs, so the stencil keeps its
            // unextended shape.
            ci.cancel();
        }
    }

    /**
     * Lets VeltaLio pick the ocular P.I.P. Lens aims through and records the
     * chosen one.
     */
    @Inject(method = "aimedOcular", at = @At("RETURN"), cancellable = true, remap = false)
    private static void bodycam$selectedOcular(CallbackInfoReturnable<Integer> cir) {
        // Reads the primitive int the target was about to return, after its own selection logic
        // has finished.
        int original = cir.getReturnValueI();
        // Secondary passes and inactive VeltaLio keep P.I.P. Lens's own choice.
        int selected = VeltaLio.active() && !ScopePassBridge.secondary()
                ? ScopePassBridge.resolveOcular(original)
                : original;
        // The bridge is told the final index on every call, including when it matches the
        // original, so it always holds the choice actually used.
        ScopePassBridge.selectedOcular(selected);
        // The return value is replaced only when it differs, leaving the target's result untouched
        // otherwise.
        if (selected != original) cir.setReturnValue(selected);
    }

    /**
     * Collapses the first ocular radius read in {@code render} to zero for
     * first-person optics while the scope is closed.
     */
    @ModifyExpressionValue(
            method = "render",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/raiiiden/taczso/PipLensRenderer$OcularGeometry;radius()F",
                    ordinal = 0),
            require = 0,
            remap = false)
    private static float bodycam$keepInactiveGlass(
            float radius,
            @Local(argsOnly = true) ItemDisplayContext display) {
        // Only the first radius() call in render (ordinal 0) is affected; non-first-person
        // contexts, secondary passes and inactive VeltaLio pass the radius through unchanged.
        if (!bodycam$firstPersonOptic(display)) return radius;
        // A zero radius for a closed scope makes the later glass geometry degenerate instead of
        // drawing the lens.
        return bodycam$closedScope() ? 0f : radius;
    }

    /**
     * Refits the ocular to a circular aperture. For large glass the centre is
     * solved back from the screen position at depth -90; the stencil radius is
     * then rescaled so its projection matches the fitted pixel radius.
     */
    @Inject(
            method = "computeOcularGeometry",
            at = @At(
                    value = "NEW",
                    target = "(FFFFFFFF[FF)Lcom/raiiiden/taczso/PipLensRenderer$OcularGeometry;"),
            require = 0,
            remap = false)
    private static void bodycam$fitCircularAperture(
            CallbackInfoReturnable<?> result,
            @Local(argsOnly = true, index = 1) List<?> ocular,
            @Local(index = 6) LocalFloatRef cx,
            @Local(index = 7) LocalFloatRef cy,
            @Local(index = 16) LocalFloatRef stencilRadius,
            @Local(index = 17) float screenX,
            @Local(index = 18) float screenY,
            @Local(index = 19) LocalFloatRef pixelRadius,
            @Local(index = 20) LocalFloatRef outerRadius) {
        // Secondary passes, reflex view and inactive VeltaLio keep the original geometry.
        if (!VeltaLio.active() || ScopePassBridge.secondary() || ScopePassBridge.reflexView()) return;
        // The locals are bound by slot index, so they depend on the target's variable layout; the
        // glass value is used below both to choose the centre-solving path (above 1) and as an
        // input to fittedRadius.
        float glass = ScopePassBridge.glassRadius(ocular, screenX, screenY);
        float radius = stencilRadius.get();
        float glassRadius = pixelRadius.get();
        // Non-positive radii leave the original geometry alone, which also keeps the later
        // division by projectedRadius meaningful.
        if (radius <= 0 || glassRadius <= 0) return;
        // The main render target's width and height serve as the pixel size of the screen for both
        // the NDC conversion and the pixel radius.
        RenderTarget target = Minecraft.getInstance().getMainRenderTarget();
        // The copy constructor keeps mul from changing the RenderSystem projection matrix; the
        // product maps model-view space to clip space.
        Matrix4f transform = new Matrix4f(RenderSystem.getProjectionMatrix()).mul(RenderSystem.getModelViewMatrix());
        float x = cx.get();
        float y = cy.get();
        if (glass > 1) {
            // Screen pixels to NDC: with width 1920 and screenX 1440, u = 2*1440/1920 - 1 = 0.5.
            float u = 2 * screenX / target.width - 1;
            float v = 2 * screenY / target.height - 1;
            // Requiring clip.x = u*clip.w and clip.y = v*clip.w at z = -90 gives two linear
            // equations in x and y; these four terms are their coefficients, using JOML's
            // column-row m entries.
            float rowXU = transform.m00() - u * transform.m03();
            float rowYU = transform.m10() - u * transform.m13();
            float rowXV = transform.m01() - v * transform.m03();
            float rowYV = transform.m11() - v * transform.m13();
            // Right-hand sides: px and py gather the z = -90 and constant terms, moved to the
            // other side of each equation.
            float wScale = transform.m33() - 90 * transform.m23();
            float px = u * wScale - (transform.m30() - 90 * transform.m20());
            float py = v * wScale - (transform.m31() - 90 * transform.m21());
            float det = rowXU * rowYV - rowYU * rowXV;
            // Cramer's rule needs a usable determinant; near-singular or non-finite systems keep
            // the target's original centre.
            if (Float.isFinite(det) && Math.abs(det) > 1.0e-6f) {
                x = (px * rowYV - rowYU * py) / det;
                y = (rowXU * py - px * rowXV) / det;
            }
        }
        // Centre and a point one stencil radius along x are projected at the same depth so their
        // on-screen distance can be measured.
        Vector4f center = transform.transform(new Vector4f(x, y, -90, 1));
        Vector4f edge = transform.transform(new Vector4f(x + radius, y, -90, 1));
        // Non-positive w would make the perspective divide meaningless, so the original geometry
        // is kept.
        if (center.w <= 0 || edge.w <= 0) return;
        // NDC differences are scaled by half the screen size to get pixels, e.g. a 0.1 NDC gap at
        // width 1920 is 96 pixels.
        float dx = (edge.x / edge.w - center.x / center.w) * target.width * 0.5f;
        float dy = (edge.y / edge.w - center.y / center.w) * target.height * 0.5f;
        float projectedRadius = (float) Math.hypot(dx, dy);
        if (!Float.isFinite(projectedRadius) || projectedRadius <= 0) return;
        // The bridge supplies the target pixel radius, then apertureTrim scales it further.
        float pixels = ScopePassBridge.fittedRadius(screenX, screenY, glassRadius, projectedRadius, glass)
                * ScopePassBridge.apertureTrim();
        cx.set(x);
        cy.set(y);
        // The stencil radius scales by the pixel ratio: radius 0.5 projecting to 100 pixels with a
        // 80-pixel target becomes 0.4, treating projected size as proportional to the radius.
        stencilRadius.set(radius * pixels / projectedRadius);
        pixelRadius.set(pixels);
        // Only the large-glass path pulls the outer radius in to the aperture; otherwise the
        // target's outer radius stays.
        if (glass > 1) outerRadius.set(pixels);
    }

    /**
     * Confines the glass ring to the aperture: while VeltaLio is active the
     * outer radius is replaced by the pixel radius.
     */
    @WrapOperation(
            method = "prepareScopeGlass",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/raiiiden/taczso/glass/ScopeGlass;prepareScope"
                            + "(IFFFFFFFFLorg/joml/Matrix4f;Lorg/joml/Matrix4f;)Z"),
            require = 0,
            remap = false)
    private static boolean bodycam$shadeOnlyAperture(
            int reference, float x, float y, float z, float radius, float screenX,
            float screenY, float pixelRadius, float outerRadius, Matrix4f projection,
            Matrix4f modelView, Operation<Boolean> original) {
        // Same gate as the geometry refit, so the ring is confined exactly when the aperture was
        // refitted.
        boolean bodycam = VeltaLio.active() && !ScopePassBridge.secondary()
                && !ScopePassBridge.reflexView();
        // Every argument is forwarded unchanged except outerRadius, which becomes pixelRadius when
        // the gate holds.
        return original.call(reference, x, y, z, radius, screenX, screenY,
                pixelRadius, bodycam ? pixelRadius : outerRadius, projection, modelView);
    }

    /**
     * Records the lens only while the scope is open.
     *
     * @see #bodycam$noteOpenEyepiece
     */
    @WrapOperation(
            method = "render",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/raiiiden/taczso/inline/InlineScopePass;recordLens(FFFFFFFFLorg/joml/Matrix4f;Lorg/joml/Matrix4f;)V"),
            require = 0,
            remap = false)
    private static void bodycam$recordActiveLens(
            float x, float y, float z, float radius, float screenX, float screenY,
            float screenRadius, float outerRadius, Matrix4f projection, Matrix4f modelView,
            Operation<Void> original) {
        // A closed scope skips recording entirely, so no lens is recorded for that frame.
        if (!bodycam$closedScope()) {
            // Arguments are passed through as received; only whether the call happens changes.
            original.call(x, y, z, radius, screenX, screenY, screenRadius, outerRadius,
                    projection, modelView);
        }
    }

    /**
     * Keeps closed glass at model size.
     */
    @Inject(
            method = "divisionGrow",
            at = @At("HEAD"),
            cancellable = true,
            require = 0,
            remap = false)
    private static void bodycam$keepClosedGlassAtModelSize(CallbackInfoReturnable<Float> result) {
        // Returning 1.0 from HEAD skips the target's growth computation, keeping the closed glass
        // at its unscaled size.
        if (bodycam$closedScope()) result.setReturnValue(1.0f);
    }

    /**
     * Skips noting the eyepiece depth and outer radius while the scope is closed, matching
     * bodycam$recordActiveLens so neither the lens nor its eyepiece is registered.
     */
    @WrapOperation(
            method = "render",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/raiiiden/taczso/inline/InlineScopePass;noteEyepiece(FF)V"),
            require = 0,
            remap = false)
    private static void bodycam$noteOpenEyepiece(
            float depth, float outerRadius, Operation<Void> original) {
        if (!bodycam$closedScope()) original.call(depth, outerRadius);
    }

    /**
     * Withholds the scope vision effect for the given reference while the scope is closed; open
     * scopes call it unchanged.
     */
    @WrapOperation(
            method = "render",
            at = @At(value = "INVOKE", target = "Lcom/raiiiden/taczso/vision/ScopeVision;apply(I)V"),
            require = 0,
            remap = false)
    private static void bodycam$applyOpenScopeVision(int reference, Operation<Void> original) {
        if (!bodycam$closedScope()) original.call(reference);
    }

    /**
     * True while VeltaLio is active and the magnified pass is not allowed.
     */
    @Unique
    private static boolean bodycam$closedScope() {
        // Shared by the radius collapse, lens and eyepiece recording, growth and vision hooks, so
        // all of them switch together whenever the bridge disallows the magnified pass.
        return VeltaLio.active() && !ScopePassBridge.secondary()
                && !ScopePassBridge.magnifiedPassAllowed();
    }

    /**
     * True only for first-person left or right hand displays in an active, non-secondary pass; it
     * gates the rim skip and the radius collapse.
     */
    @Unique
    private static boolean bodycam$firstPersonOptic(ItemDisplayContext display) {
        // The display context is compared by identity with the two first-person enum constants, so
        // a null display simply yields false.
        return VeltaLio.active() && !ScopePassBridge.secondary() && (display
                == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                || display == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND);
    }
}
