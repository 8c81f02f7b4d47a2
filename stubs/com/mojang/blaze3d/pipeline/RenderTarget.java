// Stand-in for Minecraft's RenderTarget (not the real game): size plus colour/depth textures and views, created on the stand-in device.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

/**
 * Resize closes every old texture and view before making new ones at the new size; destroyBuffers
 * skips null fields, so it can run before any buffers exist, and blitAndBlendToTexture copies only
 * colour.
 */
public abstract class RenderTarget {
    public int width;
    public int height;
    protected final String label;
    protected final boolean useDepth;
    protected final TextureFormat format;
    protected GpuTexture colorTexture;
    protected GpuTextureView colorTextureView;
    protected GpuTexture depthTexture;
    protected GpuTextureView depthTextureView;

    protected RenderTarget(String label, boolean useDepth, TextureFormat format) {
        this.label = label;
        this.useDepth = useDepth;
        this.format = format;
    }

    public void resize(int width, int height) {
        destroyBuffers();
        createBuffers(width, height);
    }

    public void createBuffers(int width, int height) {
        this.width = width;
        this.height = height;
        colorTexture = RenderSystem.getDevice().createTexture(label + " / Color", format, width, height);
        colorTextureView = RenderSystem.getDevice().createTextureView(colorTexture);
        if (useDepth) {
            depthTexture = RenderSystem.getDevice().createTexture(label + " / Depth", TextureFormat.DEPTH32, width, height);
            depthTextureView = RenderSystem.getDevice().createTextureView(depthTexture);
        }
    }

    public void destroyBuffers() {
        if (colorTextureView != null) colorTextureView.close();
        if (colorTexture != null) colorTexture.close();
        if (depthTextureView != null) depthTextureView.close();
        if (depthTexture != null) depthTexture.close();
        colorTextureView = depthTextureView = null;
        colorTexture = depthTexture = null;
    }

    public GpuTexture getColorTexture() { return colorTexture; }
    public GpuTextureView getColorTextureView() { return colorTextureView; }
    public GpuTexture getDepthTexture() { return depthTexture; }
    public GpuTextureView getDepthTextureView() { return depthTextureView; }

    /** Copies this target's colour, scaled, into the given colour view; the depth view is left as it is. */
    public void blitAndBlendToTexture(GpuTextureView color, GpuTextureView depth) {
        color.texture().copyFrom(colorTexture, true);
    }
}
