// Stand-in for Minecraft's Font (not the real game): measures, wraps and draws text with java.awt fonts at a 9-unit line height.
package net.minecraft.client.gui;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Line2D;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    /** Text drawn at y has its baseline at y + BASELINE. */
    private static final float BASELINE = 7;
    private static final FontRenderContext CONTEXT = new FontRenderContext(null, true, true);
    /**
     * The default face here is the platform's sans-serif at size 9, not Minecraft's bitmap font,
     * so measured widths differ from the game's.
     */
    private static final java.awt.Font DEFAULT = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 9);

    public final int lineHeight = 9;
    private final Map<FontDescription, java.awt.Font> faces = new HashMap<>();

    public int width(String text) {
        return width(Component.literal(text));
    }

    public int width(Component text) {
        return width(text.getVisualOrderText());
    }

    public int width(FormattedCharSequence text) {
        double width = 0;
        for (FormattedCharSequence.Run run : text.runs()) width += advance(run.text(), run.style());
        return (int) Math.ceil(width);
    }

    /** Wraps the text into lines at most maxWidth wide, breaking after spaces where it can and at line breaks. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        List<FormattedCharSequence.Run> runs = text.getVisualOrderText().runs();
        StringBuilder chars = new StringBuilder();
        List<Style> styles = new ArrayList<>();
        for (FormattedCharSequence.Run run : runs)
            for (char c : run.text().toCharArray()) {
                chars.append(c);
                styles.add(run.style());
            }
        int start = 0;
        while (start < chars.length() || lines.isEmpty()) {
            int end = start, lastSpace = -1;
            double width = 0;
            while (end < chars.length() && chars.charAt(end) != '\n') {
                double next = advance(String.valueOf(chars.charAt(end)), styles.get(end));
                if (width + next > maxWidth && end > start) break;
                if (chars.charAt(end) == ' ') lastSpace = end;
                width += next;
                end++;
            }
            boolean broken = end < chars.length() && chars.charAt(end) != '\n';
            if (broken && lastSpace > start) end = lastSpace;
            lines.add(line(chars, styles, start, end));
            // The space or line break the line ended at is dropped.
            start = end < chars.length() && (chars.charAt(end) == ' ' || chars.charAt(end) == '\n') ? end + 1 : end;
            if (start >= chars.length()) break;
        }
        return lines;
    }

    private static FormattedCharSequence line(CharSequence chars, List<Style> styles, int start, int end) {
        FormattedCharSequence.Builder line = new FormattedCharSequence.Builder();
        int from = start;
        for (int i = start + 1; i <= end; i++)
            if (i == end || styles.get(i) != styles.get(from)) {
                line.add(chars.subSequence(from, i).toString(), styles.get(from));
                from = i;
            }
        return line.build();
    }

    private double advance(String text, Style style) {
        return face(style).getStringBounds(text, CONTEXT).getWidth();
    }

    /** Draws the text with its top-left at (x, y) in g's current transform; alpha 0 draws nothing. */
    void draw(Graphics2D g, FormattedCharSequence text, float x, float y, int color, boolean shadow) {
        if ((color >>> 24) == 0) return;
        if (shadow) drawRuns(g, text, x + 1, y + 1, color, true);
        drawRuns(g, text, x, y, color, false);
    }

    private void drawRuns(Graphics2D g, FormattedCharSequence text, float x, float y, int color, boolean shadow) {
        for (FormattedCharSequence.Run run : text.runs()) {
            Style style = run.style();
            int rgb = style.getColor() != null ? style.getColor() : color & 0xFFFFFF;
            // A shadow is the colour at a quarter brightness.
            if (shadow) rgb = (rgb & 0xFCFCFC) >> 2;
            g.setColor(new Color(color & 0xFF000000 | rgb, true));
            g.setFont(face(style));
            g.drawString(run.text(), x, y + BASELINE);
            float width = (float) advance(run.text(), style);
            // Only underline is drawn here; Minecraft also draws strikethrough and slants italic
            // text, which this stub ignores.
            if (style.isUnderlined()) g.draw(new Line2D.Float(x, y + BASELINE + 1.5f, x + width, y + BASELINE + 1.5f));
            x += width;
        }
    }

    private java.awt.Font face(Style style) {
        java.awt.Font face = faces.computeIfAbsent(style.getFont(), Font::load);
        // Bold here switches to the face's bold style; Minecraft instead draws each glyph a second
        // time, offset, and widens its advance.
        return style.isBold() ? face.deriveFont(java.awt.Font.BOLD) : face;
    }

    /**
     * A resource font reads assets/<ns>/font/<path>.json (first "ttf" provider, its "file" and "size"). Without one, or
     * for anything else, the face is the default sans-serif.
     */
    private static java.awt.Font load(FontDescription description) {
        if (!(description instanceof FontDescription.Resource resource) || description.equals(FontDescription.DEFAULT))
            return DEFAULT;
        Identifier id = resource.id();
        String file;
        float size = 8.5f;
        // Only the first provider is read, as a TrueType file; Minecraft stacks every listed
        // provider, bitmap ones included, and picks one per glyph.
        try (InputStream json = Font.class.getResourceAsStream("/assets/" + id.getNamespace() + "/font/" + id.getPath() + ".json")) {
            if (json == null) return DEFAULT;
            JsonObject provider = JsonParser.parseReader(new InputStreamReader(json, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("providers").get(0).getAsJsonObject();
            // Minecraft also applies the provider's shift and oversample fields, which this stub
            // ignores.
            file = provider.get("file").getAsString();
            if (provider.has("size")) size = provider.get("size").getAsFloat();
        } catch (Exception error) {
            return DEFAULT;
        }
        Identifier ttf = Identifier.fromNamespaceAndPath(file.contains(":") ? file.substring(0, file.indexOf(':')) : "minecraft",
                file.substring(file.indexOf(':') + 1));
        try (InputStream input = Font.class.getResourceAsStream("/assets/" + ttf.getNamespace() + "/font/" + ttf.getPath())) {
            if (input == null) return DEFAULT;
            return java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, input).deriveFont(size);
        } catch (Exception error) {
            return DEFAULT;
        }
    }
}
