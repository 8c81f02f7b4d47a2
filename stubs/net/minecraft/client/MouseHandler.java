// Stand-in for Minecraft's MouseHandler (not the real game): the pointer position in window pixels, scaled to GUI units on request.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

public class MouseHandler {
    private double xpos;
    private double ypos;

    /** Moves the pointer to a window pixel position. */
    public void setPosition(double x, double y) {
        xpos = x;
        ypos = y;
    }

    public double getScaledXPos(Window window) {
        return xpos * window.getGuiScaledWidth() / window.getWidth();
    }

    public double getScaledYPos(Window window) {
        return ypos * window.getGuiScaledHeight() / window.getHeight();
    }
}
