package dev.veltalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

class StartRulesTest {
    /** Runs the mod's start in a fresh run folder whose stored config names the given camera. */
    private static Path start(String mods, boolean development, String storedCamera) throws Exception {
        Path config = TestGame.runFolder(mods, development).resolve("config/veltalio.json");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "{\"activeCamera\": \"" + storedCamera + "\"}");
        new VeltaLio().onInitializeClient();
        return config;
    }

    @Test
    void unreadableFilesGiveDefaultsAndMissingKeysKeepThem() throws Exception {
        Path dir = TestGame.runFolder("", false);
        // A malformed file, one that is no object, and a folder where the file should be.
        for (Path bad : List.of(Files.writeString(dir.resolve("cut.json"), "{\"enabled\": false,"),
                Files.writeString(dir.resolve("list.json"), "[false]"), dir)) {
            LensConfig config = LensConfig.load(bad);
            assertTrue(config.enabled, bad.toString());
            assertEquals(1.0, config.fieldtape.condensation, bad.toString());
        }
        LensConfig config = LensConfig.load(Files.writeString(dir.resolve("part.json"),
                "{\"enabled\": false, \"fieldtape\": {\"motion\": 0.5}}"));
        assertFalse(config.enabled);
        assertEquals("fieldtape", config.activeCamera);
        assertEquals(0.5, config.fieldtape.motion);
        // Keys left out keep their own profile's defaults, in a partial profile and a missing one.
        assertTrue(config.fieldtape.stableFov);
        assertEquals(1.0, config.fieldtape.grain);
        assertFalse(config.trailcam.stableFov);
        // Saving creates the folder and writes what loading reads back.
        Path saved = dir.resolve("new/veltalio.json");
        config.save(saved);
        assertEquals(0.5, LensConfig.load(saved).fieldtape.motion);
        assertFalse(LensConfig.load(saved).enabled);
    }

    @Test
    void profilesFollowTheLoadedModsAndDevelopmentModeAndTheCameraFallsBack() throws Exception {
        // No profile mod and no development mode: nothing installed, the stored camera stays.
        start("", false, "trailcam");
        assertEquals(List.of(), VeltaLio.installed);
        assertEquals("trailcam", VeltaLio.config.activeCamera);
        // A development run with no profile mod installs every profile; an installed camera stays.
        start("", true, "trailcam");
        assertEquals(List.of(CameraProfile.FIELDTAPE, CameraProfile.TRAILCAM), VeltaLio.installed);
        assertEquals("trailcam", VeltaLio.config.activeCamera);
        // A loaded profile mod installs only its own, even in development; the camera falls back
        // to it and the file is written back.
        Path config = start("fieldtape", true, "trailcam");
        assertEquals(List.of(CameraProfile.FIELDTAPE), VeltaLio.installed);
        assertEquals("fieldtape", VeltaLio.config.activeCamera);
        assertTrue(Files.readString(config).contains("\"activeCamera\": \"fieldtape\""));
    }

    @Test
    void withNoProfileTheCameraStaysPlainWhileTheSettingsOpen() {
        var game = TestGame.start("");
        var mc = Minecraft.getInstance();
        game.play("move forward 10", "wait 10 ticks");
        assertEquals(mc.player.getEyePosition().y, mc.gameRenderer.mainCamera().position().y, 1e-9);
        assertEquals(mc.options.fov().get(), mc.gameRenderer.fov, 1e-3);
        game.play("key rshift", "wait 5");
        assertNotNull(mc.gui.screen());
    }
}
