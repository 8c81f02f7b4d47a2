/*
 * Runs the lens post effects in a started game and checks that their passes run once per frame. It
 * checks that the values in their uniform blocks follow the settings and the sensor and wet
 * models. It also checks that a broken chain is reported once and then backed off from. The static
 * helpers are shared: chain looks up a post chain by effect and target set, pass takes its first
 * pass through the mixin accessor, block reads a uniform block back as floats, and until steps
 * frames until a condition holds. LensRulesTest reuses the WET target set.
 */
package dev.veltalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.veltalio.mixin.PostChainAccessor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelTargetBundle;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

import standin.game.Game;

class LensPipelineTest {
    static final Identifier MAIN = Identifier.withDefaultNamespace("main"), SOURCE = Identifier.fromNamespaceAndPath("veltalio", "source");
    static final Set<Identifier> WET = Set.of(MAIN, SOURCE, Identifier.fromNamespaceAndPath("veltalio", "environment"));

    static PostChain chain(String effect, Set<Identifier> targets) {
        return Minecraft.getInstance().getShaderManager().getPostChain(Identifier.fromNamespaceAndPath("veltalio", effect), targets);
    }

    static PostPass pass(String effect, Set<Identifier> targets) {
        return ((PostChainAccessor) chain(effect, targets)).veltalio$passes().getFirst();
    }

    /** The floats a pass's uniform block holds now. */
    static float[] block(PostPass pass, String name, int count) {
        float[] values = new float[count];
        // Each float is read at byte offset i * 4, so count must not exceed the block's size in
        // floats.
        for (int i = 0; i < count; i++) values[i] = pass.uniformBuffer(name).data.getFloat(i * 4);
        return values;
    }

    /** Steps frames until the condition holds, at most 600. */
    static boolean until(Game game, BooleanSupplier condition) {
        // Returns the condition's final value so the caller can assert on it, whether or not the
        // 600 steps ran out.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) game.step(1);
        return condition.getAsBoolean();
    }

    @Test
    void bodyCameraRunsLensSensorMeterAndWetPassesEveryFrame() {
        var game = TestGame.start("fieldtape,trailcam");
        game.step(2);
        PostPass lens = pass("lens", LevelTargetBundle.MAIN_TARGETS), sensor = pass("sensor_body", Set.of(MAIN, SOURCE));
        // Run counters are taken after two warm-up frames, so only the next five frames are
        // counted.
        int lensRuns = lens.runs, sensorRuns = sensor.runs;
        VeltaLio.settings().darkening = .5;
        game.step(5);
        assertEquals(lensRuns + 5, lens.runs);
        assertEquals(sensorRuns + 5, sensor.runs);
        // Index 2 of LensConfig holds the profile vignette scaled by the darkening setting, index
        // 5 the sensor's output exposure, and index 14 the darkening itself.
        float[] config = block(lens, "LensConfig", 24);
        assertEquals((float) (CameraProfile.FIELDTAPE.vignette * .5), config[2]);
        assertEquals((float) VeltaLio.RIG.sensor.outputExposure(false), config[5]);
        assertEquals(1280, config[12]);
        assertEquals(.5F, config[14]);

        var rig = VeltaLio.RIG;
        double lit = rig.sensor.exposure;
        // Light 0 and then light 15 must move the metered exposure up and then down by more than
        // 0.1 each.
        game.play("light 0");
        assertTrue(until(game, () -> rig.sensor.exposure > lit + .1), "a dark world raises the exposure");
        double dark = rig.sensor.exposure;
        game.play("light 15");
        assertTrue(until(game, () -> rig.sensor.exposure < dark - .1), "a bright world lowers it");

        game.play("rain 1");
        assertTrue(until(game, () -> rig.wet.count() > 0 && rig.wet.runoff.visible()), "rain wets the lens");
        // The drop count lands in the first float of WetConfig, and the runoff's active cell count
        // in the fourth float of RunoffConfig.
        assertEquals(rig.wet.count(), block(pass("wet_direct", WET), "WetConfig", 1)[0]);
        assertEquals(rig.wet.runoff.activeCells(), block(pass("wet_direct", WET), "RunoffConfig", 4)[3]);

        // Switching the active camera to trailcam moves sensing onto the plain sensor effect over
        // the main targets. The lens pass keeps running every frame.
        VeltaLio.config.activeCamera = "trailcam";
        game.step(1);
        PostPass plainSensor = pass("sensor", LevelTargetBundle.MAIN_TARGETS);
        lensRuns = lens.runs;
        int plainRuns = plainSensor.runs;
        game.step(3);
        assertEquals(lensRuns + 3, lens.runs);
        assertEquals(plainRuns + 3, plainSensor.runs);
        // With the trailcam profile, index 7 of LensConfig reads 1.
        assertEquals(1F, block(lens, "LensConfig", 8)[7]);
    }

    @Test
    void failingChainWarnsOnceBacksOffAndKeepsTheCameraMotion() throws Exception {
        var game = TestGame.start("fieldtape");
        game.step(2);
        PostPass lens = pass("lens", LevelTargetBundle.MAIN_TARGETS);
        int runs = lens.runs;
        // Closing the chain makes lens rendering fail on the frames that follow.
        chain("lens", LevelTargetBundle.MAIN_TARGETS).close();
        PrintStream err = System.err;
        var log = new ByteArrayOutputStream();
        // stderr is redirected into a buffer so the warning can be counted; autoflush keeps the
        // buffer current.
        System.setErr(new PrintStream(log, true));
        try {
            game.play("move forward 20");
            // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts
            // every occurrence, including one at the very end.
            assertEquals(1, log.toString().split("Field Lens optics unavailable", -1).length - 1, log.toString());
            assertEquals(runs, lens.runs);
            assertTrue(LensRenderer.unavailable);
            assertFalse(LensRenderer.canRender());
            // Camera motion survives without the lens: the camera walked forward past z 3 and
            // still hangs more than 0.15 below the eye.
            var camera = Minecraft.getInstance().gameRenderer.mainCamera().position();
            assertTrue(camera.z > 3, "walked with the body camera");
            assertTrue(Minecraft.getInstance().player.getEyePosition().y - camera.y > .15, "the camera still hangs below the eye");
        } finally {
            // Restores stderr, zeroes the retry backoff and reloads shaders, so tests that follow
            // find a working lens chain.
            System.setErr(err);
            var retry = LensRenderer.class.getDeclaredField("retryAfter");
            retry.setAccessible(true);
            retry.setLong(null, 0);
            Minecraft.getInstance().gameRenderer.reloadShaders();
        }
    }
}
