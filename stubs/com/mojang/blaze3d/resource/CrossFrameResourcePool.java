// Stand-in for Minecraft's CrossFrameResourcePool (not the real game): keeps released targets for reuse by later frames.
package com.mojang.blaze3d.resource;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.textures.TextureFormat;

import java.util.ArrayList;
import java.util.List;

public class CrossFrameResourcePool implements GraphicsResourceAllocator, AutoCloseable {
    private final List<RenderTarget> free = new ArrayList<>();
    /** Targets created so far, for tests. */
    public int created;

    @Override
    public RenderTarget acquire(String label, int width, int height) {
        for (int i = 0; i < free.size(); i++) {
            RenderTarget target = free.get(i);
            if (target.width == width && target.height == height) return free.remove(i);
        }
        created++;
        return new TextureTarget(label, width, height, false, TextureFormat.RGBA8);
    }

    @Override
    public void release(RenderTarget target) {
        // Released targets stay pooled until close; the game's pool also frees targets left unused
        // for a set number of frames.
        free.add(target);
    }

    public int pooled() { return free.size(); }

    @Override
    public void close() {
        free.forEach(RenderTarget::destroyBuffers);
        free.clear();
    }
}
