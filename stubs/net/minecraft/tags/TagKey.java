// Stand-in for Minecraft's TagKey (not the real game): a named group of things, compared by identity.
package net.minecraft.tags;

public record TagKey<T>(String name) {}
