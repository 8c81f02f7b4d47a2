/*
 * Tracks the tablet pointer within a width-by-height area. update clamps the pointer and feeds
 * CursorMotion, hiding the system cursor while the window has focus; close shows it again.
 */
package dev.veltalio;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;

import org.lwjgl.glfw.GLFW;

final class TabletCursor implements AutoCloseable {
	final CursorMotion motion = new CursorMotion();
	private int width;
	private int height;

	void update(double x, double y, int width, int height) {
		Window window = Minecraft.getInstance().getWindow();
		long now = System.nanoTime();
		// Clamps to the last pixel; a width of 0 or 1 pins x at 0.
		x = Math.clamp(x, 0.0, Math.max(0, width - 1));
		y = Math.clamp(y, 0.0, Math.max(0, height - 1));
		// Motion restarts after a resize or while unfocused, so no jump is measured across them.
		if (this.width != width || this.height != height || !window.isFocused()) motion.reset(x, y, now);
		else motion.update(x, y, now);
		this.width = width;
		this.height = height;
		if (window.isFocused()) GLFW.glfwSetInputMode(window.handle(), GLFW.GLFW_CURSOR,
				GLFW.GLFW_CURSOR_HIDDEN);
		else restore();
	}

	private void restore() {
		long handle = Minecraft.getInstance().getWindow().handle();
		// Only switches a hidden cursor back to normal, leaving any other cursor mode alone.
		if (GLFW.glfwGetInputMode(handle, GLFW.GLFW_CURSOR) == GLFW.GLFW_CURSOR_HIDDEN)
			GLFW.glfwSetInputMode(handle, GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_NORMAL);
	}

	@Override
	public void close() {
		restore();
	}
}
