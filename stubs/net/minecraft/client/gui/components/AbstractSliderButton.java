// Stand-in for Minecraft's AbstractSliderButton (not the real game): a 0..1 value set by clicking, dragging or the arrow keys.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    /** Sets the message from value. */
    protected abstract void updateMessage();

    /** Stores value where it belongs; runs only when value changed. */
    protected abstract void applyValue();

    @Override
    public void onClick(MouseButtonEvent event, boolean doubled) {
        setValueFromMouse(event);
    }

    @Override
    protected void onDrag(MouseButtonEvent event, double dx, double dy) {
        setValueFromMouse(event);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isActive()) return false;
        if (event.key() != GLFW.GLFW_KEY_LEFT && event.key() != GLFW.GLFW_KEY_RIGHT) return false;
        setValue(value + (event.key() == GLFW.GLFW_KEY_LEFT ? -1.0 : 1.0) / (width - 8));
        return true;
    }

    /** The handle's 8 units are kept inside the track: x + 4 is 0 and x + width - 4 is 1. */
    private void setValueFromMouse(MouseButtonEvent event) {
        setValue((event.x() - (getX() + 4)) / (width - 8));
    }

    private void setValue(double value) {
        double old = this.value;
        this.value = Math.clamp(value, 0.0, 1.0);
        if (old != this.value) applyValue();
        updateMessage();
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        int x = getX(), y = getY();
        g.fill(x, y, x + width, y + height, 0xFF1E1E1E);
        int handle = x + (int) (Math.clamp(value, 0.0, 1.0) * (width - 8));
        g.fill(handle, y, handle + 8, y + height, isHoveredOrFocused() && active ? 0xFFFFFFFF : 0xFF9A9A9A);
        g.enableScissor(x + 2, y, x + width - 2, y + height);
        g.centeredText(Minecraft.getInstance().font, getMessage(), x + width / 2, y + (height - 8) / 2,
                active ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.disableScissor();
    }
}
