package dev.veltalio;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import standin.game.Game;

/** Starts the mod as the stand-in loader does, in a fresh run folder, and opens the stand-in game. */
final class TestGame {
    private TestGame() {
    }

    /** A fresh run folder whose config the next start reads; mods is the list the start is given. */
    static Path runFolder(String mods, boolean development) {
        try {
            Path dir = Files.createTempDirectory(Files.createDirectories(Path.of("target", "test-runs")), "run");
            System.setProperty("fabric.gameDir", dir.toString());
            System.setProperty("fabric.mods", mods);
            System.setProperty("fabric.development", Boolean.toString(development));
            return dir;
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    /** Runs the mod's client entrypoint with the given mods present, then opens the game. */
    static Game start(String mods) {
        runFolder(mods, false);
        new VeltaLio().onInitializeClient();
        try {
            return Game.open();
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }
}
