package dev.veltalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.Test;

import standin.game.Game;

class SettingsScreensTest {
    /** Starts with fieldtape in a fresh run folder, where no menu choice has been made yet. */
    static Game start() throws ReflectiveOperationException {
        Game game = TestGame.start("fieldtape");
        // The field is static, so set(null, null) clears it for the whole class; without this a
        // choice stored by an earlier test would decide which menu opens.
        var preferred = SettingsUi.class.getDeclaredField("preferred");
        preferred.setAccessible(true);
        preferred.set(null, null);
        return game;
    }

    static Screen screen() {
        return Minecraft.getInstance().gui.screen();
    }

    static AbstractWidget widget(String label) {
        // Labels carry the current value, so after a change the old label no longer matches; a
        // label with no widget makes orElseThrow fail the test.
        return screen().children().stream().filter(w -> w.getMessage().getString().equals(label)).findFirst().orElseThrow();
    }

    /** Clicks the middle of the widget with that label (GUI units of a plain screen). */
    static void click(Game game, String label, String button) {
        AbstractWidget w = widget(label);
        // Integer division picks the centre, e.g. x 10 and width 150 give 85; the tests pass an
        // empty button for a plain click and right for a right click.
        game.play("click " + (w.getX() + w.getWidth() / 2) + " " + (w.getY() + w.getHeight() / 2) + " " + button);
    }

    /** A point in tablet units (640×440) where the fully open tablet shows it on the 640×360 GUI. */
    static String tablet(double x, double y) {
        // The open tablet is scaled by 0.87 about its centre, so tablet point (320, 200) lands on
        // (320, 180), the GUI centre; e.g. tablet(306, 177) gives about 307.82 and 159.99.
        return (320 + .87 * (x - 320)) + " " + (180 + .87 * (y - 200));
    }

    /** The texts the last frame drew on the screen. */
    static String shown(Game game) {
        // One step lets the frame after the last input be drawn before its texts are read.
        game.step(1);
        return String.join("\n", GuiGraphicsExtractor.last().texts("screen"));
    }

    static JsonObject saved() throws Exception {
        Path config = FabricLoader.getInstance().getConfigDir().resolve("veltalio.json");
        return JsonParser.parseString(Files.readString(config)).getAsJsonObject().getAsJsonObject("fieldtape");
    }

    @Test
    void theTabletAndTheClassicMenuChangeAndSaveTheSettings() throws Exception {
        Game game = start();
        game.play("pause", "click 20 18");
        assertInstanceOf(LensSettingsScreen.class, screen());
        Thread.sleep(700); // the tablet takes clicks once it has slid in
        // This tablet point sets motion to 2.0; the drag below starts at the same point and moves
        // 144 tablet units left to reach 0.5.
        game.play("click " + tablet(306, 177));
        assertEquals(2.0, VeltaLio.settings().motion);
        game.play("click " + tablet(374, 91));
        assertEquals(LensConfig.defaults(CameraProfile.FIELDTAPE).motion, VeltaLio.settings().motion, "reset");
        game.play("drag " + tablet(306, 177) + " " + tablet(162, 177));
        assertEquals(0.5, VeltaLio.settings().motion, 1e-4);
        // Together these five clicks leave loose mount on, render scale at 1.25 and the classic
        // menu open, with that choice stored in bodycam-ui.json.
        for (int[] at : new int[][] {{210, 319}, {266, 126}, {430, 263}, {374, 126}, {430, 305}})
            game.play("click " + tablet(at[0], at[1]));
        assertTrue(VeltaLio.settings().looseMount);
        assertEquals(1.25, VeltaLio.settings().renderScale);
        assertInstanceOf(ClassicSettingsScreen.class, screen());
        assertEquals("{\"tablet\":false}", Files.readString(FabricLoader.getInstance().getConfigDir()
                .resolve("bodycam-ui.json")).strip());
        // Stable FOV toggles off and render quality steps from 1.25 to the 1.5 that the saved file
        // shows below.
        for (String label : new String[] {"Stable FOV: ON", "Image", "Render quality: 1.25×"}) click(game, label, "");
        game.play("drag 90 135 200 135");
        click(game, "Done", "");
        assertInstanceOf(PauseScreen.class, screen());
        JsonObject saved = saved();
        assertEquals(1.5, saved.get("renderScale").getAsDouble());
        assertTrue(saved.get("looseMount").getAsBoolean());
        assertFalse(saved.get("stableFov").getAsBoolean());
        assertEquals(0.5, saved.get("motion").getAsDouble(), 1e-4);
        assertEquals(0.97, saved.get("darkening").getAsDouble(), 0.01);
        // The same click now opens the classic menu because the choice made on the tablet is still
        // held.
        game.play("click 20 18");
        assertInstanceOf(ClassicSettingsScreen.class, screen(), "the menu choice is kept");
        // The tablet key closes the menu, Escape the pause menu; then the key opens the kept menu.
        game.play("key rshift", "key escape", "key rshift");
        game.step(1);
        assertInstanceOf(ClassicSettingsScreen.class, screen());
    }

    @Test
    void theExactValueIsClampedAndAnInvalidEntryKeepsDoneDisabled() throws Exception {
        Game game = TestGame.start("fieldtape");
        Minecraft.getInstance().gui.setScreen(new ClassicSettingsScreen(null));
        // A right click opens the exact-entry screen; 900 typed there is above the 500% maximum,
        // and Enter saves the clamped 5.0.
        click(game, "Motion: 100%", "right");
        game.play("type 900");
        assertTrue(shown(game).contains("Out of range: 500 % will be used"));
        game.play("key enter");
        assertEquals(5.0, saved().get("motion").getAsDouble());
        click(game, "Motion: 500%", "right");
        // After the backspace, and again after 4x, Done stays inactive, and Enter leaves the entry
        // screen open instead of accepting the text.
        game.play("key backspace");
        assertFalse(widget("Done").active);
        game.play("type 4x");
        assertFalse(widget("Done").active);
        game.play("key enter");
        assertInstanceOf(NumericValueScreen.class, screen());
        game.play("key escape");
        click(game, "Stabilization speed: 100%", "right");
        game.play("type 2");
        assertTrue(shown(game).contains("Out of range: 10 % will be used"));
    }

    @Test
    void aRightClickStepsACycleButtonBack() {
        Game game = TestGame.start("fieldtape");
        Minecraft.getInstance().gui.setScreen(new ClassicSettingsScreen(null, 1));
        // From the first value 1.0 a right click wraps to 4.0, and from 4.0 it steps back to 3.5.
        click(game, "Render quality: 1.0×", "right");
        assertEquals(4.0, VeltaLio.settings().renderScale);
        click(game, "Render quality: 4.0×", "right");
        assertEquals(3.5, VeltaLio.settings().renderScale);
    }
}
