// Stand-in for Minecraft's Overlay (not the real game): a loading overlay over the game; the stand-in never shows one.
package net.minecraft.client.gui.screens;

public abstract class Overlay {
}
