package dev.veltalio.mixin;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Write access to the render target's color and depth textures and their views. */
@Mixin(RenderTarget.class)
public interface RenderTargetAccessor {
  /**
   * The textures and views can only be written; each texture is set together with its view.
   */
  @Accessor("colorTexture") void veltalio$color(GpuTexture texture);
  @Accessor("colorTextureView") void veltalio$colorView(GpuTextureView view);
  @Accessor("depthTexture") void veltalio$depth(GpuTexture texture);
  @Accessor("depthTextureView") void veltalio$depthView(GpuTextureView view);
}
