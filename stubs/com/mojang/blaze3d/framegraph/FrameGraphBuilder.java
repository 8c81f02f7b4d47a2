// Stand-in for Minecraft's FrameGraphBuilder (not the real game): imported and internal targets, passes run in order.
package com.mojang.blaze3d.framegraph;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;
import com.mojang.blaze3d.resource.ResourceHandle;

import java.util.ArrayList;
import java.util.List;

public class FrameGraphBuilder {
    private record Internal(ResourceHandle<RenderTarget> handle, int width, int height) {}

    private final List<Internal> internals = new ArrayList<>();
    private final List<Runnable> passes = new ArrayList<>();

    public <T> ResourceHandle<T> importExternal(String name, T resource) {
        return new ResourceHandle<>(name, resource);
    }

    /** A target the allocator lends for the graph's execution only. */
    public ResourceHandle<RenderTarget> createInternal(String name, int width, int height) {
        ResourceHandle<RenderTarget> handle = new ResourceHandle<>(name, null);
        internals.add(new Internal(handle, width, height));
        return handle;
    }

    public void addPass(String name, Runnable body) {
        passes.add(body);
    }

    public void execute(GraphicsResourceAllocator allocator) {
        for (Internal internal : internals)
            internal.handle.set(allocator.acquire(internal.handle.name(), internal.width, internal.height));
        try {
            // Every pass runs, in the order added; the game's builder instead orders passes by the
            // resources they read and write and skips passes no output needs.
            passes.forEach(Runnable::run);
        } finally {
            for (Internal internal : internals) {
                allocator.release(internal.handle.get());
                internal.handle.set(null);
            }
        }
    }
}
