// Stand-in for Minecraft's ShaderManager (not the real game): reads post-effect definitions from the classpath and builds stand-in chains.
package net.minecraft.client.renderer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

/**
 * Reads post-effect JSON from the class path rather than through a resource manager, and builds
 * chains whose passes only copy textures. A shader counts as present when its .vsh or .fsh file
 * exists, and nothing is compiled.
 */
public class ShaderManager implements AutoCloseable {
    private final Map<List<Object>, PostChain> chains = new HashMap<>();
    /** Recoveries triggered by broken or missing effects, for tests. */
    public int recoveries;

    /**
     * The chain defined by assets/NS/post_effect/PATH.json, whose passes may use its own targets and the given external
     * ones; null (after tryTriggerRecovery) when the definition, a shader it names or a target is missing.
     */
    public PostChain getPostChain(Identifier id, Set<Identifier> externalTargets) {
        List<Object> key = List.of(id, Set.copyOf(externalTargets));
        PostChain chain = chains.get(key);
        if (chain != null) return chain;
        try {
            chain = load(id, externalTargets);
        } catch (IOException | RuntimeException e) {
            chain = null;
        }
        if (chain == null) {
            tryTriggerRecovery(id);
            return null;
        }
        chains.put(key, chain);
        return chain;
    }

    /** Notes a broken effect; the game would fall back to safe shaders here. */
    public void tryTriggerRecovery(Identifier id) {
        // Nothing is swapped or reloaded here: the call is only counted and printed.
        recoveries++;
        System.err.println("[ShaderManager] post effect " + id + " is broken or missing; recovery triggered");
    }

    /** Drops (and closes) every built chain, as a shader reload does. */
    public void reload() {
        chains.values().forEach(PostChain::close);
        chains.clear();
    }

    @Override
    public void close() {
        reload();
    }

    private static InputStream resource(String path) {
        return ShaderManager.class.getClassLoader().getResourceAsStream(path);
    }

    private static Identifier parse(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? Identifier.withDefaultNamespace(id) : Identifier.fromNamespaceAndPath(id.substring(0, colon), id.substring(colon + 1));
    }

    /**
     * Only the file's presence is checked. Minecraft compiles the shader and fails on source
     * errors, which pass unnoticed here.
     */
    private static boolean shaderExists(String id, String extension) throws IOException {
        Identifier shader = parse(id);
        try (InputStream in = resource("assets/" + shader.getNamespace() + "/shaders/" + shader.getPath() + extension)) {
            return in != null;
        }
    }

    private static PostChain load(Identifier id, Set<Identifier> externalTargets) throws IOException {
        JsonObject definition;
        try (InputStream in = resource("assets/" + id.getNamespace() + "/post_effect/" + id.getPath() + ".json")) {
            if (in == null) return null;
            definition = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        Set<Identifier> internal = new HashSet<>();
        // Only the target names are read. Any width or height in the definition is ignored, so
        // every internal target takes the frame size.
        if (definition.has("targets")) definition.getAsJsonObject("targets").keySet().forEach(name -> internal.add(parse(name)));
        List<PostPass> passes = new ArrayList<>();
        for (JsonElement element : definition.getAsJsonArray("passes")) {
            JsonObject pass = element.getAsJsonObject();
            String fragment = pass.get("fragment_shader").getAsString();
            if (!shaderExists(pass.get("vertex_shader").getAsString(), ".vsh") || !shaderExists(fragment, ".fsh")) return null;
            List<PostPass.Input> inputs = new ArrayList<>();
            for (JsonElement input : pass.getAsJsonArray("inputs")) {
                JsonObject object = input.getAsJsonObject();
                inputs.add(new PostPass.Input(object.get("sampler_name").getAsString(), parse(object.get("target").getAsString()),
                        object.has("bilinear") && object.get("bilinear").getAsBoolean()));
            }
            Identifier output = parse(pass.get("output").getAsString());
            for (Identifier target : inputs.stream().map(PostPass.Input::target).toList())
                if (!internal.contains(target) && !externalTargets.contains(target)) return null;
            if (!internal.contains(output) && !externalTargets.contains(output)) return null;
            Map<String, GpuBuffer> buffers = new HashMap<>();
            Map<String, Integer> sizes = new LinkedHashMap<>();
            if (pass.has("uniforms")) {
                for (var block : pass.getAsJsonObject("uniforms").entrySet()) {
                    ByteBuffer data = block(block.getValue().getAsJsonArray());
                    sizes.put(block.getKey(), data.remaining());
                    buffers.put(block.getKey(), RenderSystem.getDevice().createBuffer(() -> id + " " + block.getKey(), GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_COPY_DST, data));
                }
            }
            passes.add(new PostPass(id + " " + fragment, inputs, output, buffers, sizes));
        }
        return new PostChain(id, passes, internal);
    }

    /** Lays a block's entries out by std140 rules (arrays: one 16-byte stride per element) with their values. */
    private static ByteBuffer block(JsonArray entries) {
        ByteBuffer data = ByteBuffer.allocate(16384 * 4).order(ByteOrder.LITTLE_ENDIAN);
        int offset = 0;
        for (JsonElement element : entries) {
            JsonObject entry = element.getAsJsonObject();
            String type = entry.get("type").getAsString();
            int components = switch (type) {
                case "float", "int", "uint" -> 1;
                case "vec2", "ivec2" -> 2;
                case "vec3", "ivec3" -> 3;
                case "vec4", "ivec4", "uvec4" -> 4;
                case "mat4" -> 16;
                default -> throw new IllegalArgumentException("Unknown uniform type " + type);
            };
            int count = entry.has("count") ? entry.get("count").getAsInt() : 0;
            int align = count > 0 || components > 2 ? 16 : components * 4;
            offset = (offset + align - 1) / align * align;
            JsonArray value = entry.has("value") ? entry.getAsJsonArray("value") : new JsonArray();
            for (int i = 0; i < value.size(); i++) {
                if (type.startsWith("i") || type.startsWith("u") || type.equals("int")) data.putInt(offset + i * 4, value.get(i).getAsInt());
                else data.putFloat(offset + i * 4, value.get(i).getAsFloat());
            }
            offset += count > 0 ? count * Math.max(16, components * 4) : components * 4;
        }
        return data.limit((offset + 15) / 16 * 16);
    }
}
