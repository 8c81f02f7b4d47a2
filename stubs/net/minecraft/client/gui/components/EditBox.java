// Stand-in for Minecraft's EditBox (not the real game): a one-line text field with cursor, selection and a change responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private int highlightPos;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = highlightPos = value.length();
        changed();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    /** Sets the selection's other end; the text between it and the cursor is selected. */
    public void setHighlightPos(int position) {
        highlightPos = Math.clamp(position, 0, value.length());
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    /** Replaces the selection with the text, as far as the length limit allows. */
    private void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos), end = Math.max(cursorPos, highlightPos);
        int room = maxLength - value.length() + (end - start);
        if (text.length() > room) text = text.substring(0, Math.max(0, room));
        value = value.substring(0, start) + text + value.substring(end);
        cursorPos = highlightPos = start + text.length();
        changed();
    }

    private boolean canConsumeInput() {
        return isActive() && isFocused();
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // Only control characters are refused here, unlike Minecraft, which accepts just
        // characters allowed in chat and so also rejects the section sign.
        if (!canConsumeInput() || Character.isISOControl(event.codepoint())) return false;
        insertText(event.codepointAsString());
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!canConsumeInput()) return false;
        boolean select = event.hasShiftDown();
        // Copy, paste and cut with Ctrl, and word-wise moves and deletes with Ctrl, are not
        // handled here, unlike Minecraft's EditBox.
        switch (event.key()) {
            case GLFW.GLFW_KEY_A -> {
                if (!event.hasControlDown()) return false;
                cursorPos = value.length();
                highlightPos = 0;
            }
            case GLFW.GLFW_KEY_BACKSPACE, GLFW.GLFW_KEY_DELETE -> {
                if (cursorPos == highlightPos) {
                    int other = event.key() == GLFW.GLFW_KEY_BACKSPACE ? cursorPos - 1 : cursorPos + 1;
                    if (other < 0 || other > value.length()) return true;
                    highlightPos = other;
                }
                insertText("");
            }
            case GLFW.GLFW_KEY_LEFT -> moveCursor(cursorPos - 1, select);
            case GLFW.GLFW_KEY_RIGHT -> moveCursor(cursorPos + 1, select);
            case GLFW.GLFW_KEY_HOME -> moveCursor(0, select);
            case GLFW.GLFW_KEY_END -> moveCursor(value.length(), select);
            default -> {
                return false;
            }
        }
        return true;
    }

    private void moveCursor(int position, boolean select) {
        cursorPos = Math.clamp(position, 0, value.length());
        if (!select) highlightPos = cursorPos;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubled) {
        // Counts from the start of the whole text, unlike Minecraft, which scrolls long text and
        // measures from the first shown character.
        int offset = (int) event.x() - getX() - 4, position = 0;
        while (position < value.length() && font.width(value.substring(0, position + 1)) <= offset) position++;
        moveCursor(position, false);
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        int x = getX(), y = getY(), textY = y + (height - 8) / 2;
        g.fill(x, y, x + width, y + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        g.enableScissor(x + 1, y + 1, x + width - 1, y + height - 1);
        if (cursorPos != highlightPos) {
            int a = x + 4 + font.width(value.substring(0, Math.min(cursorPos, highlightPos)));
            int b = x + 4 + font.width(value.substring(0, Math.max(cursorPos, highlightPos)));
            g.fill(a, textY - 1, b, textY + 9, 0xFF3050C0);
        }
        g.text(font, value, x + 4, textY, 0xFFE0E0E0);
        // The cursor is drawn steadily here, unlike Minecraft, where it blinks.
        if (isFocused()) {
            int cursor = x + 4 + font.width(value.substring(0, cursorPos));
            g.fill(cursor, textY - 1, cursor + 1, textY + 9, 0xFFD0D0D0);
        }
        g.disableScissor();
    }
}
