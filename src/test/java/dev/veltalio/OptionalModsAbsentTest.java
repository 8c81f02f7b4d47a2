/*
 * Checks that with Iris and the scope mod absent, their three mixins are never applied and the
 * hand hook stays unready. No shader pack is reported, and the lens can still render in
 * first-person view with post processing on.
 */
package dev.veltalio;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.veltalio.mixin.OptionalMixins;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.transformer.ClassInfo;

class OptionalModsAbsentTest {
    @Test
    void withoutIrisAndTheScopeModTheirMixinsAreSkippedAndTheLensStaysAllowed() {
        var game = TestGame.start("fieldtape");
        VeltaLio.settings().postProcessing = true;
        game.play("view first");
        for (String mixin : List.of("IrisGameRendererMixin", "IrisItemInHandMixin", "ExternalSightMixin"))
            assertTrue(ClassInfo.forName("dev.veltalio.mixin." + mixin).getAppliedMixins().isEmpty(), mixin);
        assertFalse(OptionalMixins.handHookReady);
        assertFalse(ShaderCompatibility.shaderPackActive());
        assertTrue(LensRenderer.canRender());
    }
}
