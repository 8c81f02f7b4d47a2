// Stand-in for Minecraft's Window (not the real game): a real hidden GLFW window with a current OpenGL context.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.opengl.GL;

public final class Window implements AutoCloseable {
    private final long handle;
    private final int width, height;
    private final double guiScale;
    /** Plain state: the player's typed commands are this window's input, so it counts as focused. */
    private final boolean focused = true;

    public Window(int width, int height, double guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
        GLFWErrorCallback.createPrint(System.err).set();
        if (System.getenv("DISPLAY") != null)
            GLFW.glfwInitHint(GLFW.GLFW_PLATFORM, GLFW.GLFW_PLATFORM_X11);
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not start (is DISPLAY set to an X server?)");
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_STENCIL_BITS, 8);
        GLFW.glfwWindowHint(GLFW.GLFW_DEPTH_BITS, 24);
        handle = GLFW.glfwCreateWindow(width, height, "VeltaLio stand-in", 0L, 0L);
        if (handle == 0L) throw new IllegalStateException("GLFW could not open a window with an OpenGL context");
        GLFW.glfwMakeContextCurrent(handle);
        GL.createCapabilities();
    }

    public long handle() { return handle; }

    /** Framebuffer width in pixels. */
    public int getWidth() { return width; }

    /** Framebuffer height in pixels. */
    public int getHeight() { return height; }

    public boolean isFocused() { return focused; }

    public double getGuiScale() { return guiScale; }

    public int getGuiScaledWidth() { return (int) Math.ceil(width / guiScale); }

    public int getGuiScaledHeight() { return (int) Math.ceil(height / guiScale); }

    /** Shows the finished frame and handles window events. */
    public void updateDisplay() {
        GLFW.glfwSwapBuffers(handle);
        GLFW.glfwPollEvents();
    }

    @Override
    public void close() {
        GL.setCapabilities(null);
        GLFW.glfwDestroyWindow(handle);
        GLFW.glfwTerminate();
    }
}
