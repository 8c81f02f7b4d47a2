/*
 * Serves as the client entry point and holds the shared config, the installed camera profiles and
 * the camera rig. Initialization keeps only profiles whose mod id is loaded; when none is loaded
 * in a development environment, it uses all of them. It then loads the config, prepares the
 * overlay and keys, resets an active camera id missing from the installed list, and saves.
 * `active()` gates the effects on config, installation and first-person player state.
 */
package dev.veltalio;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class VeltaLio implements ClientModInitializer {
    public static final Logger LOG = LoggerFactory.getLogger("VeltaLio");
    public static LensConfig config = new LensConfig();
    public static List<CameraProfile> installed = List.of();
    public static final CameraRig RIG = new CameraRig();
    private static Path configPath;

    @Override
    public void onInitializeClient() {
        FabricLoader loader = FabricLoader.getInstance();
        installed = Stream.of(CameraProfile.values())
                .filter(p -> loader.isModLoaded(p.id)).toList();
        if (installed.isEmpty() && loader.isDevelopmentEnvironment())
            installed = List.of(CameraProfile.values());
        configPath = loader.getConfigDir().resolve("veltalio.json");
        config = LensConfig.load(configPath);
        RecorderOverlay.prepare();
        TabletKeys.register();
        if (!installed.isEmpty() && installed.stream()
                .noneMatch(p -> p.id.equals(config.activeCamera)))
            config.activeCamera = installed.getFirst().id;
        save();
        LOG.info("Field Lens ready; profiles: {}. Camera effects activate automatically.", installed);
    }

    public static CameraProfile profile() {
        // Any id other than "trailcam", unknown ones included, maps to `FIELDTAPE`.
        return "trailcam".equals(config.activeCamera)
                ? CameraProfile.TRAILCAM : CameraProfile.FIELDTAPE;
    }

    public static LensConfig.ProfileSettings settings() {
        return config.settings(profile());
    }

    public static void save() {
        // Before initialization sets the path, saving does nothing.
        if (configPath != null) config.save(configPath);
    }

    public static boolean active() {
        var mc = Minecraft.getInstance();
        return config.enabled && !installed.isEmpty() &&
                mc.level != null && mc.player != null &&
                mc.getCameraEntity() == mc.player &&
                mc.options.getCameraType().isFirstPerson() &&
                !mc.player.isSleeping() &&
                !mc.player.isDeadOrDying() &&
                !mc.player.isSpectator() &&
                !mc.gameRenderer.mainCamera().isPanoramicMode();
    }
}
