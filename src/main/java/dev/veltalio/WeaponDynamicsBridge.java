/*
 * Forwards weapon queries to one installed Provider. Until install is called it uses a provider
 * that keeps every default, so callers see no gun, no aim and no light without null checks. Only
 * interferenceEnabled and update add logic. The former also requires the config flag. The latter
 * scales the provider's pose down by ADS weight unless the provider reports that it owns the pose.
 */
package dev.veltalio;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Objects;

import net.minecraft.client.Camera;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

/** Weaponless-safe boundary for optional companion control systems. */
public final class WeaponDynamicsBridge {
    public interface Provider {
        default boolean holdingGun() { return false; }
        default boolean aiming() { return false; }
        default double adsWeight() { return 0; }
        default boolean independentAim() { return false; }
        /** True if the provider's pose is used as-is, without ADS scaling. */
        default boolean ownsCameraPose() { return false; }
        default MotionModel.Pose update(Vec3 eye, float yaw, float pitch,
                                        double dt, MotionModel.Pose automatic) { return automatic; }
        /** Applies weapon-hand motion to the given pose stack. */
        default void handPose(PoseStack pose, Camera camera, float partialTick) {}
        default void settings(Screen parent) {}
        default boolean cleanScope() { return false; }
        default boolean interferenceEnabled() { return true; }
        default Component lightKey() { return Component.literal("K"); }
        default boolean nativeWeaponView() { return false; }
        default boolean lightActive() { return false; }
        default void renderLight(int color, int depth,
                                 int width, int height) {}
        default void closeLight() {}
    }
    /**
     * installed() compares against this exact instance, so a provider that keeps every default
     * still counts as installed.
     */
    private static final Provider NONE = new Provider() {};
    /**
     * install replaces any earlier provider, and null throws NullPointerException, so this field
     * is never null.
     */
    private static Provider provider = NONE;
    public static void install(Provider installed) { provider = Objects.requireNonNull(installed); }
    public static boolean installed() { return provider != NONE; }
    public static boolean holdingGun() { return provider.holdingGun(); }
    public static boolean aiming() { return provider.aiming(); }
    public static double adsWeight() { return provider.adsWeight(); }
    public static boolean independentAim() { return provider.independentAim(); }
    public static boolean cleanScope() { return provider.cleanScope(); }
    /**
     * Both the user config and the provider must allow interference. The default provider returns
     * true, so without a provider the config alone decides.
     */
    public static boolean interferenceEnabled() {
        return VeltaLio.config.interferenceEnabled && provider.interferenceEnabled();
    }
    public static Component lightKey() { return provider.lightKey(); }
    public static boolean nativeWeaponView() { return provider.nativeWeaponView(); }
    public static boolean lightActive() { return provider.lightActive(); }
    public static void renderLight(int color, int depth,
                                   int width, int height) {
        provider.renderLight(color, depth, width, height);
    }
    public static void closeLight() { provider.closeLight(); }
    public static void settings(Screen parent) { provider.settings(parent); }
    public static void handPose(PoseStack pose, Camera camera, float partialTick) {
        provider.handPose(pose, camera, partialTick);
    }
    public static MotionModel.Pose update(Vec3 eye, float yaw, float pitch,
                                          double dt, MotionModel.Pose automatic) {
        MotionModel.Pose applied = provider.update(eye, yaw, pitch, dt, automatic);
        // A provider that owns the pose gets its result back untouched, with no ADS scaling.
        if (provider.ownsCameraPose()) return applied;
        // adsWeight goes through GunCompatibility back to this provider, and all five pose
        // components are multiplied by one minus it. At adsWeight 0.75, a pitch of 2 becomes 0.5.
        double weight = 1 - GunCompatibility.adsWeight();
        return new MotionModel.Pose(applied.pitch() * weight, applied.yaw() * weight,
            applied.roll() * weight, applied.vertical() * weight, applied.lateral() * weight);
    }
}
