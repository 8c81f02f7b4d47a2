// Stand-in for Minecraft's Hud (not the real game): the in-world HUD, here only the crosshair at the centre; F1 hides it.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;

import org.joml.Vector2f;

public class Hud {
    private final Minecraft minecraft;

    public Hud(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public boolean isHidden() {
        return minecraft.options.hideGui;
    }

    public void extractRenderState(GuiGraphicsExtractor g, DeltaTracker delta) {
        g.section("hud");
        if (!isHidden()) extractCrosshair(g, delta);
    }

    private void extractCrosshair(GuiGraphicsExtractor g, DeltaTracker delta) {
        int x = g.guiWidth() / 2, y = g.guiHeight() / 2;
        g.fill(x - 4, y, x + 5, y + 1, 0xE0FFFFFF);
        g.fill(x, y - 4, x + 1, y, 0xE0FFFFFF);
        g.fill(x, y + 1, x + 1, y + 5, 0xE0FFFFFF);
        Vector2f at = g.pose().transformPosition(x, y, new Vector2f());
        g.note("crosshair " + Math.round(at.x) + "," + Math.round(at.y));
    }
}
