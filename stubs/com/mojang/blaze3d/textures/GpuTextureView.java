// Stand-in for Minecraft's GpuTextureView (not the real game): a view onto one stand-in texture.
package com.mojang.blaze3d.textures;

public class GpuTextureView implements AutoCloseable {
    private final GpuTexture texture;
    private boolean closed;

    public GpuTextureView(GpuTexture texture) {
        this.texture = texture;
    }

    public GpuTexture texture() { return texture; }
    public boolean isClosed() { return closed; }

    @Override
    public void close() {
        closed = true;
    }
}
