/*
 * Draws the tablet's antialiased interface with Java2D into off-screen bitmaps, copies them into
 * linearly filtered GPU textures and blits them in tablet units. draw keeps two Surfaces. art
 * holds panels, labels and rules and is rebuilt only when the language, page or pixel size
 * changes. state holds sliders, switches, hover and focus marks and is rebuilt only when a
 * fingerprint of the controls changes, and each art rebuild also resets that fingerprint. A
 * separate cursor surface is rasterised on first use, and close releases every texture and clears
 * both cache keys.
 */
package dev.veltalio;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextAttribute;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.locale.Language;
import net.minecraft.resources.Identifier;

/** Retained antialiased bitmap plus a composited overlay for state-dependent pixels. */
final class TabletDisplay implements AutoCloseable {
    private static final Color TEXT = new Color(220, 227, 231), MUTED = new Color(137, 152, 160);
    private static final Color BRIGHT = new Color(242, 245, 246), ACCENT = new Color(211, 197, 161);
    private static final Color RULE = new Color(184, 205, 212, 27);
    /**
     * Both typefaces load during class initialization, so a missing or unreadable font file makes
     * the first use of this class fail rather than fall back to another font.
     */
    private static final Font REGULAR = load("inter_regular.ttf"), SEMIBOLD = load("inter_semibold.ttf");
    /**
     * Counters for static and dynamic bitmap rebuilds and for labels that had to be truncated;
     * this class only increments them.
     */
    static int staticBuilds, dynamicBuilds, layoutOverflows;

    /**
     * art and state are always created and replaced together at the same pixel size; cursor keeps
     * its own fixed 48 by 64 bitmap.
     */
    private Surface art, state, cursor;
    private String lastKey = "";
    private Language renderedLanguage;
    /**
     * Long.MIN_VALUE marks the state bitmap as stale, so the next fingerprint comparison redraws
     * it.
     */
    private long lastState = Long.MIN_VALUE;
    private int pixelWidth, pixelHeight;

    /**
     * A missing resource is turned into an IOException so that it and any font parse failure end
     * up in the same IllegalStateException.
     */
    private static Font load(String file) {
        try (InputStream input = TabletDisplay.class.getResourceAsStream("/assets/veltalio/font/" + file)) {
            if (input == null) throw new IOException(file);
            return Font.createFont(Font.TRUETYPE_FONT, input);
        } catch (Exception error) {
            throw new IllegalStateException("Tablet typeface unavailable: " + file, error);
        }
    }

    /**
     * Each frame refreshes whichever bitmaps are out of date, then blits art beneath state in the
     * current pose.
     */
    void draw(GuiGraphicsExtractor g, int page, List<TabletControls.Painted> controls, int guiWidth, int guiHeight) {
        var mc = Minecraft.getInstance();
        // Pixel density derived from the tablet view's own transform at full open.
        double density = (double) (new TabletView(guiWidth, guiHeight, 1).transform().m00()
                * mc.getWindow().getWidth()) / guiWidth;
        // Bitmap width is the tablet width in physical pixels, kept between 640 and 2560, and
        // height follows the 640:440 aspect; e.g. a fit scale of 1.5 on a 1920-pixel window with a
        // 960-unit GUI gives density 3, so w = 1920 and h = ceil(1920 * 440 / 640) = 1320.
        int w = Math.clamp((int) Math.ceil(TabletView.WIDTH * density), TabletView.WIDTH, 2_560),
                h = (int) Math.ceil(w * (double) TabletView.HEIGHT / TabletView.WIDTH);
        // The key covers what the static artwork depends on; the Language instance is also
        // compared by identity, so a new Language object with the same code still triggers a
        // rebuild.
        String key = mc.options.languageCode + ':' + page + ':' + w + ':' + h;
        var language = Language.getInstance();
        if (!key.equals(lastKey) || renderedLanguage != language) {
            // Textures are reallocated only when the size changes, and a language or page change
            // just repaints the existing art bitmap. close() here also drops the cursor, which
            // drawCursor then rebuilds.
            if (w != pixelWidth || h != pixelHeight || art == null) {
                close();
                pixelWidth = w;
                pixelHeight = h;
                art = new Surface("tablet-art", w, h);
                state = new Surface("tablet-state", w, h);
            }
            var ink = art.begin();
            try {
                staticArtwork(ink, controls);
            } finally {
                ink.dispose();
            }
            art.uploadBitmap();
            staticBuilds++;
            lastKey = key;
            renderedLanguage = language;
            // New artwork forces the state overlay to be redrawn too, which matters after
            // reallocation because a fresh state bitmap is still empty.
            lastState = Long.MIN_VALUE;
        }

        // Order-sensitive 31-based hash over each control's setting bits, the QUALITY readout and
        // its hover and focus flags; an unchanged hash skips the redraw and upload for this frame.
        long fingerprint = 1;
        for (var c : controls) {
            fingerprint = 31 * fingerprint + Double.doubleToLongBits(c.setting());
            if (c.role() == TabletControls.Role.QUALITY) fingerprint = 31 * fingerprint + c.readout().hashCode();
            // Hover-or-focus adds 1 and focus adds 2, so a focused widget contributes 3 and a
            // merely hovered one 1.
            fingerprint = 31 * fingerprint + (c.widget().isHoveredOrFocused() ? 1 : 0) + (c.widget().isFocused() ? 2 : 0);
        }
        if (fingerprint != lastState) {
            var ink = state.begin();
            try {
                for (var c : controls) dynamicControl(ink, c);
            } finally {
                ink.dispose();
            }
            state.uploadBitmap();
            dynamicBuilds++;
            lastState = fingerprint;
        }
        art.draw(g);
        state.draw(g);
    }

    /**
     * Shared setup for every bitmap: antialiased shapes and text with fractional metrics, so
     * measured string widths are not rounded to whole pixels. The .65-unit stroke is the default
     * that the RESET icon restores after changing it.
     */
    private static Graphics2D configure(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g.setStroke(new BasicStroke(.65f));
        return g;
    }

    /**
     * Sizes are in tablet units; the scale set in begin turns them into pixels.
     */
    private static void face(Graphics2D g, float size, boolean medium) {
        g.setFont((medium ? SEMIBOLD : REGULAR).deriveFont(size));
    }

    private static void line(Graphics2D g, double x, double y, double x2, double y2, Color color) {
        g.setColor(color);
        g.draw(new Line2D.Double(x, y, x2, y2));
    }

    private static void word(Graphics2D g, String text, double x, double baseline, Color color) {
        g.setColor(color);
        g.drawString(text, (float) x, (float) baseline);
    }

    /**
     * Text wider than available, with .1 of slack, is counted, logged and trimmed until the prefix
     * plus an ellipsis fits; e.g. with 50 units and every character, ellipsis included, 8 wide,
     * "Brightness" (80) becomes "Brigh…" because six characters plus the ellipsis would take 56.
     */
    private static void bounded(Graphics2D g, String text, double x, double baseline, double available, Color color) {
        if (g.getFont().getStringBounds(text, g.getFontRenderContext()).getWidth() > available + .1) {
            layoutOverflows++;
            VeltaLio.LOG.warn("Custom tablet translation exceeds its reserved width: {}", text);
            int end = text.length();
            // Stepping back by code points keeps surrogate pairs whole; if not even the ellipsis
            // alone fits, end reaches 0 and only "…" is drawn.
            while (end > 0 && g.getFont().getStringBounds(text.substring(0, end) + '…', g.getFontRenderContext())
                    .getWidth() > available)
                end = text.offsetByCodePoints(end, -1);
            text = text.substring(0, end) + '…';
        }
        word(g, text, x, baseline, color);
    }

    /**
     * Centres text horizontally by its measured width and vertically by placing the font's line
     * height in the middle of h, then moving down by the ascent to reach the baseline.
     */
    private static void centered(Graphics2D g, String text, double x, double y, double w, double h, Color color) {
        FontMetrics metrics = g.getFontMetrics();
        double width = g.getFont().getStringBounds(text, g.getFontRenderContext()).getWidth();
        word(g, text, x + (w - width) / 2, y + (h - metrics.getHeight()) / 2 + metrics.getAscent(), color);
    }

    private static void staticArtwork(Graphics2D g, List<TabletControls.Painted> controls) {
        // Dark translucent gradient panel at 96, 68, 448 by 264 tablet units, with the title and
        // divider drawn above the controls.
        g.setPaint(new GradientPaint(96, 68, new Color(17, 23, 28, 246), 544, 332, new Color(10, 16, 21, 246)));
        g.fill(new RoundRectangle2D.Double(96, 68, 448, 264, 6, 6));
        face(g, 16, true);
        bounded(g, I18n.get("veltalio.control.title"), 110, 96, 216, BRIGHT);
        line(g, 110, 106, 530, 106, RULE);

        for (var c : controls) staticControl(g, c);
        // Footer label uses 10% letter tracking and is drawn twice, a translucent black copy half
        // a unit below the light one, giving an engraved look.
        g.setFont(SEMIBOLD.deriveFont(6.5f).deriveFont(Map.of(
                TextAttribute.TRACKING, .10f)));
        centered(g, "BODYCAM CONTROL UNIT", 220, 345, 200, 12, new Color(0, 0, 0, 150));
        centered(g, "BODYCAM CONTROL UNIT", 220, 344.5, 200, 12, new Color(168, 172, 167, 235));
    }

    /**
     * Paints the parts of a control that do not depend on its value or pointer state. Widget
     * bounds are used directly as tablet units because begin has already scaled the surface.
     * Labels come from I18n here, which is why a language change rebuilds this layer.
     */
    private static void staticControl(Graphics2D g, TabletControls.Painted c) {
        AbstractWidget w = c.widget();
        double x = w.getX(), y = w.getY(), width = w.getWidth(), height = w.getHeight();
        String label = I18n.get(c.key());
        switch (c.role()) {
            case MENU -> {
                g.setColor(new Color(37, 48, 55, 210));
                g.fill(new RoundRectangle2D.Double(x, y, width, height, 5, 5));
                face(g, 10.7f, true);
                centered(g, SettingsUi.menuLabel(false).getString(), x, y, width, height, TEXT);
            }
            case NAV -> {
                // A positive setting gets a filled background, accent underline and bright label;
                // other entries stay muted, and dynamicControl adds a hover underline only to
                // those.
                if (c.setting() > 0) {
                    g.setColor(new Color(37, 48, 55, 210));
                    g.fill(new RoundRectangle2D.Double(x, y, width, height, 5, 5));
                    line(g, x + 18, y + height - .8, x + width - 18, y + height - .8, ACCENT);
                }
                face(g, 11.2f, true);
                centered(g, label, x, y, width, height, c.setting() > 0 ? BRIGHT : MUTED);
            }
            case RESET -> {
                face(g, 9.3f, false);
                double labelWidth = g.getFont().getStringBounds(label, g.getFontRenderContext()).getWidth();
                // The icon and a 5-unit gap take 15 units, centred together with the label as one
                // group.
                double left = x + (width - labelWidth - 15) / 2;
                g.setColor(MUTED);
                // Circular arrow of radius 4.7 made of 64 straight segments from 10 to 315
                // degrees; with y pointing down, increasing angle runs clockwise on screen.
                double cx = left + 5, cy = y + 13, r = 4.7;
                Path2D.Double arc = new Path2D.Double();
                for (int i = 0; i <= 64; i++) {
                    double angle = Math.toRadians(10 + 305 * i / 64.0);
                    double px = cx + r * Math.cos(angle), py = cy + r * Math.sin(angle);
                    if (i == 0) arc.moveTo(px, py);
                    else arc.lineTo(px, py);
                }
                g.setStroke(new BasicStroke(.85f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                g.draw(arc);
                // Arrowhead at the arc's 315-degree end: (tx, ty) is the circle's tangent there,
                // and the two barbs sit 2.6 units back along it and 1.8 units to each side.
                double a = Math.toRadians(315), ex = cx + r * Math.cos(a), ey = cy + r * Math.sin(a);
                double tx = -Math.sin(a), ty = Math.cos(a);
                var arrow = new Path2D.Double();
                arrow.moveTo(ex - tx * 2.6 - ty * 1.8, ey - ty * 2.6 + tx * 1.8);
                arrow.lineTo(ex, ey);
                arrow.lineTo(ex - tx * 2.6 + ty * 1.8, ey - ty * 2.6 - tx * 1.8);
                g.draw(arrow);
                // Restores the default stroke from configure so later shapes in this bitmap are
                // not drawn at .85.
                g.setStroke(new BasicStroke(.65f));
                word(g, label, left + 15, y + 17, MUTED);
            }
            case SLIDER -> {
                face(g, 11, false);
                // Leaves 53 units on the right for the value readout that dynamicControl fits into
                // at most 51 units.
                bounded(g, label, x + 2, y + 12, width - 53, TEXT);
                g.setColor(new Color(54, 66, 75));
                // Empty track at y + 29, 2.2 units high; the filled part and thumb are overlaid on
                // the state layer.
                g.fill(new RoundRectangle2D.Double(x + 4, y + 29, width - 8, 2.2, 2.2, 2.2));
            }
            case QUALITY -> {
                face(g, 11, false);
                bounded(g, label, x + 2, y + 12, width - 53, TEXT);
                face(g, 8.7f, false);
                bounded(g, I18n.get("veltalio.hint.quality"), x + 2, y + 29, width - 60, MUTED);
                line(g, x, y + height - 1, x + width, y + height - 1, RULE);
            }
            case TOGGLE -> {
                // The master "veltalio.enabled" toggle is a header: smaller type, no hint and no
                // rule.
                boolean header = c.key().equals("veltalio.enabled");
                face(g, header ? 10.2f : 11, false);
                bounded(g, label, x + 2, y + (header ? 17 : 13), width - 41, TEXT);
                if (!header) {
                    // Hint key takes the last segment of the setting key, e.g. "a.b.c" looks up
                    // "veltalio.hint.c".
                    String hintKey = "veltalio.hint." + c.key().substring(c.key().lastIndexOf('.') + 1);
                    String hint = I18n.get(hintKey);
                    // I18n.get returns the key itself when no translation exists, so toggles
                    // without a hint show only their label and rule.
                    if (!hint.equals(hintKey)) {
                        face(g, 8.7f, false);
                        bounded(g, hint, x + 2, y + 28, width - 40, MUTED);
                    }
                    line(g, x, y + height - 1, x + width, y + height - 1, RULE);
                }
            }
        }
    }

    /**
     * Paints the value- and pointer-dependent parts of a control onto the cleared state layer,
     * then a focus ring 2 units outside any focused widget whatever its role.
     */
    private static void dynamicControl(Graphics2D g, TabletControls.Painted c) {
        AbstractWidget w = c.widget();
        double x = w.getX(), y = w.getY(), width = w.getWidth(), height = w.getHeight();
        boolean hover = w.isHoveredOrFocused();
        switch (c.role()) {
        case MENU -> { if (hover) line(g, x + 18, y + height - 2, x + width - 18, y + height - 2, ACCENT); }
        case NAV -> { if (hover && c.setting() == 0) line(g, x + 24, y + height - 1, x + width - 24, y + height - 1, new Color(135, 153, 161)); }
        case RESET -> { if (hover) line(g, x + 10, y + height - 3, x + width - 10, y + height - 3, MUTED); }
        case SLIDER -> {
            face(g, 10.7f, true);
            String value = c.readout();
            double tw = g.getFont().getStringBounds(value, g.getFontRenderContext()).getWidth();
            // Readout is right-aligned one unit from the edge; text wider than 51 units starts at
            // the 51-unit box and is truncated by bounded.
            bounded(g, value, x + width - Math.min(tw, 51) - 1, y + 12, 51, BRIGHT);
            // Thumb centre moves linearly across the track's inner width: setting 0 puts it at x +
            // 4, setting 1 at x + width - 4, and .5 on a 208-wide slider at x + 104.
            double thumb = x + 4 + c.setting() * (width - 8);
            double track = y + 30.1;
            g.setColor(new Color(168, 186, 194));
            // The filled part runs from the track's left end to the thumb, aligned with the static
            // track at y + 29; the .1 minimum keeps the rectangle non-empty at setting 0.
            g.fill(new RoundRectangle2D.Double(x + 4, track - 1.1, Math.max(.1, thumb - x - 4), 2.2, 2.2, 2.2));
            if (hover) {
                g.setColor(new Color(221, 233, 239, 30));
                g.fill(new Ellipse2D.Double(thumb - 7, track - 7, 14, 14));
            }
            g.setColor(new Color(0, 0, 0, 120));
            // Drop shadow one unit below the thumb centre, then the 6.8-unit thumb on top; on
            // hover a faint 14-unit halo is drawn beneath both.
            g.fill(new Ellipse2D.Double(thumb - 4, track - 3, 8, 8));
            g.setColor(BRIGHT);
            g.fill(new Ellipse2D.Double(thumb - 3.4, track - 3.4, 6.8, 6.8));
        }
        case QUALITY -> {
            face(g, 11, true);
            String value = c.readout();
            double tw = g.getFont().getStringBounds(value, g.getFontRenderContext()).getWidth();
            // Readout ends 16 units from the right edge, clear of the chevron drawn 4 to 8 units
            // from that edge.
            word(g, value, x + width - tw - 16, y + 23, BRIGHT);
            g.setColor(hover ? BRIGHT : MUTED);
            var chevron = new Path2D.Double();
            chevron.moveTo(x + width - 8, y + 15);
            chevron.lineTo(x + width - 4, y + 19);
            chevron.lineTo(x + width - 8, y + 23);
            g.draw(chevron);
        }
        case TOGGLE -> {
            // A 26 by 14 pill 2 units from the right edge, vertically centred; the 10-unit knob
            // sits 2 units from its left end when off and 14 when on, leaving a 2-unit margin
            // either way.
            double sx = x + width - 28, sy = y + (height - 14) / 2;
            boolean on = c.setting() > 0;
            g.setColor(on ? new Color(158, 181, 168) : new Color(54, 67, 74));
            g.fill(new RoundRectangle2D.Double(sx, sy, 26, 14, 14, 14));
            g.setColor(on ? new Color(16, 29, 25) : new Color(167, 181, 187));
            g.fill(new Ellipse2D.Double(sx + (on ? 14 : 2), sy + 2, 10, 10));
            if (hover) {
                g.setColor(new Color(215, 226, 230, 130));
                g.draw(new RoundRectangle2D.Double(sx - 1, sy - 1, 28, 16, 16, 16));
            }
        }
        }
        if (w.isFocused()) {
            g.setColor(new Color(211, 197, 161, 150));
            g.draw(new RoundRectangle2D.Double(x - 2, y - 2, width + 4, height + 4, 4, 4));
        }
    }

    /**
     * The arrow is rasterised only on the first call, into a 48 by 64 bitmap at three times its
     * 16-unit design size, so it stays sharp when scaled up.
     */
    void drawCursor(GuiGraphicsExtractor g, double x, double y) {
        if (cursor == null) {
            cursor = new Surface("tablet-cursor", 48, 64);
            var ink = configure(cursor.bitmap.createGraphics());
            try {
                ink.scale(3, 3);
                var arrow = new Path2D.Double();
                arrow.moveTo(.8, .8); arrow.lineTo(.8, 15); arrow.lineTo(4.3, 11.5);
                arrow.lineTo(7.5, 18.5); arrow.lineTo(10, 17.3); arrow.lineTo(7, 10.7);
                arrow.lineTo(13, 10.7); arrow.closePath();
                ink.setStroke(new BasicStroke(1.4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                ink.setColor(new Color(0, 0, 0, 210));
                // The outline is stroked before the fill, so the fill covers the stroke's inner
                // half and only a thin dark border remains outside.
                ink.draw(arrow);
                ink.setColor(new Color(235, 242, 245));
                ink.fill(arrow);
            } finally { ink.dispose(); }
            cursor.uploadBitmap();
        }
        var mc = Minecraft.getInstance();
        // Target height is window pixels / 60, kept between 14 and 24 pixels, then converted to
        // GUI units; e.g. a 1080-pixel window gives 18 pixels, which at 1920 window pixels per 960
        // GUI units is 9 GUI units.
        float size = Math.clamp(mc.getWindow().getHeight() / 60F, 14F, 24F)
                * g.guiWidth() / mc.getWindow().getWidth();
        g.nextStratum();
        g.pose().pushMatrix();
        g.pose().translate((float) x, (float) y);
        // The 16 by 22 blit covers the whole cursor texture, so scaling by size / 16 makes the
        // arrow size GUI units wide with its tip near x, y.
        g.pose().scale(size / 16, size / 16);
        g.blit(RenderPipelines.GUI_TEXTURED, cursor.id, 0, 0, 0, 0, 16, 22, 16, 22);
        g.pose().popMatrix();
    }

    /**
     * Clears the cache keys so the next draw rebuilds both layers; repeated calls do nothing more
     * because each surface is nulled after release.
     */
    @Override
    public void close() {
        if (art != null) { art.close(); art = null; }
        if (state != null) { state.close(); state = null; }
        if (cursor != null) { cursor.close(); cursor = null; }
        lastKey = "";
        renderedLanguage = null;
        lastState = Long.MIN_VALUE;
    }

    /**
     * Sampled with linear filtering and clamped edges, so the high-resolution bitmap is smoothed
     * rather than pixelated when blitted at GUI scale.
     */
    private static final class LinearTexture extends DynamicTexture {
        LinearTexture(String name, int width, int height) {
            super(name, width, height, true);
            sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR);
        }
    }

    /**
     * A Java2D bitmap paired with a registered GPU texture of the same size; callers paint through
     * begin, then call uploadBitmap before draw shows the change.
     */
    private static final class Surface implements AutoCloseable {
        final Identifier id;
        final BufferedImage bitmap;
        final LinearTexture texture;
        final int width, height;
        /**
         * Scratch buffer for getRGB, allocated on the first upload and passed back in afterwards.
         */
        private int[] pixels;

        Surface(String name, int width, int height) {
            this.width = width;
            this.height = height;
            id = Identifier.fromNamespaceAndPath("veltalio", "dynamic/" + name);
            bitmap = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            texture = new LinearTexture("BodyCam " + name, width, height);
            Minecraft.getInstance().getTextureManager().register(id, texture);
        }

        Graphics2D begin() {
            Graphics2D g = bitmap.createGraphics();
            // The Clear composite resets every pixel to fully transparent so nothing from the
            // previous paint remains; normal blending is then restored.
            g.setComposite(AlphaComposite.Clear);
            g.fillRect(0, 0, width, height);
            g.setComposite(AlphaComposite.SrcOver);
            // From here on coordinates are tablet units; e.g. a 1920-pixel-wide bitmap scales by
            // 3.
            g.scale(width / (double) TabletView.WIDTH, height / (double) TabletView.HEIGHT);
            return configure(g);
        }

        void uploadBitmap() {
            // Copies the ARGB ints one by one into the texture's NativeImage, then uploads the
            // whole image.
            pixels = bitmap.getRGB(0, 0, width, height, pixels, 0, width);
            NativeImage target = texture.getPixels();
            for (int y = 0; y < height; y++) for (int x = 0; x < width; x++)
                target.setPixel(x, y, pixels[y * width + x]);
            texture.upload();
        }

        /**
         * Stretches the full texture over WIDTH by HEIGHT GUI units at the pose origin, whatever
         * the bitmap's pixel size.
         */
        void draw(GuiGraphicsExtractor g) {
            g.blit(RenderPipelines.GUI_TEXTURED, id, 0, 0, 0, 0,
                    TabletView.WIDTH, TabletView.HEIGHT, TabletView.WIDTH, TabletView.HEIGHT);
        }

        /**
         * Releases the id from the texture manager.
         */
        @Override public void close() {
            Minecraft.getInstance().getTextureManager().release(id);
        }
    }
}
