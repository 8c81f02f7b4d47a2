/*
 * Acts as a companion mod that plugs into the mod's extension points: a settings page, a camera
 * view, a help guide, and the weapon and scope bridges. Each test starts a fresh game in
 * first-person view and registers one extension through a static registry. companionLeaves then
 * undoes those registrations by reflection: it clears the pages, unregisters the view and guide,
 * and puts each bridge back on its NONE provider, so one test's extension cannot leak into the
 * next. click finds a child widget by its label and clicks its centre.
 */
package dev.veltalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import standin.game.Game;

/** A companion mod, played by each test, reaches the mod through its extension points. */
class CompanionExtensionsTest {
    private Game game;
    private Minecraft mc;

    @BeforeEach
    void start() {
        game = TestGame.start("fieldtape");
        mc = Minecraft.getInstance();
        game.play("view first");
    }

    @Test
    void anAddonPageIsATabOfTheClassicSettings() {
        // A one-element array lets the lambda record the parent screen it was handed.
        Screen[] parentSeen = new Screen[1];
        CameraAddons.register(new CameraAddons.Page("companion:page", Component.literal("Companion"),
                parent -> { parentSeen[0] = parent; return new Screen(Component.literal("Companion page")) {}; }));
        game.play("pause");
        Screen pause = mc.gui.screen();
        // The classic settings are opened over the pause screen, so the page factory is expected
        // to receive that pause screen as its parent.
        mc.gui.setScreen(new ClassicSettingsScreen(pause));
        click("Companion");
        assertEquals("Companion page", mc.gui.screen().getTitle().getString());
        assertSame(pause, parentSeen[0]);
    }

    @Test
    void aCameraViewReplacesTheBodyPoseAndMount() {
        CameraAddons.registerView(new CameraAddons.View() {
            public boolean active() { return true; }
            // The second pose value shows up as 12 degrees added to the camera's yaw. The mount's
            // -0.5 shows up as the camera sitting half a block below the eye.
            public MotionModel.Pose pose(MotionModel.Pose body) { return new MotionModel.Pose(0, 12, 0, 0, 0); }
            public Vec3 mount(Vec3 body, float yaw, float pitch) { return new Vec3(0, -.5, 0); }
        });
        game.step(3);
        var camera = mc.gameRenderer.mainCamera();
        assertEquals(mc.player.getYRot() + 12, camera.yRot(), 1e-4);
        assertEquals(mc.player.getEyePosition().y - .5, camera.position().y, 1e-6);
    }

    @Test
    void anAddonGuideIsTheLastHelpTopic() {
        // With count 2 the guide contributes lines keyed companion.guide.0 and companion.guide.1,
        // and its topic button is labelled companion.guide.title. These keys appear untranslated
        // in the labels and narration.
        HelpScreen.registerAddonGuide("companion.guide", 2);
        mc.gui.setScreen(new ClassicSettingsScreen(null));
        click("Help");
        click("companion.guide.title");
        var narration = mc.gui.screen().getNarrationMessage().getString();
        assertTrue(narration.contains("companion.guide.0") && narration.contains("companion.guide.1"), narration);
    }

    @Test
    void theWeaponBridgeEasesTheFovHelperAndAScopePassKeepsTheCameraStill() {
        // The first apply runs before any weapon provider is installed, giving the unaimed FOV to
        // compare against.
        var wide = new CallbackInfoReturnable<Double>("fov", true, 70.0);
        Fov.apply(wide, true);
        WeaponDynamicsBridge.install(new WeaponDynamicsBridge.Provider() {
            public boolean aiming() { return true; }
            public double adsWeight() { return .5; }
        });
        var aimed = new CallbackInfoReturnable<Double>("fov", true, 70.0);
        // With adsWeight 0.5, the bonus over 70 is halved: an unaimed value of 80 would give 75.
        Fov.apply(aimed, true);
        // Half aimed: half the wide-lens bonus.
        assertEquals(70 + (wide.getReturnValue() - 70) / 2, aimed.getReturnValue(), 1e-9);
        // With a scope pass running, the camera falls back to the options' FOV and the eye
        // position, dropping both the lens bonus and the body mount.
        ScopePassBridge.install(new ScopePassBridge.Provider() {
            public boolean secondary() { return true; }
        });
        game.step(2);
        var camera = mc.gameRenderer.mainCamera();
        assertEquals(mc.options.fov().get(), camera.calculateFov(1), 1e-4);
        assertEquals(mc.player.getEyePosition(), camera.position());
    }

    /**
     * Throws NoSuchElementException if no child carries the label. The click lands on the integer
     * centre of the widget's bounds.
     */
    private void click(String label) {
        var widget = Minecraft.getInstance().gui.screen().children().stream()
                .filter(w -> w.getMessage().getString().equals(label)).findFirst().orElseThrow();
        game.play("click " + (widget.getX() + widget.getWidth() / 2) + " " + (widget.getY() + widget.getHeight() / 2));
    }

    @AfterEach
    void companionLeaves() throws ReflectiveOperationException {
        ((Map<?, ?>) field(CameraAddons.class, "pages").get(null)).clear();
        // Passing null, and null with count 0, unregisters the view and the guide.
        CameraAddons.registerView(null);
        HelpScreen.registerAddonGuide(null, 0);
        for (Class<?> bridge : List.of(WeaponDynamicsBridge.class, ScopePassBridge.class))
            field(bridge, "provider").set(null, field(bridge, "NONE").get(null));
        // Closes whatever screen a test left open.
        mc.gui.setScreen(null);
    }

    /**
     * setAccessible lets the reset reach private static fields.
     */
    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
