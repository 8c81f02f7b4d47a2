// Stand-in for Fabric Loader's FabricLoader (not the real loader): mods, development mode and directories of this start.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {}

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** The mod itself and the mods named in -Dfabric.mods (a comma list, set by standin.Launch --mods). */
    public boolean isModLoaded(String id) {
        return "veltalio".equals(id) || Arrays.stream(System.getProperty("fabric.mods", "").split(","))
                .map(String::trim).anyMatch(id::equals);
    }

    public boolean isDevelopmentEnvironment() {
        return Boolean.getBoolean("fabric.development");
    }

    /** The config folder of the run directory: -Dfabric.gameDir, else the working directory. */
    public Path getConfigDir() {
        Path dir = Path.of(System.getProperty("fabric.gameDir", "")).toAbsolutePath().resolve("config");
        try {
            return Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
