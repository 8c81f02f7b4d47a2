// Stand-in for Minecraft's AbstractWidget (not the real game): a rectangle with a message that takes left clicks when active and visible,
// and the GUI rectangle that the canvas pose gave it at its last draw.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    private int x;
    private int y;
    protected int width;
    protected int height;
    private Component message;
    private Tooltip tooltip;
    private boolean focused;
    protected boolean isHovered;
    public boolean active = true;
    public boolean visible = true;
    private java.awt.Rectangle drawn;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public final void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        if (!visible) return;
        // The hover test here ignores the active scissor, unlike Minecraft, where the mouse must
        // also lie inside the current scissor area.
        isHovered = contains(mouseX, mouseY);
        drawn = g.onGui(x, y, width, height);
        extractWidgetRenderState(g, mouseX, mouseY, partial);
    }

    protected abstract void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial);

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /** Where the last draw put the widget on the GUI (its own rectangle through the canvas pose), or null before one. */
    public java.awt.Rectangle drawnBounds() {
        return drawn;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public Tooltip getTooltip() {
        return tooltip;
    }

    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public boolean isHovered() {
        return isHovered;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public boolean isHoveredOrFocused() {
        return isHovered || focused;
    }

    public boolean isActive() {
        return visible && active;
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return isActive() && contains(mouseX, mouseY);
    }

    private boolean contains(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    protected boolean isValidClickButton(MouseButtonInfo button) {
        return button.button() == 0;
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        if (!isActive() || !isValidClickButton(event.buttonInfo()) || !isMouseOver(event.x(), event.y())) return false;
        // No click sound plays here, unlike Minecraft, where a valid click plays the button-press
        // sound before onClick.
        onClick(event, doubled);
        return true;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        if (!isValidClickButton(event.buttonInfo())) return false;
        onRelease(event);
        return true;
    }

    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (!isValidClickButton(event.buttonInfo())) return false;
        onDrag(event, dx, dy);
        return true;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double dx, double dy) {
        return false;
    }

    public boolean keyPressed(KeyEvent event) {
        return false;
    }

    public boolean charTyped(CharacterEvent event) {
        return false;
    }

    public void onClick(MouseButtonEvent event, boolean doubled) {
    }

    public void onRelease(MouseButtonEvent event) {
    }

    protected void onDrag(MouseButtonEvent event, double dx, double dy) {
    }
}
