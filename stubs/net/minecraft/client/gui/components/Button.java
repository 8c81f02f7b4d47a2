// Stand-in for Minecraft's Button (not the real game): a widget that runs its OnPress on a left click or Enter/Space.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.lwjgl.glfw.GLFW;

public class Button extends AbstractWidget {
    public static final CreateNarration DEFAULT_NARRATION = Supplier::get;

    protected final OnPress onPress;
    /**
     * Stored but never read in this stub, unlike Minecraft, where it builds the button's narration
     * text.
     */
    protected final CreateNarration createNarration;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress,
            CreateNarration createNarration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
        this.createNarration = createNarration;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public void onPress(InputWithModifiers input) {
        onPress.onPress(this);
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubled) {
        onPress(event);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isActive()) return false;
        if (event.key() != GLFW.GLFW_KEY_ENTER && event.key() != GLFW.GLFW_KEY_SPACE
                && event.key() != GLFW.GLFW_KEY_KP_ENTER) return false;
        // No press sound plays here, unlike Minecraft, where these keys also play it.
        onPress(event);
        return true;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        extractContents(g, mouseX, mouseY, partial);
    }

    /** The plain look: a dark box, outlined while hovered or focused, with the message centred and cut to the box. */
    protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        int x = getX(), y = getY();
        g.fill(x, y, x + width, y + height, active ? 0xFF3C3C3C : 0xFF262626);
        int edge = active && isHoveredOrFocused() ? 0xFFFFFFFF : 0xFF0A0A0A;
        g.fill(x, y, x + width, y + 1, edge);
        g.fill(x, y + height - 1, x + width, y + height, edge);
        g.fill(x, y, x + 1, y + height, edge);
        g.fill(x + width - 1, y, x + width, y + height, edge);
        g.enableScissor(x + 2, y, x + width - 2, y + height);
        g.centeredText(Minecraft.getInstance().font, getMessage(), x + width / 2, y + (height - 8) / 2,
                active ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.disableScissor();
    }

    public interface OnPress {
        void onPress(Button button);
    }

    public interface CreateNarration {
        MutableComponent createNarrationMessage(Supplier<MutableComponent> defaultMessage);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;
        private Tooltip tooltip;

        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder tooltip(Tooltip tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public Button build() {
            Button button = new Button(x, y, width, height, message, onPress, DEFAULT_NARRATION);
            button.setTooltip(tooltip);
            return button;
        }
    }
}
