// Stand-in for Minecraft's ActiveTextCollector (not the real game): receives the lines of text a screen shows.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public interface ActiveTextCollector {
    /** A line centred on x with its top at y. */
    void centered(Component text, int x, int y, int color);
}
