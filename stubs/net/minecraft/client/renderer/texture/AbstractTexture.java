// Stand-in for Minecraft's AbstractTexture (not the real game): a texture the GUI canvas can draw; its pixels as an image.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.textures.GpuSampler;

import java.awt.image.BufferedImage;

public abstract class AbstractTexture implements AutoCloseable {
    /** The sampler the texture is drawn with; the stand-in canvas always samples linearly. */
    protected GpuSampler sampler;

    /** The pixels as last uploaded, or null before any upload. */
    public abstract BufferedImage image();

    @Override
    public void close() {
    }
}
