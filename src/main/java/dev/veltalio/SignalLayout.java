package dev.veltalio;

import net.minecraft.client.Minecraft;

/**
 * The centred column of the signal screen. The status line sits on the middle of the screen,
 * where the reconnect text replaces it, and the quit button sits below.
 */
public record SignalLayout(int left, int width, int titleY, int actionY, int actionHeight, int exitY) {
    public static SignalLayout fit(int width, int height) {
        float scale = CameraSignal.scale(width, height, CameraSignal.RECONNECT);
        int text = Math.round(9 * scale), padding = Math.max(4, Math.round(3 * scale));
        // Wide enough for the scaled label plus the 8 px underline inset on each side, never
        // wider than the screen minus a 12 px margin per side.
        int column = Math.min(width - 24, Math.max(160, Math.round(Minecraft.getInstance().font.width(CameraSignal.DISCONNECTED) * scale) + 32));
        // Centred like the reconnecting line the HUD draws, so the text does not jump.
        int titleY = height / 2 - Math.round(4.5F * scale);
        int actionHeight = text + 2 * padding, actionY = titleY - padding;
        // The quit button keeps clear of the dark middle band and stays on screen.
        int exitY = Math.min(height - 24, Math.max(actionY + actionHeight + 8, height / 2 + height / 18 + 8));
        return new SignalLayout((width - column) / 2, column, titleY, actionY, actionHeight, exitY);
    }
}
