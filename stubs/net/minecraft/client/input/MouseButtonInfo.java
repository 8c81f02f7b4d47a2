// Stand-in for Minecraft's MouseButtonInfo (not the real game): a GLFW mouse button (0 left, 1 right) and modifiers.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {
}
