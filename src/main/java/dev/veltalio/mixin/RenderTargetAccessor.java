package dev.veltalio.mixin;

import com.mojang.blaze3d.pipeline.RenderTarget;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Write access to the render target's color texture id and read/write access to its
 * depth buffer id. */
@Mixin(RenderTarget.class)
public interface RenderTargetAccessor {
  /**
   * The color id can only be written; the depth id can be both read and written.
   */
  @Accessor("colorTextureId") void bodycam$color(int id);
  @Accessor("depthBufferId") int bodycam$depth();
  @Accessor("depthBufferId") void bodycam$depth(int id);
}
