package dev.veltalio;

import java.util.List;
import java.util.Objects;

/** Scope-free boundary for an optional scope mod's picture-in-picture pass. */
public final class ScopePassBridge {
    /**
     * Every method defaults to no-scope-mod behaviour, so a provider overrides only what it
     * supports.
     */
    public interface Provider {
        /** True while the scope mod renders its own secondary (magnified) pass of the world. */
        default boolean secondary() { return false; }
        /** True if the scope mod draws the optics itself, so the lens effect stays off. */
        default boolean ownsOptics() { return false; }
        default boolean skipsClosedRimExtension() { return false; }
        /** The ocular to aim through; the scope mod's own choice by default. */
        default int resolveOcular(int original) { return original; }
        /** Told the ocular chosen for the latest pass. */
        default void selectedOcular(int ocular) {}
        default boolean reflexView() { return false; }
        /** Glass size of the ocular at the given screen point; 1 or less keeps its centre. */
        default float glassRadius(List<?> ocular, float screenX, float screenY) { return 0; }
        /** The aperture's pixel radius; the scope mod's own radius by default. */
        default float fittedRadius(float screenX, float screenY, float glassRadius,
                                   float projectedRadius, float glass) { return glassRadius; }
        default float apertureTrim() { return 1; }
        default boolean magnifiedPassAllowed() { return true; }
    }
    /**
     * NONE marks that no provider is installed. installed() compares against it by identity.
     */
    private static final Provider NONE = new Provider() {};
    private static Provider provider = NONE;
    /**
     * Null is rejected, so provider is never null. A later install replaces the earlier provider.
     */
    public static void install(Provider installed) { provider = Objects.requireNonNull(installed); }
    public static boolean installed() { return provider != NONE; }
    public static boolean secondary() { return provider.secondary(); }
    public static boolean ownsOptics() { return provider.ownsOptics(); }
    public static boolean skipsClosedRimExtension() { return provider.skipsClosedRimExtension(); }
    public static int resolveOcular(int original) { return provider.resolveOcular(original); }
    public static void selectedOcular(int ocular) { provider.selectedOcular(ocular); }
    public static boolean reflexView() { return provider.reflexView(); }
    public static float glassRadius(List<?> ocular, float screenX, float screenY) {
        return provider.glassRadius(ocular, screenX, screenY);
    }
    public static float fittedRadius(float screenX, float screenY, float glassRadius,
                                     float projectedRadius, float glass) {
        return provider.fittedRadius(screenX, screenY, glassRadius, projectedRadius, glass);
    }
    public static float apertureTrim() { return provider.apertureTrim(); }
    public static boolean magnifiedPassAllowed() { return provider.magnifiedPassAllowed(); }
}
