package dev.veltalio;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

/**
 * Explicit extension points for companion systems: optional code may register
 * whole settings pages or a single camera view.
 */
public final class CameraAddons {
    public record Page(String id, Component label, Function<Screen, Screen> screen) {}
    /**
     * LinkedHashMap keeps tabs in registration order. Registering an existing id replaces that
     * page but keeps its original position.
     */
    private static final Map<String, Page> pages = new LinkedHashMap<>();
    public static synchronized void register(Page page) { pages.put(page.id(), page); }
    public static synchronized List<Page> pages() { return List.copyOf(pages.values()); }

    /** Optional view owner; while active it replaces the camera pose and mount. */
    public interface View {
        default void update(double dt) {}
        boolean active();
        MotionModel.Pose pose(MotionModel.Pose body);
        Vec3 mount(Vec3 body, float yaw, float pitch);
    }
    /**
     * Only one view is held, and a later registerView replaces the earlier one.
     */
    private static volatile View view;
    public static void registerView(View extension) { view = extension; }
    public static void update(double dt) { if (view != null) view.update(dt); }
    public static boolean weaponView() { return view != null && view.active(); }
    /**
     * Pose and mount fall back to the body values whenever no view is registered or the view is
     * inactive.
     */
    public static MotionModel.Pose pose(MotionModel.Pose body) { return weaponView() ? view.pose(body) : body; }
    public static Vec3 mount(Vec3 body, float yaw, float pitch) { return weaponView() ? view.mount(body, yaw, pitch) : body; }
}
