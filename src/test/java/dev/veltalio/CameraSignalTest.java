/*
 * Checks that dying with the body camera's signal screen turned on replaces the vanilla death text
 * with a camera reconnect prompt. It also checks that respawning or quitting brings the signal
 * sequence back to IDLE. Each test gets its game from die, which sets the signalScreen setting
 * before the player dies, and reads the last frame's drawn text through drew. The sleeps cover
 * waits measured in real time rather than in ticks.
 */
package dev.veltalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.DeathScreen;

import org.junit.jupiter.api.Test;

import standin.game.Game;

class CameraSignalTest {
    /** Whether the last frame drew the text in the section ("hud" or "screen"). */
    private static boolean drew(String section, String text) {
        // Matching is on a suffix preceded by a space, so any prefix before the text is allowed.
        // "CAM RECONNECT" does not match an entry reading "CAM RECONNECTING".
        return GuiGraphicsExtractor.last().texts(section).stream().anyMatch(t -> t.endsWith(" " + text));
    }

    /** Dies with the body camera's signal screen on and waits out the vanilla button delay. */
    private static Game die(boolean signalScreen) {
        var game = TestGame.start("fieldtape");
        // The setting is written after start, so it applies to this death.
        VeltaLio.settings().signalScreen = signalScreen;
        game.play("die", "wait 25 ticks");
        return game;
    }

    @Test
    void deathLosesTheSignalAndRespawnReconnectsIt() throws Exception {
        var game = die(true);
        // The reconnect button also waits 0.42 s of real time.
        Thread.sleep(450);
        game.step(1);
        assertInstanceOf(DeathScreen.class, Minecraft.getInstance().gui.screen());
        assertTrue(drew("screen", "CAM RECONNECT"));
        assertFalse(drew("screen", "You Died!"));
        // Clicks where the reconnect button is expected. The screen stays open through the
        // reconnecting ticks, and only after five more ticks is it gone with the player alive.
        game.play("click 320 180");
        game.step(1);
        assertTrue(drew("screen", "CAM RECONNECTING"));
        game.play("wait 5 ticks");
        assertNull(Minecraft.getInstance().gui.screen());
        assertFalse(Minecraft.getInstance().player.isDeadOrDying());
        assertTrue(drew("hud", "CAM CONNECTED"));
        // After 600 ms of real time plus one frame, the CAM CONNECTED banner is gone and the
        // sequence has returned to IDLE.
        Thread.sleep(600);
        game.step(1);
        assertFalse(drew("hud", "CAM CONNECTED"));
        assertEquals(SignalSequence.Phase.IDLE, CameraSignal.SEQUENCE.phase());
    }

    @Test
    void quitLeavesTheSignalScreenAndTheSettingOffKeepsTheVanillaOne() {
        die(true).play("click 320 217");
        assertNull(Minecraft.getInstance().level);
        assertEquals(SignalSequence.Phase.IDLE, CameraSignal.SEQUENCE.phase());
        // With the setting off, the vanilla death screen text shows and the sequence never leaves
        // IDLE.
        die(false).step(1);
        assertTrue(drew("screen", "You Died!"));
        assertTrue(drew("screen", "Respawn"));
        assertEquals(SignalSequence.Phase.IDLE, CameraSignal.SEQUENCE.phase());
    }
}
