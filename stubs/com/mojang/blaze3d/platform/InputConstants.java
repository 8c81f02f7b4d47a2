// Stand-in for Minecraft's InputConstants (not the real game): the kinds of input a key mapping binds; key codes are GLFW's.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE
    }
}
