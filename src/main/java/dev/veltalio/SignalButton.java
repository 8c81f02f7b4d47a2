/*
 * Draws a button as centred text only, through CameraSignal.line, with opacity showing its state
 * and a thin bar under the text when it is active and hovered or focused.
 */
package dev.veltalio;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Text-only menu button, underlined when hovered or focused. */
public final class SignalButton extends Button {
    private final boolean primary;

    public SignalButton(int x, int y, int w, int h, Component message, OnPress press, boolean primary) {
        super(x, y, w, h, message, press, DEFAULT_NARRATION);
        this.primary = primary;
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor g, int mx, int my, float partial) {
        boolean focus = isMouseOver(mx, my) || isFocused();
        // Opacity is 1 when focused, 0.78 when idle and 0.27 when inactive.
        double opacity = active ? (focus ? 1.0 : 0.78) : 0.27;
        // Primary buttons take their scale from CameraSignal; others scale with GUI height, e.g.
        // 240 / 400 = 0.6, raised to the 0.75 floor.
        float scale = primary
                ? CameraSignal.scale(g, getMessage())
                : Math.max(0.75F, g.guiHeight() / 400.0F);
        CameraSignal.line(g, getMessage(), getX() + getWidth() / 2,
                getY() + (getHeight() - Math.round(9.0F * scale)) / 2, scale, opacity, 0);
        if (active && focus) {
            // The bar spans the scaled text width, but stays at least 8 px inside each edge.
            int half = Math.min(getWidth() / 2 - 8,
                    Math.round(Minecraft.getInstance().font.width(getMessage()) * scale / 2.0F));
            g.fill(getX() + getWidth() / 2 - half, getY() + getHeight() - 3,
                    getX() + getWidth() / 2 + half, getY() + getHeight() - 2, 0xc0f0f2f3);
        }
    }
}
