package dev.veltalio;

import net.minecraft.resources.Identifier;

/** Resource identity helper. */
public final class Res {
    /**
     * Builds a namespaced id such as veltalio:dynamic/recorder.
     */
    public static Identifier id(final String namespace, final String path) {
        return Identifier.fromNamespaceAndPath(namespace, path);
    }
}
