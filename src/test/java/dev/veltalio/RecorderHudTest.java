package dev.veltalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

import standin.game.Game;

class RecorderHudTest {
    /**
     * The HUD log prefix of the recorder's dynamic texture; the image position follows it.
     */
    private static final String IMAGE = "image veltalio:dynamic/recorder ";

    /** The first HUD log line of the last frame that starts with prefix, or null. */
    private static String hud(String prefix) {
        return GuiGraphicsExtractor.last().texts("hud").stream().filter(t -> t.startsWith(prefix)).findFirst().orElse(null);
    }

    /** The "x,y" after prefix in the HUD log. */
    private static int[] at(String prefix) {
        // Splits on a space or a comma, so only the first two numbers are read and anything after
        // them is ignored. Fails if no line has the prefix.
        String[] xy = hud(prefix).substring(prefix.length()).split("[ ,]");
        return new int[] {Integer.parseInt(xy[0]), Integer.parseInt(xy[1])};
    }

    /** Steps the game until the condition holds; the recorder rasterizes off the render thread. */
    private static void until(Game game, BooleanSupplier condition) throws InterruptedException {
        // At most 1000 frames, each followed by a 5 ms sleep, giving the background rasterizing
        // real time to finish.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            game.step(1);
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean(), "timed out");
    }

    private static void parts(boolean date, boolean rec, boolean timer, boolean left) {
        var settings = VeltaLio.settings();
        settings.recordingOverlay = settings.showCrosshair = true;
        settings.overlayDate = date;
        settings.overlayRec = rec;
        settings.overlayTimer = timer;
        settings.overlayLeft = left;
    }

    @Test
    void bodyCameraDrawsTheRecorderAndAimsTheCrosshair() throws Exception {
        var game = TestGame.start("fieldtape");
        parts(true, true, true, false);
        // Stone is placed ahead before walking forward, so the crosshair has a surface to aim at.
        game.play("place ~ 64 ~2 ~ 66 ~2 stone", "move forward 20");
        until(game, () -> hud(IMAGE) != null);
        // Top-right corner; the chest camera looks up at the aimed point on the wall in front.
        assertTrue(at(IMAGE)[0] > 400 && at(IMAGE)[1] < 20, hud(IMAGE));
        // The aimed crosshair is drawn above the centre line at y 180 that back view shows.
        assertTrue(at("crosshair ")[1] < 150, hud("crosshair "));
        VeltaLio.settings().showCrosshair = false;
        game.step(1);
        assertNull(hud("crosshair "));
        // Pausing hides the recorder image.
        game.play("pause");
        game.step(1);
        assertNull(hud(IMAGE));
        // In back view the recorder stays hidden and the crosshair returns to the screen centre.
        game.play("key escape", "view back");
        game.step(1);
        assertNull(hud(IMAGE));
        assertEquals("crosshair 320,180", hud("crosshair "));
    }

    @Test
    void styleBitsChooseTheLinesAndTheSide() throws Exception {
        var game = TestGame.start("fieldtape");
        // date, REC, timer, left: lines of text, characters on the last line
        style(game, true, true, true, false, 2, 13);
        style(game, false, true, true, true, 1, 13);
        style(game, false, false, true, false, 1, 8);
        style(game, false, true, false, true, 1, 3);
        style(game, true, false, false, false, 1, 23);
        // With every part off, no recorder image is drawn at all, even though the overlay itself
        // stays on.
        parts(false, false, false, true);
        game.step(3);
        assertNull(hud(IMAGE));
    }

    private static void style(Game game, boolean date, boolean rec, boolean timer, boolean left, int lines, int chars)
            throws Exception {
        parts(date, rec, timer, left);
        game.step(1);
        until(game, () -> hud(IMAGE) != null);
        String where = date + " " + rec + " " + timer + " " + left;
        // Left-aligned images start at x 11, right-aligned ones at x 519.
        assertEquals(left ? 11 : 519, at(IMAGE)[0], where);
        BufferedImage image = Minecraft.getInstance().getTextureManager()
                .getTexture(Identifier.fromNamespaceAndPath("veltalio", "dynamic/recorder")).image();
        int bands = 0, minX = 0, maxX = 0;
        boolean inked = false;
        // A band starts wherever an inked row follows an empty one. minX and maxX restart at each
        // band and widen over its rows, so they end up describing the last line of text.
        for (int y = 0; y < image.getHeight(); y++) {
            int low = image.getWidth(), high = -1;
            for (int x = 0; x < image.getWidth(); x++) {
                int argb = image.getRGB(x, y);
                // Light text only: not the shadow, not the red dot.
                if ((argb >>> 24) > 150 && (argb >> 8 & 255) > 150) {
                    low = Math.min(low, x);
                    high = Math.max(high, x);
                }
            }
            if (high >= 0 && !inked) {
                bands++;
                minX = low;
                maxX = high;
            }
            if (high >= 0) {
                minX = Math.min(minX, low);
                maxX = Math.max(maxX, high);
            }
            inked = high >= 0;
        }
        assertEquals(lines, bands, where);
        // JetBrains Mono advances 0.6 em; size 11 at a 720 px window.
        assertEquals(chars, Math.round((maxX - minX + 2) / 6.6), where);
        // The last line must lie within the quarter of the image on its aligned side.
        assertTrue(left ? minX < image.getWidth() / 4 : maxX > image.getWidth() * 3 / 4, where);
    }

    @Test
    void trailCameraWritesItsLinesAndAimsAtTheHit() throws Exception {
        var game = TestGame.start("trailcam");
        parts(true, true, true, false);
        game.play("place ~ 64 ~1 ~ 66 ~1 stone", "move forward 10", "wait 2 ticks");
        // The trail camera logs its lines as plain text at 20,15 and 20,23. The REC line is
        // matched by prefix, so the timer's last digit may be anything.
        assertTrue(hud("20,15 REC  00:00:0") != null && hud("20,23 TRAILCAM  /  HEAD-MOUNT") != null,
                GuiGraphicsExtractor.last().texts("hud").toString());
        assertTrue(at("crosshair ")[1] < 170, hud("crosshair "));
        // Set in the veltalio:recorder font (JetBrains Mono 11), the second line reaches past the default face's end.
        BufferedImage canvas = GuiGraphicsExtractor.last().image();
        boolean wide = false;
        // Any opaque pixel in the 30 by 30 box at x 230–259, y 40–69 counts as the line reaching
        // past.
        for (int y = 40; y < 70; y++) for (int x = 230; x < 260; x++) wide |= (canvas.getRGB(x, y) >>> 24) > 150;
        assertTrue(wide);
    }

    @Test
    void lensMappingInvertsTheSampleAndFoldsThePose() throws Exception {
        // coefficient passes 0.3 through, maps 0.68 to about 0.515 and clamps a negative value to
        // 0.
        assertEquals(0.3, LensGeometry.coefficient(0.3), 1e-12);
        assertEquals(0.515, LensGeometry.coefficient(0.68), 1e-3);
        assertEquals(0.0, LensGeometry.coefficient(-1), 0);
        assertEquals(new LensGeometry.Point(0, 0), LensGeometry.display(0, 0, 0.5, 1.7));
        // A point the lens pushes off screen stops at the edge.
        assertEquals(1.0, LensGeometry.display(0.05, 0.9, 0.2, 1.78).y(), 1e-12);
        Field provider = ScopePassBridge.class.getDeclaredField("provider");
        provider.setAccessible(true);
        Object none = provider.get(null);
        // display followed by sample must return the original point within 1e-9, both with the
        // default provider and with a scope provider installed. The finally puts the saved
        // provider back after each pass.
        for (boolean scope : new boolean[] {false, true}) {
            if (scope) ScopePassBridge.install(new ScopePassBridge.Provider() {});
            try {
                for (double k : new double[] {0.2, 0.68})
                    for (double[] p : new double[][] {{0.4, -0.3}, {-0.5, 0.3}, {0.05, 0.4}}) {
                        var d = LensGeometry.display(p[0], p[1], k, 1.78);
                        var s = LensGeometry.sample(d.x(), d.y(), k, 1.78);
                        assertEquals(p[0], s.x(), 1e-9, scope + " " + k);
                        assertEquals(p[1], s.y(), 1e-9, scope + " " + k);
                    }
            } finally {
                provider.set(null, none);
            }
        }
        // The recorded mapping: the sampled display point plus the frame shift and the y-driven shear give the input.
        OpticalMotion.clear();
        var pose = OpticalMotion.pose(new MotionModel.Pose(3, 5, -2.5, 0.02, 0.01));
        var shift = LensGeometry.frameShift(pose, 1.0, 1.78);
        var d = LensGeometry.displayRecorded(0.4, 0.5, 0.6, 1.78, pose, 1.0);
        var s = LensGeometry.sample(d.x(), d.y(), 0.6, 1.78);
        // The shear terms are roll times 0.00016 and pitch times 0.00012, each multiplied by the
        // display y.
        assertEquals(0.4, s.x() + shift.x() + pose.roll() * .00016 * d.y(), 1e-9);
        assertEquals(0.5, s.y() + shift.y() + pose.pitch() * .00012 * d.y(), 1e-9);
        // A nonzero shift on both axes shows that the pose actually moves the frame.
        assertTrue(shift.x() != 0 && shift.y() != 0);
    }
}
