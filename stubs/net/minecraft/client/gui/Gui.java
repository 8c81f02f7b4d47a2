// Stand-in for Minecraft's Gui (not the real game): holds the HUD and the open screen; setScreen runs the screen's removed/init flow.
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    public final Hud hud;
    private final Minecraft minecraft;
    private Screen screen;
    private Overlay overlay;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        hud = new Hud(minecraft);
    }

    public Screen screen() {
        return screen;
    }

    public Overlay overlay() {
        return overlay;
    }

    /** Replaces the open screen: the old one is told it was removed, the new one is sized to the GUI and built. */
    public void setScreen(Screen next) {
        Screen old = screen;
        if (old != null && next != old) old.removed();
        screen = next;
        if (next != null) {
            Window window = minecraft.getWindow();
            next.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }
}
