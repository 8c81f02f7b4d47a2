package dev.veltalio;

/** Vertical layout and footer widths of the classic settings screen. */
public final class SettingsLayout {
    /** Title, tabs and six rows at the widest 32 px stride, then the footer: 42 + 6 × 32 + 24. */
    private static final int BLOCK = 258;

    private SettingsLayout() {}

    /** The title's y: the whole block is centred, but never closer than 8 px to the top. */
    public static int top(int height) {
        return Math.max(8, (height - BLOCK) / 2);
    }

    /**
     * The footer buttons' y: just under the six rows at the stride ClassicSettingsScreen spreads
     * them with, and never less than 28 px above the bottom.
     */
    public static int settingsFooter(int height, int rowsTop) {
        int stride = Math.clamp((height - rowsTop - 48) / 6, 20, 32);
        return Math.min(height - 28, rowsTop + 6 * stride + 4);
    }

    /**
     * Reset, help and done widths: each label plus 16 px padding (reset and done at least 72, help
     * at least 56), shrunk in proportion when the three and their two 4 px gaps overflow the panel.
     */
    public static int[] footerWidths(int panel, int resetWidth, int helpWidth, int doneWidth) {
        int[] widths = {Math.max(72, resetWidth + 16), Math.max(56, helpWidth + 16), Math.max(72, doneWidth + 16)};
        int total = widths[0] + widths[1] + widths[2], room = panel - 8;
        if (total > room) for (int i = 0; i < widths.length; i++) widths[i] = widths[i] * room / total;
        return widths;
    }
}
