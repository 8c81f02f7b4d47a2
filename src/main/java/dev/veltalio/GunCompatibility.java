package dev.veltalio;

import net.minecraft.network.chat.Component;

/**
 * Small compatibility boundary for weapon addons. It contains no renderer or
 * event handling and only forwards to the installed weapon bridge.
 */
public final class GunCompatibility {
    public static Component flashlightKey() { return WeaponDynamicsBridge.lightKey(); }
    public static boolean aiming() { return WeaponDynamicsBridge.aiming(); }
    public static boolean holdingGun() { return WeaponDynamicsBridge.holdingGun(); }
    public static double adsWeight() { return WeaponDynamicsBridge.adsWeight(); }
    /**
     * Also true while aim is easing in or out, as long as the ADS weight stays above 0.001.
     */
    public static boolean precisionView() { return aiming() || adsWeight() > .001; }
}
