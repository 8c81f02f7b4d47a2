// Stand-in for Minecraft's GuiGraphicsExtractor (not the real game): draws the GUI straight into a java.awt image at window resolution, through the pose.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    private static GuiGraphicsExtractor last;

    private final int guiWidth;
    private final int guiHeight;
    /** Image pixels per GUI unit: the GUI scale, so text and textures keep the window's detail. */
    private final int density;
    private final BufferedImage image;
    private final Graphics2D canvas;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private final List<String> log = new ArrayList<>();
    private String section = "gui";

    /** A new, transparent canvas of GUI size for one frame; it becomes the one last() returns. */
    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        Minecraft minecraft = Minecraft.getInstance();
        density = minecraft == null ? 1 : Math.max(1, Math.round((float) minecraft.getWindow().getWidth() / guiWidth));
        image = new BufferedImage(guiWidth * density, guiHeight * density, BufferedImage.TYPE_INT_ARGB);
        canvas = image.createGraphics();
        canvas.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        canvas.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        canvas.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        last = this;
    }

    /** The canvas of the latest frame, or null before the first. */
    public static GuiGraphicsExtractor last() {
        return last;
    }

    /** The drawn GUI, guiWidth() × guiHeight() scaled by the GUI scale: ARGB, transparent where nothing was drawn. */
    public BufferedImage image() {
        return image;
    }

    /** Names the part of the frame that the following texts belong to, e.g. "hud" or "screen". */
    public void section(String name) {
        section = name;
    }

    /** The log of the named section, in order: texts as "x,y text", textures as "image ID x,y WxH" (GUI units). */
    public List<String> texts(String name) {
        List<String> texts = new ArrayList<>();
        String prefix = name + "|";
        for (String line : log) if (line.startsWith(prefix)) texts.add(line.substring(prefix.length()));
        return texts;
    }

    /** Adds a line to the frame's text log, e.g. where the crosshair went. */
    public void note(String line) {
        log.add(section + "|" + line);
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    /** Layers exist to keep later draws above earlier ones; this canvas already paints in call order. */
    public void nextStratum() {
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        if ((color >>> 24) == 0) return;
        Graphics2D g = prepare();
        g.setColor(new Color(color, true));
        g.fill(rectangle(x0, y0, x1, y1));
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int top, int bottom) {
        Graphics2D g = prepare();
        g.setPaint(new GradientPaint(0, Math.min(y0, y1), new Color(top, true), 0, Math.max(y0, y1), new Color(bottom, true)));
        g.fill(rectangle(x0, y0, x1, y1));
    }

    private static Rectangle2D rectangle(int x0, int y0, int x1, int y1) {
        return new Rectangle2D.Float(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getVisualOrderText(), x, y, color, shadow);
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, String text, int x, int y, int color) {
        text(font, Component.literal(text), x, y, color, true);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        if ((color >>> 24) == 0 || text.runs().isEmpty()) return;
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        note(Math.round(at.x) + "," + Math.round(at.y) + " " + text.getString());
        font.draw(prepare(), text, x, y, color, shadow);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        FormattedCharSequence line = text.getVisualOrderText();
        text(font, line, x - font.width(line) / 2, y, color, true);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        centeredText(font, Component.literal(text), x, y, color);
    }

    /** Draws the texture's part (u, v, width, height) of a texW×texH texture at (x, y), one unit per texel. */
    public void blit(RenderPipeline pipeline, Identifier id, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
        blit(pipeline, id, x, y, u, v, width, height, width, height, textureWidth, textureHeight, -1);
    }

    /** Draws the texture's part (u, v, uWidth, vHeight) stretched over width×height at (x, y), tinted by color. */
    public void blit(RenderPipeline pipeline, Identifier id, int x, int y, float u, float v, int width, int height,
            int uWidth, int vHeight, int textureWidth, int textureHeight, int color) {
        AbstractTexture texture = Minecraft.getInstance().getTextureManager().getTexture(id);
        BufferedImage source = texture == null ? null : texture.image();
        if (source == null || (color >>> 24) == 0) return;
        // UVs are in the declared texture size; the image may hold more (or fewer) pixels.
        double sx = (double) source.getWidth() / textureWidth, sy = (double) source.getHeight() / textureHeight;
        int u0 = (int) Math.round(u * sx), v0 = (int) Math.round(v * sy);
        int u1 = (int) Math.round((u + uWidth) * sx), v1 = (int) Math.round((v + vHeight) * sy);
        Vector2f a = pose.transformPosition(x, y, new Vector2f());
        Vector2f b = pose.transformPosition(x + width, y + height, new Vector2f());
        note("image " + id + " " + Math.round(a.x) + "," + Math.round(a.y) + " "
                + Math.round(b.x - a.x) + "x" + Math.round(b.y - a.y));
        Graphics2D g = prepare();
        if ((color & 0xFFFFFF) != 0xFFFFFF) {
            float[] scale = {(color >> 16 & 255) / 255f, (color >> 8 & 255) / 255f, (color & 255) / 255f, 1};
            source = new RescaleOp(scale, new float[4], null).filter(source.getSubimage(u0, v0, u1 - u0, v1 - v0), null);
            u1 -= u0;
            v1 -= v0;
            u0 = v0 = 0;
        }
        if ((color >>> 24) != 255) g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (color >>> 24) / 255f));
        g.drawImage(source, x, y, x + width, y + height, u0, v0, u1, v1, null);
        g.setComposite(AlphaComposite.SrcOver);
    }

    /** Limits drawing to the rectangle, given in the current pose, until disableScissor; nested ones intersect. */
    public void enableScissor(int x0, int y0, int x1, int y1) {
        Vector2f a = pose.transformPosition(x0, y0, new Vector2f()), b = pose.transformPosition(x1, y1, new Vector2f());
        Rectangle area = new Rectangle(Math.round(Math.min(a.x, b.x) * density), Math.round(Math.min(a.y, b.y) * density),
                Math.round(Math.abs(b.x - a.x) * density), Math.round(Math.abs(b.y - a.y) * density));
        scissors.push(scissors.isEmpty() ? area : area.intersection(scissors.peek()));
    }

    public void disableScissor() {
        scissors.pop();
    }

    /** The canvas set to the current scissor and pose. */
    private Graphics2D prepare() {
        canvas.setTransform(new AffineTransform());
        canvas.setClip(scissors.isEmpty() ? null : scissors.peek());
        canvas.setTransform(AffineTransform.getScaleInstance(density, density));
        canvas.transform(poseTransform());
        return canvas;
    }

    /** Where the current pose puts the rectangle on the GUI: the bounds of its transformed corners, in GUI units. */
    public Rectangle onGui(int x, int y, int width, int height) {
        return poseTransform().createTransformedShape(new Rectangle(x, y, width, height)).getBounds();
    }

    private AffineTransform poseTransform() {
        return new AffineTransform(pose.m00(), pose.m01(), pose.m10(), pose.m11(), pose.m20(), pose.m21());
    }
}
