package dev.veltalio;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Asks the loader which optional mods are present. Called while mixins are being set up, so it
 * touches no game class.
 */
public final class ModPresence {
    private ModPresence() {}

    public static boolean loaded(String id) {
        return FabricLoader.getInstance().isModLoaded(id);
    }

    public static boolean iris() {
        return loaded("iris");
    }
}
