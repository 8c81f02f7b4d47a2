// Stand-in for Minecraft's Screenshot (not the real game): reads a render target's colour pixels back into a NativeImage.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.textures.GpuTexture;

import java.util.function.Consumer;

public final class Screenshot {
    private Screenshot() {
    }

    /** Hands the target's current colour pixels to the consumer, which owns (and closes) the image. */
    public static void takeScreenshot(RenderTarget target, Consumer<NativeImage> consumer) {
        GpuTexture texture = target.getColorTexture();
        NativeImage image = new NativeImage(texture.getWidth(), texture.getHeight(), false);
        System.arraycopy(texture.pixels, 0, image.getPixels(), 0, texture.pixels.length);
        consumer.accept(image);
    }
}
