/*
 * Runs after a resource reload. It closes the lens renderer, resets the rig and unbinds vertex
 * array, program and 2D textures, then rebinds the main render target and counts the call in
 * completed.
 */
package dev.veltalio;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.vertex.BufferUploader;

import dev.veltalio.mixin.ShaderCacheAccessor;

import net.minecraft.client.Minecraft;

import org.lwjgl.opengl.GL33C;

/** Resets renderer and GL binding state after a resource reload. */
public final class RendererReload {
    public static int completed;
    public static void finish() {
        LensRenderer.close();
        VeltaLio.RIG.reset();
        BufferUploader.invalidate();
        GL33C.glBindVertexArray(0);
        GL33C.glUseProgram(0);
        ShaderCacheAccessor.bodycam$program(-1);
        ShaderCacheAccessor.bodycam$shader(null);
        GL33C.glActiveTexture(GL33C.GL_TEXTURE0);
        // Units 0 to 11 are unbound both in GL and in GlStateManager's tracked state, so neither
        // is left pointing at a texture the reload freed.
        for (int i = 0; i < 12; ++i) {
            GlStateManager._activeTexture(GL33C.GL_TEXTURE0 + i);
            GL33C.glBindTexture(GL33C.GL_TEXTURE_2D, 0);
            GlStateManager._bindTexture(0);
        }
        GlStateManager._activeTexture(GL33C.GL_TEXTURE0);
        Minecraft.getInstance().getMainRenderTarget().bindWrite(true);
        completed++;
    }
}
