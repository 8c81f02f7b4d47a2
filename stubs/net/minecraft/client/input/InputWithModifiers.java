// Stand-in for Minecraft's InputWithModifiers (not the real game): a key or mouse input with its GLFW modifier bits.
package net.minecraft.client.input;

public interface InputWithModifiers {
    int modifiers();

    default boolean hasControlDown() {
        return (modifiers() & 2) != 0;
    }

    default boolean hasShiftDown() {
        return (modifiers() & 1) != 0;
    }
}
