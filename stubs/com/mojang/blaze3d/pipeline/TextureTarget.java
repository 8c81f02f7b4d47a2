// Stand-in for Minecraft's TextureTarget (not the real game): a render target that creates its textures at once.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.textures.TextureFormat;

public class TextureTarget extends RenderTarget {
    public TextureTarget(String label, int width, int height, boolean useDepth, TextureFormat format) {
        super(label, useDepth, format);
        createBuffers(width, height);
    }
}
