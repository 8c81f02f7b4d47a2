package dev.veltalio;

import net.minecraft.resources.ResourceLocation;

/** Resource identity helper. */
public final class Res {
    /**
     * Builds a namespaced id such as veltalio:dynamic/recorder.
     */
    public static ResourceLocation id(final String namespace, final String path) {
        return new ResourceLocation(namespace, path);
    }
}
