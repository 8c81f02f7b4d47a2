/*
 * Draws a camcorder-style stamp with a UTC date, a REC marker and an elapsed timer in a top corner
 * of the window. The text is drawn with Java2D on a background thread into an ARGB array, then
 * copied into a DynamicTexture on the drawing thread once that future completes. At most one
 * raster is in flight, and a new one starts whenever the whole second, the elapsed seconds, the
 * size or the style differs from what was last uploaded. The font loads asynchronously once and
 * nothing is drawn until it is ready; an exception while drawing sets a flag that stops all later
 * drawing. close releases the texture.
 */
package dev.veltalio;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

public final class RecorderOverlay {
    private static final Identifier ID =
            Identifier.fromNamespaceAndPath("veltalio", "dynamic/recorder");
    private static final DateTimeFormatter DATE = DateTimeFormatter
            .ofPattern("uuuu-MM-dd HH:mm:ss 'UTC'", Locale.ROOT)
            .withZone(ZoneOffset.UTC);
    private static DynamicTexture texture;
    /**
     * Volatile because the loader thread writes it while the draw and raster threads read it.
     */
    private static volatile Font face;
    private static boolean prepared;
    /**
     * These describe the raster currently in the texture; -1 forces the first comparison to
     * differ.
     */
    private static long lastWall = -1;
    private static long lastElapsed = -1;
    private static int lastSize;
    private static int lastStyle = -1;
    private static int width;
    private static int height;
    /**
     * Holds the single rasterization in flight, or null when none is running.
     */
    private static CompletableFuture<Raster> pending;
    private static volatile boolean failed;

    /**
     * Counts texture uploads.
     */
    public static int rasterizations;

    private RecorderOverlay() {}

    private record Raster(long wall, long elapsed, int size, int style, int w, int h, int[] argb) {
    }

    public static void prepare() {
        if (prepared) return;
        prepared = true;
        CompletableFuture.runAsync(() -> {
            try (InputStream input = RecorderOverlay.class
                    .getResourceAsStream("/assets/veltalio/font/jetbrains_mono_regular.ttf")) {
                if (input == null) throw new IOException("Bundled recorder font missing");
                Font loaded = Font.createFont(Font.TRUETYPE_FONT, input);
                // Warm up font metrics off the render thread.
                BufferedImage scratch = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
                Graphics2D warm = scratch.createGraphics();
                try {
                    warm.setFont(loaded.deriveFont(17f));
                    warm.getFontMetrics().stringWidth("REC 00:00:00");
                } finally {
                    warm.dispose();
                }
                face = loaded;
            } catch (Exception error) {
                // Any failure, including a missing resource, falls back to a system sans-serif
                // face.
                face = new Font("SansSerif", Font.PLAIN, 17);
                VeltaLio.LOG.warn("Using system recorder font", error);
            }
        });
    }

    public static void draw(GuiGraphicsExtractor g) {
        Minecraft mc = Minecraft.getInstance();
        prepare();
        if (failed || face == null) return;
        // Whole seconds, so the clock can trigger at most one new raster per second.
        long wall = System.currentTimeMillis() / 1000;
        long elapsed = (long) VeltaLio.RIG.seconds;
        // The size scales with the window height: 1080 pixels gives 17 and 720 gives 11, kept
        // within 10..40.
        int size = Math.clamp(Math.round(mc.getWindow().getHeight() * 17f / 1080), 10, 40);
        LensConfig.ProfileSettings settings = VeltaLio.settings();
        // Bits 1, 2 and 4 select the date, timer and REC marker; bit 8 switches the stamp to the
        // left side.
        int style = (settings.overlayDate ? 1 : 0)
                | (settings.overlayTimer ? 2 : 0)
                | (settings.overlayRec ? 4 : 0)
                | (settings.overlayLeft ? 8 : 0);
        // Left alignment alone has nothing to show, so only the three content bits count.
        if ((style & 7) == 0) return;
        try {
            if (pending != null && pending.isDone()) {
                Raster raster = pending.join();
                pending = null;
                // A raster made for an older size or style is discarded; one that only carries an
                // older time is still uploaded.
                if (raster.size == size && raster.style == style) {
                    upload(raster);
                    lastWall = raster.wall;
                    lastElapsed = raster.elapsed;
                    lastSize = raster.size;
                    lastStyle = raster.style;
                }
            }
            // While a raster is running, further changes wait until it completes, and they are
            // compared against the last uploaded raster.
            if (pending == null && (texture == null || wall != lastWall
                    || elapsed != lastElapsed || size != lastSize || style != lastStyle)) {
                pending = CompletableFuture.supplyAsync(
                        () -> rasterize(wall, elapsed, size, style));
            }
            // Nothing is drawn until the texture matches the current size and style, so an old
            // layout is never shown; an old time can be.
            if (texture == null || lastStyle != style || lastSize != size) return;
            // Scaling GUI units down to window pixels makes the texture blit one texel per pixel.
            float sx = (float) g.guiWidth() / mc.getWindow().getWidth();
            float sy = (float) g.guiHeight() / mc.getWindow().getHeight();
            // The margin grows with the text but never drops below 12 pixels; size 17 gives 34.
            int margin = Math.max(12, size * 2);
            g.pose().pushMatrix();
            try {
                g.pose().scale(sx, sy);
                g.blit(RenderPipelines.GUI_TEXTURED, ID,
                        settings.overlayLeft ? margin
                                : mc.getWindow().getWidth() - width - margin,
                        margin, 0, 0, width, height, width, height);
            } finally {
                g.pose().popMatrix();
            }
        } catch (Exception error) {
            failed = true;
            VeltaLio.LOG.warn("Recorder text unavailable", error);
        }
    }

    private static Raster rasterize(long wall, long elapsed, int size, int style) {
        Font font = face.deriveFont((float) size);
        String date = (style & 1) != 0 ? DATE.format(Instant.ofEpochSecond(wall)) : "";
        String rec = ((style & 4) != 0 ? "REC" : "")
                + ((style & 2) != 0
                ? String.format(Locale.ROOT, "  %02d:%02d:%02d",
                elapsed / 3600, elapsed / 60 % 60, elapsed % 60) : "");
        // Fixed bitmap size from the font size alone: size 17 gives 340 × 59.
        int w = size * 20;
        int h = size * 3 + 8;
        BufferedImage bitmap = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D ink = bitmap.createGraphics();
        try {
            ink.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            ink.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            ink.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                    RenderingHints.VALUE_FRACTIONALMETRICS_ON);
            ink.setFont(font);
            FontMetrics metrics = ink.getFontMetrics();
            String[] lines = date.isEmpty() ? new String[]{rec}
                    : rec.isEmpty() ? new String[]{date}
                    : new String[]{date, rec};
            int lineHeight = size + 6;
            int baseline = size + 2;
            for (int i = 0; i < lines.length; i++) {
                // Left-aligned text starts size + 4 in, leaving room for the dot; right-aligned
                // text ends 4 pixels from the edge.
                int x = (style & 8) != 0 ? size + 4 : w - 4
                        - metrics.stringWidth(lines[i]);
                int y = baseline + i * lineHeight;
                // A translucent dark copy one pixel lower acts as a drop shadow under the light
                // text.
                ink.setColor(new Color(0, 0, 0, 100));
                ink.drawString(lines[i], x, y + 1);
                ink.setColor(new Color(240, 243, 238, 238));
                ink.drawString(lines[i], x, y);
                // The dot blinks by being drawn only on even elapsed seconds, placed left of the
                // text: at size 17 on the left, x is 21, the dot is 6 wide and starts at 7.
                if (lines[i].startsWith("REC") && (style & 4) != 0 && elapsed % 2 == 0) {
                    int dot = Math.max(6, Math.round(size * 0.37f));
                    ink.setColor(new Color(230, 61, 52, 240));
                    ink.fillOval(x - dot - size / 2, y - size / 2 - dot / 2,
                            dot, dot);
                }
            }
        } finally {
            ink.dispose();
        }
        // getRGB returns packed ARGB in row-major order, indexed as y × w + x below.
        return new Raster(wall, elapsed, size, style, w, h,
                bitmap.getRGB(0, 0, w, h, null, 0, w));
    }

    private static void upload(Raster raster) {
        int w = raster.w;
        int h = raster.h;
        int[] argb = raster.argb;
        // The texture is rebuilt only when the dimensions change, which follows from a size
        // change.
        if (texture == null || width != w || height != h) {
            close();
            width = w;
            height = h;
            texture = new DynamicTexture("BodyCam recorder", w, h, true);
            Minecraft.getInstance().getTextureManager().register(ID, texture);
        }
        NativeImage pixels = texture.getPixels();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels.setPixel(x, y, argb[y * w + x]);
            }
        }
        // Sends the filled pixels to the registered texture.
        texture.upload();
        rasterizations++;
    }

    /**
     * Also used before rebuilding the texture, so the old one is released before the same id is
     * registered again.
     */
    public static void close() {
        if (texture != null) {
            Minecraft.getInstance().getTextureManager().release(ID);
            texture = null;
        }
    }
}
