/*
 * Starts the mod with only the trailcam profile mod loaded and checks that just that profile is
 * installed, the active camera and the config file name it, and the lens is active once the player
 * has moved.
 */
package dev.veltalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void startInstallsLoadedProfilesAndWritesTheConfig() throws Exception {
        var game = TestGame.start("trailcam");
        Path config = FabricLoader.getInstance().getConfigDir().resolve("veltalio.json");
        assertEquals(List.of(CameraProfile.TRAILCAM), VeltaLio.installed);
        // The stored camera falls back to the installed one and is written back.
        assertEquals("trailcam", VeltaLio.config.activeCamera);
        // The check needs the file's exact formatting, one space after the colon.
        assertTrue(Files.readString(config).contains("\"activeCamera\": \"trailcam\""));
        game.play("move forward 10", "wait 10 ticks");
        assertTrue(VeltaLio.active());
    }
}
