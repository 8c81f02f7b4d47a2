package dev.veltalio.mixin;

import net.minecraft.client.renderer.ShaderInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Setters for ShaderInstance's static cache of the last bound program id and the last
 * applied shader. */
@Mixin(ShaderInstance.class)
public interface ShaderCacheAccessor {
  /**
   * Mixin replaces these bodies, so the AssertionError is thrown only if the accessor was never
   * applied.
   */
  @Accessor("lastProgramId") static void bodycam$program(int id) {
    throw new AssertionError();
  }
  @Accessor("lastAppliedShader") static void bodycam$shader(ShaderInstance shader) {
    throw new AssertionError();
  }
}
