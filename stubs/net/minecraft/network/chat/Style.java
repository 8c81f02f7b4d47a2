// Stand-in for Minecraft's Style (not the real game): bold, underline, colour and font of a text part; unset parts inherit.
package net.minecraft.network.chat;

public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null);

    private final Boolean bold;
    private final Boolean underlined;
    private final Integer color;
    private final FontDescription font;

    private Style(Boolean bold, Boolean underlined, Integer color, FontDescription font) {
        this.bold = bold;
        this.underlined = underlined;
        this.color = color;
        this.font = font;
    }

    public Style withBold(Boolean bold) {
        return new Style(bold, underlined, color, font);
    }

    public Style withUnderlined(Boolean underlined) {
        return new Style(bold, underlined, color, font);
    }

    public Style withColor(int rgb) {
        return new Style(bold, underlined, rgb & 0xFFFFFF, font);
    }

    public Style withFont(FontDescription font) {
        return new Style(bold, underlined, color, font);
    }

    public boolean isBold() {
        return bold == Boolean.TRUE;
    }

    public boolean isUnderlined() {
        return underlined == Boolean.TRUE;
    }

    /** RGB colour, or null for the colour the text is drawn with. */
    public Integer getColor() {
        return color;
    }

    public FontDescription getFont() {
        return font == null ? FontDescription.DEFAULT : font;
    }

    /** This style with every unset part taken from the parent. */
    public Style applyTo(Style parent) {
        return new Style(bold != null ? bold : parent.bold, underlined != null ? underlined : parent.underlined,
                color != null ? color : parent.color, font != null ? font : parent.font);
    }
}
