/*
 * Draws one layer of a noise atlas over the screen at the given alpha. It flushes before and
 * after, so only this blit sees the changed blend and color state. It then restores the saved
 * blend functions, blend enable and shader color.
 */
package dev.veltalio;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.opengl.GL14;

/** Screen overlay for baked animated noise atlases. */
public final class SignalGui {
    private SignalGui() {}
    public static void noise(GuiGraphics g, ResourceLocation texture, int w, int h,
                             int tall, double alpha) {
        g.flush();
        boolean wasBlend = GL14.glIsEnabled(GL14.GL_BLEND);
        int src = GL14.glGetInteger(GL14.GL_BLEND_SRC_RGB), dst = GL14.glGetInteger(GL14.GL_BLEND_DST_RGB);
        int srcA = GL14.glGetInteger(GL14.GL_BLEND_SRC_ALPHA), dstA = GL14.glGetInteger(GL14.GL_BLEND_DST_ALPHA);
        float[] tint = RenderSystem.getShaderColor().clone(); // saved before any restore
        try {
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShaderColor(1f, 1f, 1f, (float) alpha);
            // Sample one exact 1024x512 layer of the 1024x2048 atlas by UV.
            g.blit(texture, 0, 0, w, h, 0f, tall * 512f, 1024, 512, 1024, 2048);
            g.flush();
        } finally {
            // Being in finally, the restore also runs when the blit throws.
            RenderSystem.blendFuncSeparate(src, dst, srcA, dstA);
            if (!wasBlend) RenderSystem.disableBlend();
            RenderSystem.setShaderColor(tint[0], tint[1], tint[2], tint[3]);
        }
    }
}
