// Stand-in for Minecraft's GraphicsResourceAllocator (not the real game): lends colour targets to a frame graph.
package com.mojang.blaze3d.resource;

import com.mojang.blaze3d.pipeline.RenderTarget;

public interface GraphicsResourceAllocator {
    RenderTarget acquire(String label, int width, int height);

    void release(RenderTarget target);
}
