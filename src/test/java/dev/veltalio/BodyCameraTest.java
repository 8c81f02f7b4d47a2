package dev.veltalio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.concurrent.locks.LockSupport;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

import standin.game.Game;

/** Jobs 2, 3 and 9: the body camera's motion, the wide lens and stable FOV, the hands and the fire overlay. */
class BodyCameraTest {
    static Minecraft mc;
    static GameRenderer renderer;
    static Camera camera;

    /** Starts with the default settings, minus the costly post passes, in first person at FOV 70. */
    static Game start(String mods) {
        Game game = TestGame.start(mods);
        mc = Minecraft.getInstance();
        renderer = mc.gameRenderer;
        camera = renderer.mainCamera();
        VeltaLio.settings().postProcessing = VeltaLio.settings().waterDrops = false;
        VeltaLio.settings().condensation = 0;
        game.play("view first", "fov 70", "wait 1");
        return game;
    }

    /**
     * Steps ticks paced like frames (the rig times its frames by the clock) and returns the largest
     * camera pitch, yaw and roll beyond the player's view, and view bob, seen after any frame.
     */
    static double[] peaks(Game game, int ticks) {
        double[] peak = new double[4];
        for (int i = 0; i < ticks; i++) {
            game.step(1);
            LockSupport.parkNanos(15_000_000);
            double[] now = {camera.xRot() - mc.player.getXRot(), MotionModel.wrap(camera.yRot() - mc.player.getYRot()), roll(), renderer.bob};
            for (int k = 0; k < 4; k++) peak[k] = Math.max(peak[k], Math.abs(now[k]));
        }
        return peak;
    }

    /** Degrees the camera's rotation holds beyond its own yaw and pitch. */
    static double roll() {
        Quaternionf extra = new Quaternionf().rotationYXZ((float) Math.PI - (float) Math.toRadians(camera.yRot()),
                (float) -Math.toRadians(camera.xRot()), 0.0F).conjugate().mul(camera.rotation());
        return Math.toDegrees(2.0 * Math.atan2(extra.z, extra.w));
    }

    /** Blocks from the eye the frame was drawn at (the tick's start, as the test frames come at partial 0) down to the camera. */
    static double belowEye() {
        return mc.player.yo + mc.player.getEyeHeight() - camera.position().y;
    }

    @Test
    void movingTheBodyMovesTurnsAndRollsTheCamera() {
        Game game = start("fieldtape");
        game.play("sprint on", "move forward 40 &", "jump 40 &", "turn 90 0 6 &");
        double[] on = peaks(game, 40);
        // Pitch and roll sway, the body lags the turn, and the vanilla bob is cancelled.
        assertTrue(on[0] > 0.5 && on[1] > 10 && on[2] > 0.5 && on[3] == 0, Arrays.toString(on));
        VeltaLio.config.enabled = false;
        game.play("move forward 40 &", "jump 40 &", "turn 90 0 6 &");
        double[] off = peaks(game, 40);
        assertArrayEquals(new double[] {0, 0, 0}, Arrays.copyOf(off, 3), 1e-3);
        assertTrue(off[3] > 0.01);
        assertEquals(0, belowEye(), 1e-6);
    }

    @Test
    void theMountSitsBelowTheEyeAndStopsShortOfABlock() {
        Game game = start("fieldtape");
        peaks(game, 3);
        assertEquals(0.2, belowEye(), 0.01);
        game.play("crouch on");
        peaks(game, 12);
        assertEquals(0.2 * 0.65, belowEye(), 0.01);
        // A slab through the chest: the corner rays 0.06 above the eye stop 0.025 short of its top.
        game.play("crouch off", "place ~ ~1 ~ slab");
        peaks(game, 12);
        assertEquals(0.035, belowEye(), 0.005);
        // Swimming is a low pose: no drop.
        game.play("place ~ ~1 ~ air", "water -3 58 -3 3 66 3", "tp 0.5 61 0.5", "look 0 20", "sprint on", "move forward 20 &");
        peaks(game, 15);
        assertTrue(mc.player.isVisuallySwimming() && Math.abs(belowEye()) < 0.04, "" + belowEye());
    }

    @Test
    void aLooseMountRollsWithTurnsAndSettlesBack() {
        Game game = start("fieldtape");
        game.play("turn 90 0 5 &");
        double fixed = peaks(game, 15)[2];
        VeltaLio.settings().looseMount = true;
        game.play("turn 90 0 5 &");
        double loose = peaks(game, 15)[2];
        assertTrue(loose > fixed + 0.6, fixed + " " + loose);
        peaks(game, 80);
        assertEquals(0, roll(), 0.3);
    }

    @Test
    void landingFromAFallKicksTheCamera() {
        Game game = start("fieldtape");
        VeltaLio.settings().impacts = 0;
        game.play("tp 0.5 68 0.5");
        double none = peaks(game, 25)[0];
        VeltaLio.settings().impacts = 1;
        game.play("tp 0.5 68 0.5");
        double kick = peaks(game, 25)[0];
        assertTrue(kick > 1.0 && none < 0.3, kick + " " + none);
    }

    @Test
    void theWideLensWidensAndStableFovHoldsIt() {
        Game game = start("fieldtape,trailcam");
        assertEquals(90, renderer.fov, 0.01);
        // Stable FOV snaps the sprint widening (70 x 1.15) back to the option before the lens widens it.
        game.play("sprint on", "move forward 10");
        assertEquals(90, renderer.fov, 0.01);
        game.play("view back", "wait 1");
        assertEquals(80.5, renderer.fov, 0.1);
        VeltaLio.config.activeCamera = "trailcam";
        game.play("view first", "sprint off", "wait 20 ticks");
        assertEquals(80, renderer.fov, 0.01);
    }

    @Test
    void wideningScalesWithTheFovCapsAt115AndSkipsStrongZoom() {
        Game game = start("fieldtape");
        VeltaLio.settings().stableFov = false;
        game.play("sprint on", "move forward 10");
        assertEquals(100.5, renderer.fov, 0.1);
        game.play("sprint off", "wait 20 ticks", "fov 40", "wait 1");
        assertEquals(40 + 20 * 40 / 70.0, renderer.fov, 0.01);
        game.play("fov 30", "wait 1");
        assertEquals(30, renderer.fov, 0.01);
        VeltaLio.settings().wideAngle = 2;
        game.play("fov 90", "wait 1");
        assertEquals(115, renderer.fov, 0.01);
        game.play("fov 70");
    }

    @Test
    void theHandsBreatheAndSwingEasedAndTheFireSitsLowerAndFainter() {
        Game game = start("fieldtape");
        var hands = renderer.itemInHandRenderer;
        var fire = renderer.screenEffectRenderer.fire;
        Vector3f rest = new Vector3f(0.56F, -0.52F, -0.72F);
        peaks(game, 10);
        assertTrue(hands.handOffset.distance(rest) > 5e-4, "" + hands.handOffset);
        // A sixth into the swing, smoothstep gives 0.074.
        game.play("attack", "wait 2 ticks");
        assertEquals(0.0741, hands.swing, 1e-3);
        game.play("fire on", "wait 1");
        // Top edge 0.2 lowered by 0.12 and shrunk to 72%: -0.06; alpha 230 x about 0.56.
        assertEquals(-0.06, fire.positions.get(2).y, 1e-3);
        assertTrue((fire.colors.get(0) >>> 24) < 150);
        VeltaLio.config.enabled = false;
        game.play("wait 10 ticks");
        assertEquals(0.2, fire.positions.get(2).y, 1e-3);
        assertEquals(0xE6, fire.colors.get(0) >>> 24);
        assertEquals(0, hands.handOffset.distance(rest), 1e-6);
    }
}
