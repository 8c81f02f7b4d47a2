// Stand-in for Minecraft's LevelRenderer (not the real game): fills the main target with the level's sky and ground colour, scaled by its light; keeps the entity-outline target.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.resource.GraphicsResourceAllocator;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.TextureFormat;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;

import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector4f;

public class LevelRenderer implements AutoCloseable {
    private final Minecraft minecraft;
    private RenderTarget entityOutlineTarget;
    /** Counts for tests: level renders, and outline composites. */
    public int renders, outlineComposites;
    /** The size of the colour texture the last render filled. */
    public int lastWidth, lastHeight;

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public RenderTarget entityOutlineTarget() {
        return entityOutlineTarget;
    }

    public void resize(int width, int height) {
        if (entityOutlineTarget == null) entityOutlineTarget = new TextureTarget("Entity Outline", width, height, true, TextureFormat.RGBA8);
        else entityOutlineTarget.resize(width, height);
    }

    /** Draws the level into the main target's current colour texture: sky above the horizon, ground below. */
    public void render(GraphicsResourceAllocator allocator, DeltaTracker delta, boolean renderOutline, CameraRenderState camera,
                       Matrix4fc view, GpuBufferSlice fog, Vector4f fogColor, boolean renderSky) {
        GpuTexture color = minecraft.getMainRenderTarget().getColorTexture();
        float light = minecraft.level.getMaxLocalRawBrightness(BlockPos.containing(camera.pos)) / 15.0F;
        float rain = minecraft.level.getRainLevel(delta.getGameTimeDeltaPartialTick(true));
        Vector3f sky = new Vector3f(0.47F, 0.65F, 1.0F).lerp(new Vector3f(0.45F, 0.47F, 0.5F), rain).mul(light);
        Vector3f ground = new Vector3f(0.36F, 0.5F, 0.24F).mul(light);
        // Looking down (the world up leaning toward the view's +z) lifts the horizon.
        float horizon = Math.clamp(0.5F - view.m12() * 0.5F, 0.0F, 1.0F);
        int width = color.getWidth(), height = color.getHeight(), split = (int) (horizon * height);
        for (int y = 0; y < height; y++) {
            Vector3f c = renderSky && y < split ? sky : ground;
            java.util.Arrays.fill(color.pixels, y * width, (y + 1) * width,
                    0xFF000000 | (int) (c.x * 255) << 16 | (int) (c.y * 255) << 8 | (int) (c.z * 255));
        }
        fogColor.set(sky.x, sky.y, sky.z, 1.0F);
        lastWidth = width;
        lastHeight = height;
        renders++;
    }

    /** Composites the entity outlines over the main target (none are drawn here; the call is counted). */
    public void doEntityOutline() {
        outlineComposites++;
    }

    @Override
    public void close() {
        if (entityOutlineTarget != null) entityOutlineTarget.destroyBuffers();
        entityOutlineTarget = null;
    }
}
