// Stand-in for Minecraft's PostChain (not the real game): the passes of one post effect, added to a frame graph in order.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.framegraph.FrameGraphBuilder;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;
import com.mojang.blaze3d.resource.ResourceHandle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

/**
 * Adds the passes to a frame graph in order. Here every internal target is created at the frame's
 * width and height, while Minecraft's post-effect definitions may give a target its own size.
 */
public class PostChain implements AutoCloseable {
    public interface TargetBundle {
        void replace(Identifier id, ResourceHandle<RenderTarget> handle);

        ResourceHandle<RenderTarget> get(Identifier id);
    }

    private static final Identifier MAIN = Identifier.withDefaultNamespace("main");
    private final Identifier id;
    private final List<PostPass> passes;
    private final Set<Identifier> internalTargets;
    private boolean closed;

    public PostChain(Identifier id, List<PostPass> passes, Set<Identifier> internalTargets) {
        this.id = id;
        this.passes = passes;
        this.internalTargets = internalTargets;
    }

    public Identifier id() { return id; }
    public boolean isClosed() { return closed; }

    public void addToFrame(FrameGraphBuilder graph, int width, int height, TargetBundle bundle) {
        if (closed) throw new IllegalStateException("Post chain " + id + " is closed");
        Map<Identifier, ResourceHandle<RenderTarget>> internal = new HashMap<>();
        for (Identifier target : internalTargets) internal.put(target, graph.createInternal(target.toString(), width, height));
        for (PostPass pass : passes) {
            pass.addToFrame(graph, target -> {
                ResourceHandle<RenderTarget> handle = internal.containsKey(target) ? internal.get(target) : bundle.get(target);
                if (handle == null) throw new IllegalStateException("Post chain " + id + " has no target " + target);
                return handle;
            });
            if (!internal.containsKey(pass.outputTargetId())) bundle.replace(pass.outputTargetId(), bundle.get(pass.outputTargetId()));
        }
    }

    /** Runs the chain on one target, bound as minecraft:main. */
    public void process(RenderTarget target, GraphicsResourceAllocator allocator) {
        FrameGraphBuilder graph = new FrameGraphBuilder();
        Map<Identifier, ResourceHandle<RenderTarget>> handles = new HashMap<>();
        handles.put(MAIN, graph.importExternal("main", target));
        addToFrame(graph, target.width, target.height, new TargetBundle() {
            @Override
            public void replace(Identifier id, ResourceHandle<RenderTarget> handle) {
                handles.put(id, handle);
            }

            @Override
            public ResourceHandle<RenderTarget> get(Identifier id) {
                return handles.get(id);
            }
        });
        graph.execute(allocator);
    }

    @Override
    public void close() {
        closed = true;
        passes.forEach(PostPass::close);
    }
}
