/*
 * Builds the affine transform that maps the 640 by 440 tablet plane onto the GUI for a given open
 * progress, plus its inverse so pointer positions and movements map back into tablet units. At
 * progress 1 the tablet is unrotated, uniformly scaled and centred.
 */
package dev.veltalio;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2f;
import org.joml.Vector2f;

/** One tablet-plane transform used identically by drawing and pointer input. */
final class TabletView {
    private static final Identifier CASE = Identifier.fromNamespaceAndPath("veltalio", "textures/gui/tablet.png");
    static final int WIDTH = 640, HEIGHT = 440;

    private final Matrix3x2f transform, inverse;

    TabletView(int width, int height, double progress) {
        float hidden = (float) (1 - progress);
        // Fits 640 units across width - 16 and 400 down height - 12; e.g. a 960 by 540 GUI gives
        // min(1.475, 1.32) = 1.32.
        float scale = Math.min((width - 16f) / WIDTH, (height - 12f) / (HEIGHT - 40f));
        // Rise from below the screen while opening.
        transform = new Matrix3x2f().translation(
                width * .5f + hidden * hidden * width * .09f,
                height * .5f + hidden * (height * .78f + 105f * scale));
        transform.rotate(-.19f * hidden * hidden)
                .scale(scale * (1 - .14f * hidden), scale * (1 - .45f * hidden * hidden));
        // Horizontal shear growing with hidden squared; tablet point (320, 200) lands at the
        // translated centre.
        transform.mul(new Matrix3x2f(1, 0, .16f * hidden * hidden, 1, 0, 0))
                .translate(-WIDTH * .5f, -200f);
        inverse = new Matrix3x2f(transform).invert();
    }

    Matrix3x2f transform() { return transform; }

    Vector2f local(double x, double y) {
        return inverse.transformPosition((float) x, (float) y, new Vector2f());
    }

    Vector2f delta(double x, double y) {
        return inverse.transformDirection((float) x, (float) y, new Vector2f());
    }

    void draw(GuiGraphicsExtractor g) {
        g.blit(RenderPipelines.GUI_TEXTURED, CASE, 0, 0, 0, 0, WIDTH, HEIGHT, WIDTH, HEIGHT);
    }
}
