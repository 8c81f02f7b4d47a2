package dev.veltalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The rules of the public helpers that the supersampling and the wet lens rest on. */
class HelperRulesTest {
    @Test
    void renderResolutionCapsTheTallerSideNeverShrinksAndRejectsAnEmptyFramebuffer() {
        // LensRulesTest takes the wide cap, the top clamp and a non-finite scale.
        assertEquals(new RenderResolution(1152, 2048), RenderResolution.plan(1080, 1920, 2, 2048));
        assertEquals(new RenderResolution(100, 50), RenderResolution.plan(100, 50, .5, 4096));
        assertThrows(IllegalArgumentException.class, () -> RenderResolution.plan(0, 50, 2, 4096));
    }

    @Test
    void dropsHoldUntilFreedNeverReverseAndKeepTheSpeedCap() {
        // A still drop on a gripping lens holds against a weak push; shaking frees it.
        assertEquals(0, DropPhysics.velocity(0, .01, .2, 1, 0, .05));
        assertTrue(DropPhysics.velocity(0, .01, .2, 1, 1, .05) > 0);
        // Friction stops a slow drop but never turns it back, even over a long step.
        assertEquals(0, DropPhysics.velocity(.001, .01, 0, 1, 0, 1));
        assertEquals(.7, DropPhysics.velocity(0, .05, 100, 0, 0, 10), 1e-12);
        // Rain lands fully on a lens facing up and not at all on one facing down.
        assertEquals(1, DropPhysics.rainExposure(-90), 1e-12);
        assertEquals(0, DropPhysics.rainExposure(90));
    }
}
