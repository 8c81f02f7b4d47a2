// Stand-in for Minecraft's PostPass (not the real game): one pass of a post chain; holds the uniform buffers its definition declares and copies its first input to its output (no shader runs).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.framegraph.FrameGraphBuilder;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.resource.ResourceHandle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.Identifier;

public class PostPass implements AutoCloseable {
    public record Input(String samplerName, Identifier target, boolean bilinear) {}

    private final String name;
    private final List<Input> inputs;
    private final Identifier outputTargetId;
    /** Block name to its buffer; the definition's std140 block sizes are in blockSizes. */
    private final Map<String, GpuBuffer> customUniforms;
    private final Map<String, Integer> blockSizes;
    /** Times this pass ran, for tests. */
    public int runs;

    public PostPass(String name, List<Input> inputs, Identifier outputTargetId, Map<String, GpuBuffer> customUniforms,
                    Map<String, Integer> blockSizes) {
        this.name = name;
        this.inputs = inputs;
        this.outputTargetId = outputTargetId;
        this.customUniforms = customUniforms;
        this.blockSizes = blockSizes;
    }

    public String name() { return name; }
    public List<Input> inputs() { return inputs; }
    public Identifier outputTargetId() { return outputTargetId; }
    public GpuBuffer uniformBuffer(String block) { return customUniforms.get(block); }

    public void addToFrame(FrameGraphBuilder graph, Function<Identifier, ResourceHandle<RenderTarget>> targets) {
        List<ResourceHandle<RenderTarget>> sources = new ArrayList<>();
        for (Input input : inputs) sources.add(targets.apply(input.target()));
        ResourceHandle<RenderTarget> output = targets.apply(outputTargetId);
        graph.addPass(name, () -> run(sources.getFirst().get(), output.get()));
    }

    private void run(RenderTarget input, RenderTarget output) {
        // A device binds every declared block: it must be open and at least as large as the block.
        for (var entry : customUniforms.entrySet()) {
            GpuBuffer buffer = entry.getValue();
            if (buffer.isClosed() || buffer.size() < blockSizes.get(entry.getKey()))
                throw new IllegalStateException("Pass " + name + ": uniform block " + entry.getKey() + " bound to a "
                        + (buffer.isClosed() ? "closed" : buffer.size() + " byte") + " buffer, needs " + blockSizes.get(entry.getKey()));
        }
        output.getColorTexture().copyFrom(input.getColorTexture(), inputs.getFirst().bilinear());
        runs++;
    }

    @Override
    public void close() {
        customUniforms.values().forEach(GpuBuffer::close);
    }
}
