/*
 * Checks the rules the lens effects rest on. Every post effect must declare exactly the uniform
 * blocks its renderer writes, with sizes and members that agree with its fragment shaders.
 * Render-resolution planning and supersampling must keep to the device limit. The sensor model
 * must meter exposure from a frame, and the wet-lens model must sheet, leave runoff and clear.
 * text reads a mod asset from the class path as UTF-8 and is used both for the effect definitions
 * and for the shaders.
 */
package dev.veltalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.veltalio.mixin.PostChainAccessor;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderManager;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class LensRulesTest {
    static String text(String path) {
        try (var in = LensRulesTest.class.getClassLoader().getResourceAsStream("assets/veltalio/" + path)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException error) {
            // Wraps the checked exception so text can be called inside lambdas.
            throw new UncheckedIOException(error);
        }
    }

    @Test
    void everyEffectDeclaresTheBlocksItsRendererWrites() {
        // Byte sizes the renderer writes: LensConfig 24 floats (96 bytes), BodyPhoto 8 floats (32
        // bytes), and RunoffConfig 16 bytes ahead of the runoff map.
        Map<String, Integer> written = Map.of("LensConfig", 24 * 4, "BodyPhoto", 8 * 4,
                "WetConfig", WetLensModel.BYTES, "RunoffConfig", 16 + RunoffMap.SIZE);
        // The blocks each effect must declare, separated by spaces, where an empty string means
        // none. A block listed here must exist at its written size, and any other must be absent.
        Map<String, String> blocks = Map.of("lens", "LensConfig", "lens_external", "LensConfig", "lens_resolve", "LensConfig",
                "sensor", "LensConfig", "sensor_body", "LensConfig BodyPhoto", "wet_lens", "WetConfig RunoffConfig",
                "wet_direct", "WetConfig RunoffConfig", "meter", "", "resolve", "");
        var manager = new ShaderManager();
        blocks.forEach((effect, names) -> {
            var chain = manager.getPostChain(Identifier.fromNamespaceAndPath("veltalio", effect), LensPipelineTest.WET);
            for (String name : written.keySet()) {
                var buffer = ((PostChainAccessor) chain).veltalio$passes().getFirst().uniformBuffer(name);
                // When a block is neither expected nor present, null is compared with null. An
                // unexpected block, a missing one or a wrongly sized one fails.
                assertEquals(names.contains(name) ? written.get(name) : null, buffer == null ? null : buffer.size(), effect + " " + name);
            }
            // The definition lists each block's members as its fragment shader declares them.
            for (var pass : JsonParser.parseString(text("post_effect/" + effect + ".json")).getAsJsonObject().getAsJsonArray("passes")) {
                var uniforms = pass.getAsJsonObject().getAsJsonObject("uniforms");
                // Drops the first nine characters of the shader id to build the .fsh path, then
                // strips line comments so they cannot add or hide members.
                String shader = text("shaders/" + pass.getAsJsonObject().get("fragment_shader").getAsString().substring(9) + ".fsh").replaceAll("//.*", "");
                // A pass with no uniforms object contributes no blocks.
                for (var block : uniforms == null ? Map.<String, JsonElement>of().entrySet() : uniforms.entrySet()) {
                    var members = new ArrayList<String>();
                    for (var member : block.getValue().getAsJsonArray()) {
                        var entry = member.getAsJsonObject();
                        // Each member is spelled "type name", or "type name[count]", to match a
                        // GLSL declaration.
                        members.add(entry.get("type").getAsString() + " " + entry.get("name").getAsString() + (entry.has("count") ? "[" + entry.get("count") + "]" : ""));
                    }
                    // The block body up to its first closing brace is split on semicolons and
                    // whitespace-normalized. Member order and spelling must therefore match the
                    // JSON exactly.
                    var declared = Pattern.compile("uniform " + block.getKey() + "\\s*\\{([^}]*)}").matcher(shader);
                    assertTrue(declared.find(), effect + " " + block.getKey());
                    assertEquals(members, Arrays.stream(declared.group(1).split(";")).map(s -> s.strip().replaceAll("\\s+", " "))
                            .filter(s -> !s.isEmpty()).toList(), effect + " " + block.getKey());
                }
            }
        });
        // Writing a model fills each buffer to its last byte. This shows that BYTES and 16 + SIZE
        // equal what write produces.
        var model = new WetLensModel(1);
        ByteBuffer wet = ByteBuffer.allocate(WetLensModel.BYTES), runoff = ByteBuffer.allocate(16 + RunoffMap.SIZE);
        model.write(wet, 1280, 720, 90);
        model.runoff.write(runoff, 0);
        assertFalse(wet.hasRemaining());
        assertFalse(runoff.hasRemaining());
    }

    @Test
    void supersamplingRendersTheWorldLargerWithinTheDeviceLimitAndResolvesIt() {
        // 1280x720 at scale 2 gives 2560x1440. Under a 2048 limit, 1920x1080 at 2 becomes
        // 2048x1152, keeping its 16:9 shape. Scale 9 stops at 5120x2880, four times the window.
        // NaN falls back to the window size.
        assertEquals(new RenderResolution(2560, 1440), RenderResolution.plan(1280, 720, 2, 16384));
        assertEquals(new RenderResolution(2048, 1152), RenderResolution.plan(1920, 1080, 2, 2048));
        assertEquals(new RenderResolution(5120, 2880), RenderResolution.plan(1280, 720, 9, 16384));
        assertEquals(new RenderResolution(1280, 720), RenderResolution.plan(1280, 720, Double.NaN, 16384));
        var game = TestGame.start("fieldtape");
        var renderer = Minecraft.getInstance().gameRenderer;
        VeltaLio.settings().renderScale = 2;
        // The window target is cleared first, so a non-zero pixel afterwards proves the resolve
        // wrote into it.
        renderer.mainRenderTarget().getColorTexture().fill(0);
        game.step(1);
        assertEquals(2560, renderer.levelRenderer.lastWidth);
        assertEquals(1280, renderer.mainRenderTarget().width);
        assertTrue(renderer.mainRenderTarget().getColorTexture().getPixel(0, 719) != 0, "the world is resolved into the window's target");
        var device = RenderSystem.getDevice();
        // Lowering the device limit to 2000 caps the world width at 2000 on the next frame. The
        // finally restores 16384 for the tests that follow.
        device.maxTextureSize = 2000;
        try {
            game.step(1);
            assertEquals(2000, renderer.levelRenderer.lastWidth);
        } finally {
            device.maxTextureSize = 16384;
        }
        // With anti-aliasing off, the world renders at window width even with renderScale 2.
        VeltaLio.settings().antiAliasing = false;
        game.step(1);
        assertEquals(1280, renderer.levelRenderer.lastWidth);
    }

    @Test
    void meteringADarkThenABrightFrameMovesExposureUpThenDown() {
        var sensor = new SensorModel();
        // A uniform 16 by 12 frame is metered, first dark and then bright. Each metering is
        // followed by 60 updates of 0.05, three seconds of adaptation.
        int[] frame = new int[16 * 12];
        Arrays.fill(frame, 0xFF060606);
        sensor.accept(SensorModel.measure(frame, 16, 12));
        for (int i = 0; i < 60; i++) sensor.update(.05);
        assertTrue(sensor.exposure > 1.4, "dark: " + sensor.exposure);
        assertTrue(sensor.darkness > .5);
        Arrays.fill(frame, 0xFFE8E8E8);
        sensor.accept(SensorModel.measure(frame, 16, 12));
        for (int i = 0; i < 60; i++) sensor.update(.05);
        assertTrue(sensor.exposure < .8, "bright: " + sensor.exposure);
        assertTrue(sensor.darkness < .1);
    }

    @Test
    void wetLensSheetsOnSurfacingLeavesRunoffAndClears() {
        var wet = new WetLensModel(7);
        // effects(true, .6) switches drops on with a fog of 0.6, which fog reports back unchanged.
        wet.effects(true, .6);
        assertEquals(.6, wet.fog());
        // under and out differ only in the first flag.
        var under = new WetLensModel.Input(true, 0, 0, 0, 0, 0, 1, 16 / 9.0);
        var out = new WetLensModel.Input(false, 0, 0, 0, 0, 0, 1, 16 / 9.0);
        wet.update(out, .05);
        for (int i = 0; i < 5; i++) wet.update(under, .05);
        // Five updates under water and one out must leave at least 60 drops and a film above 0.9.
        wet.update(out, .05);
        assertTrue(wet.count() >= 60 && wet.film() > .9, "surfacing sheets the lens: " + wet.count());
        for (int i = 0; i < 20; i++) wet.update(out, .05);
        assertTrue(wet.runoff.visible(), "sliding drops leave runoff");
        int cells = wet.runoff.activeCells();
        // Switching drops off and resetting empties the drops, the runoff and the visible state
        // together.
        wet.effects(false, 0);
        wet.reset();
        assertEquals(0, wet.count());
        assertFalse(wet.runoff.visible(), "runoff clears with the model (" + cells + " cells)");
        assertFalse(wet.visible());
        for (int i = 0; i < 5; i++) wet.update(under, .05);
        // Even an update out of the water with nonzero inputs forms no drops while drops are
        // switched off.
        wet.update(new WetLensModel.Input(false, 1, 0, -60, 0, 0, 1, 16 / 9.0), .05);
        assertEquals(0, wet.count(), "no drops form while they are switched off");
    }
}
