// Stand-in for Minecraft's Screen (not the real game): a titled GUI page of widgets that routes mouse and key input to them.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ActiveTextCollector;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.lwjgl.glfw.GLFW;

public abstract class Screen {
    protected final Component title;
    protected final Minecraft minecraft;
    protected final Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> renderables = new ArrayList<>();
    private final List<AbstractWidget> children = new ArrayList<>();
    private AbstractWidget focused;
    private boolean dragging;
    private boolean initialized;

    protected Screen(Component title) {
        this.title = title;
        minecraft = Minecraft.getInstance();
        font = minecraft.font;
    }

    public Component getTitle() {
        return title;
    }

    /** Sizes the screen; the first call builds the widgets, later ones (a resize, a return) rebuild them. */
    public final void init(int width, int height) {
        this.width = width;
        this.height = height;
        if (!initialized) init();
        else rebuildWidgets();
        initialized = true;
    }

    protected void init() {
    }

    protected void rebuildWidgets() {
        clearWidgets();
        setFocused(null);
        init();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    /** A widget that takes input but that the screen draws itself. */
    protected <T extends AbstractWidget> T addWidget(T widget) {
        children.add(widget);
        return widget;
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
    }

    public List<AbstractWidget> children() {
        return children;
    }

    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        extractBackground(g, mouseX, mouseY, partial);
        visitText((text, x, y, color) -> g.centeredText(font, text, x, y, color));
        for (AbstractWidget widget : renderables) widget.extractRenderState(g, mouseX, mouseY, partial);
        for (AbstractWidget widget : renderables)
            if (widget.visible && widget.isHovered() && widget.getTooltip() != null) {
                extractTooltip(g, widget.getTooltip().message(), mouseX, mouseY);
                break;
            }
    }

    /** Dims the world behind the screen, or fills the window when there is no world. */
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        // With no world the real screen draws its panorama backdrop, and in a world it also blurs;
        // this stub only dims or fills with flat colors.
        if (minecraft.level != null) g.fillGradient(0, 0, width, height, 0xC0101010, 0xD0101010);
        else g.fill(0, 0, width, height, 0xFF202020);
    }

    /** The screen's own lines of text; none by default. */
    public void visitText(ActiveTextCollector collector) {
    }

    /**
     * A flat dark box with lines wrapped at 170 pixels, not the real game's bordered tooltip
     * background.
     */
    private void extractTooltip(GuiGraphicsExtractor g, Component text, int mouseX, int mouseY) {
        List<FormattedCharSequence> lines = font.split(text, 170);
        int w = 0;
        for (FormattedCharSequence line : lines) w = Math.max(w, font.width(line));
        int h = lines.size() * 10 - 2;
        int x = Math.min(mouseX + 12, width - w - 4), y = Math.max(4, Math.min(mouseY - 12, height - h - 4));
        g.fill(x - 3, y - 3, x + w + 3, y + h + 3, 0xF0100010);
        for (int i = 0; i < lines.size(); i++) g.text(font, lines.get(i), x, y + i * 10, 0xFFFFFFFF);
    }

    public AbstractWidget getFocused() {
        return focused;
    }

    public void setFocused(AbstractWidget widget) {
        if (focused == widget) return;
        if (focused != null) focused.setFocused(false);
        focused = widget;
        if (widget != null) widget.setFocused(true);
    }

    protected void setInitialFocus(AbstractWidget widget) {
        setFocused(widget);
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        for (AbstractWidget child : children)
            if (child.mouseClicked(event, doubled)) {
                setFocused(child);
                if (event.button() == 0) dragging = true;
                return true;
            }
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == 0 && dragging) {
            dragging = false;
            if (focused != null) return focused.mouseReleased(event);
        }
        return false;
    }

    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        return focused != null && dragging && event.button() == 0 && focused.mouseDragged(event, dx, dy);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double dx, double dy) {
        for (AbstractWidget child : children)
            if (child.isMouseOver(mouseX, mouseY)) return child.mouseScrolled(mouseX, mouseY, dx, dy);
        return false;
    }

    /** Escape closes; other keys go to the focused widget; Tab moves the focus (Shift+Tab backwards). */
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == GLFW.GLFW_KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        if (focused != null && focused.keyPressed(event)) return true;
        // The real screen also moves focus with the arrow keys; here only Tab navigates, and only
        // among active children in list order.
        if (event.key() != GLFW.GLFW_KEY_TAB) return false;
        List<AbstractWidget> reachable = children.stream().filter(AbstractWidget::isActive).toList();
        if (reachable.isEmpty()) return false;
        int at = reachable.indexOf(focused), step = event.hasShiftDown() ? -1 : 1;
        setFocused(reachable.get(at < 0 ? (step > 0 ? 0 : reachable.size() - 1)
                : Math.floorMod(at + step, reachable.size())));
        return true;
    }

    public boolean charTyped(CharacterEvent event) {
        return focused != null && focused.charTyped(event);
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public boolean isPauseScreen() {
        return true;
    }

    public void tick() {
    }

    /** Runs when another screen (or none) replaces this one. */
    public void removed() {
    }

    public void onClose() {
        minecraft.gui.setScreen(null);
    }

    public Component getNarrationMessage() {
        return title;
    }
}

