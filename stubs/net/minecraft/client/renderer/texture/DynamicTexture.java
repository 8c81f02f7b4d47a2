// Stand-in for Minecraft's DynamicTexture (not the real game): a NativeImage the mod fills; upload() makes the pixels drawable.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;

/**
 * upload() copies the NativeImage pixels into a BufferedImage here, where Minecraft writes them to
 * a GPU texture.
 */
public class DynamicTexture extends AbstractTexture {
    private final String label;
    private final NativeImage pixels;
    private BufferedImage uploaded;

    public DynamicTexture(String label, int width, int height, boolean clear) {
        this.label = label;
        pixels = new NativeImage(width, height, clear);
    }

    public NativeImage getPixels() {
        return pixels;
    }

    public void upload() {
        if (uploaded == null)
            uploaded = new BufferedImage(pixels.getWidth(), pixels.getHeight(), BufferedImage.TYPE_INT_ARGB);
        uploaded.setRGB(0, 0, pixels.getWidth(), pixels.getHeight(), pixels.getPixels(), 0, pixels.getWidth());
    }

    @Override
    public BufferedImage image() {
        return uploaded;
    }

    @Override
    public String toString() {
        return label;
    }
}
