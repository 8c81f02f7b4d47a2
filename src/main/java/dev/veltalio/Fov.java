package dev.veltalio;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public final class Fov {
    /**
     * Widens the world projection field of view while the lens is active.
     */
    public static void apply(CallbackInfoReturnable<Double> cir, boolean worldProjection) {
        if (ScopePassBridge.secondary()) return;
        // Only the world projection is adjusted.
        if (!worldProjection) return;
        // opticalFov is recorded even when the value is left unchanged below.
        VeltaLio.RIG.opticalFov = cir.getReturnValue();
        if (VeltaLio.active() && GunCompatibility.precisionView()) {
            // hip goes from 1 (no aim) down to 0 (fully aimed), scaling the bonus to nothing at
            // full aim. The result never passes 115.
            double nativeFov = cir.getReturnValue(), hip = 1 - GunCompatibility.adsWeight();
            if (nativeFov >= 35) nativeFov += Math.min(115 - nativeFov, VeltaLio.profile().fovBonus
                                * VeltaLio.settings().wideAngle * Math.min(1, nativeFov / 70)) * hip;
            cir.setReturnValue(nativeFov); VeltaLio.RIG.opticalFov = nativeFov; return;
        }
        if (!VeltaLio.active() || Minecraft.getInstance().player.isScoping()) return;
        double value = cir.getReturnValue();
        int base = Minecraft.getInstance().options.fov().get();
        if (value >= base * .72) value = base; // values from 72% of the configured FOV upward use the configured FOV
        // The bonus is scaled by value / 70 below 70; for example, at 35 half of it applies.
        // Math.max keeps the value from dropping, and a value already above 115 is left as is.
        if (value >= 35) value = Math.max(value, Math.min(115, value
                + VeltaLio.profile().fovBonus * VeltaLio.settings().wideAngle * Math.min(1, value / 70)));
        cir.setReturnValue(value);
        VeltaLio.RIG.opticalFov = value;
    }
}
