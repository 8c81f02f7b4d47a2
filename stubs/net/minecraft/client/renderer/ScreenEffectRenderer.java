// Stand-in for Minecraft's ScreenEffectRenderer (not the real game): builds the first-person fire overlay as two recorded sprite quads.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Records the two fire quads into a public vertex list. Minecraft's renderFire is handed a pose
 * stack and buffers to draw into, while this one takes no arguments.
 */
public class ScreenEffectRenderer {
    /** The vertices of the last frame's overlay, in screen space, with their ARGB colours. */
    public static final class RecordedVertices implements VertexConsumer {
        public final List<Vector3f> positions = new ArrayList<>();
        public final List<Integer> colors = new ArrayList<>();

        @Override
        public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
            positions.add(pose.transformPosition(x, y, z, new Vector3f()));
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            // The UV is dropped here, where a real vertex consumer stores it with the vertex.
            return this;
        }

        @Override
        public VertexConsumer setColor(int argb) {
            colors.add(argb);
            return this;
        }
    }

    private static final TextureAtlasSprite FIRE = new TextureAtlasSprite(Identifier.withDefaultNamespace("block/fire_1"));
    public final RecordedVertices fire = new RecordedVertices();

    /** Draws the fire overlay when the player burns (called by GameRenderer.renderLevel). */
    public void renderFire() {
        fire.positions.clear();
        fire.colors.clear();
        for (int side = 0; side < 2; side++) {
            Matrix4f pose = new Matrix4f().translate(-(side * 2 - 1) * 0.24F, -0.3F, 0.0F).rotateY((side * 2 - 1) * 0.17F);
            buildFireQuad(FIRE, fire, pose);
        }
    }

    private static void buildFireQuad(TextureAtlasSprite sprite, VertexConsumer vertices, Matrix4f pose) {
        buildSpriteQuad(vertices, pose, sprite, -0.5F, -0.5F, 0.5F, 0.5F, -0.5F, 0xE6FFFFFF);
    }

    private static void buildSpriteQuad(VertexConsumer vertices, Matrix4f pose, TextureAtlasSprite sprite,
                                        float x0, float y0, float x1, float y1, float z, int argb) {
        // The sprite goes unused and the UVs are fixed at 0 to 1, whereas Minecraft takes them
        // from the sprite's place in the atlas.
        vertices.addVertex(pose, x0, y0, z).setUv(0, 1).setColor(argb);
        vertices.addVertex(pose, x1, y0, z).setUv(1, 1).setColor(argb);
        vertices.addVertex(pose, x1, y1, z).setUv(1, 0).setColor(argb);
        vertices.addVertex(pose, x0, y1, z).setUv(0, 0).setColor(argb);
    }
}
