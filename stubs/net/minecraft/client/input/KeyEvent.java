// Stand-in for Minecraft's KeyEvent (not the real game): a GLFW key code, scan code and modifiers.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) implements InputWithModifiers {
}
