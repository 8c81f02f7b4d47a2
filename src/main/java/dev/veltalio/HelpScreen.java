/*
 * Shows a paged help overlay with a column of topic tabs on the left and wrapped help text on the
 * right, and returns to the parent screen on close. init lays out the tabs, splits each translated
 * section of the chosen topic into wrapped lines, and adds arrow buttons for the current page. Tab
 * clicks and turn change state and then call rebuildWidgets, so init runs again.
 * extractRenderState draws only the current page's lines, while getNarrationMessage joins every
 * section into one message. A guide registered through registerAddonGuide becomes a sixth topic
 * for screens built after the call.
 */
package dev.veltalio;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;

import org.lwjgl.glfw.GLFW;

/** Documentation overlay. {@code topic} selects the opening section. */
public final class HelpScreen extends Screen {
    /**
     * Screen restored by onClose.
     */
    private final Screen parent;
    /** Addon-supplied guide appended after the built-in sections; null when no addon requested one. */
    private final String extra;
    /**
     * Number of sections in the addon guide, read only when topic is 5.
     */
    private final int extraCount;
    /**
     * Topics 0..4 are built in and 5 is the addon guide; page is zero-based.
     */
    private int topic;
    private int page;
    private int left;
    /**
     * Layout values recomputed on each init, so a resize moves everything consistently.
     */
    private int textLeft;
    private int textTop;
    private int textBottom;
    private int panel;
    private int nav;
    /**
     * Text rows of 11 px that fit between textTop and textBottom.
     */
    private int capacity;
    /**
     * Wrapped lines of the current topic, rebuilt by init, with an empty line between sections.
     */
    private final List<FormattedCharSequence> lines = new ArrayList<>();
    /**
     * Section count for each built-in topic 0..4. Keys run veltalio.help.<topic>.0 up to count -
     * 1.
     */
    private static final int[] COUNTS = {5, 8, 7, 6, 4};
    /**
     * Null when there is no page in that direction. Added with addWidget, so they take clicks but
     * are not drawn; arrow() draws a glyph in their place.
     */
    private Button previousArrow;
    private Button nextArrow;
    /**
     * Static and read only by the two-argument constructor, so an open screen keeps the values it
     * was built with.
     */
    private static String addonGuide;
    private static int addonGuideCount;

    /** Registers the guide an addon offers as an extra topic in the navigator. */
    public static void registerAddonGuide(final String key, final int sections) {
        addonGuide = key;
        addonGuideCount = sections;
    }

    public HelpScreen(final Screen parent, final int topic) {
        this(parent, topic, addonGuide, addonGuideCount);
    }

    public HelpScreen(final Screen parent, final int topic, final String extra, final int extraCount) {
        super(Component.translatable("veltalio.help"));
        this.parent = parent;
        this.extra = extra;
        this.extraCount = extraCount;
        // Allows 0..4 without an addon guide and 0..5 with one; for example, topic 7 becomes 4
        // when extra is null.
        this.topic = Compat.clamp(topic, 0, extra == null ? 4 : 5);
    }

    /** Opens the documentation at {@code topic}. */
    public static Button button(final Screen parent, final int topic, final int x, final int y, final int width) {
        return Button.builder(Component.translatable("veltalio.help"),
                button -> Minecraft.getInstance().gui.setScreen(new HelpScreen(parent, topic)))
                .bounds(x, y, width, 20).build();
    }

    @Override
    protected void init() {
        // Panel width is capped at 760 with at least 8 px of margin on each side, and it is
        // centred.
        panel = Math.min(760, width - 16);
        left = (width - panel) / 2;
        nav = Compat.clamp(panel / 4, 84, 144);
        textLeft = left + nav + 12;
        textTop = 34;
        textBottom = height - 36;
        // For example, height 240 gives textBottom 204 and (204 - 34) / 11 = 15 lines per page.
        capacity = Math.max(1, (textBottom - textTop) / 11);
        final String[] titles = {"veltalio.help.basics", "veltalio.tab.0", "veltalio.tab.1", "veltalio.tab.2", "veltalio.tab.3"};
        final int topics = extra == null ? 5 : 6;
        // Splits the tab column evenly and leaves room for the back button; at height 240 with 5
        // topics, (204 - 28 - 20) / 6 = 26, which is within 12..44.
        final int tabHeight = Compat.clamp((textBottom - 28 - 4 * topics) / (topics + 1), 12, 44);
        for (int i = 0; i < topics; i++) {
            final int selected = i;
            Component label = Component.translatable(i < 5 ? titles[i] : extra + ".title");
            // Only the addon tab gets the coloured, underlined label.
            if (i == 5) label = label.copy().withStyle(style -> style.withColor(0x83C9FF).withUnderlined(true));
            // Switching topic restarts at page 0 and reruns init to rebuild lines and buttons.
            final Button button = Button.builder(label, b -> { topic = selected; page = 0; rebuildWidgets(); })
                    .bounds(left, 28 + i * (tabHeight + 4), nav, tabHeight).build();
            // The tab of the open topic is disabled.
            button.active = topic != i;
            addRenderableWidget(button);
        }

        lines.clear();
        // Addon keys are extra.0 up to extra.(extraCount - 1).
        final int count = topic < 5 ? COUNTS[topic] : extraCount;
        final String prefix = topic < 5 ? "veltalio.help." + topic : extra;
        for (int i = 0; i < count; i++) {
            lines.addAll(font.split(HelpText.format(Component.translatable(prefix + '.' + i).getString()), panel - nav - 30));
            // Separates sections without adding a trailing blank line.
            if (i + 1 < count) lines.add(FormattedCharSequence.EMPTY);
        }
        // When an addon guide exists, topics 0 and 4 get an extra addon note.
        if (extra != null && (topic == 0 || topic == 4)) {
            lines.add(FormattedCharSequence.EMPTY);
            lines.addAll(font.split(HelpText.format(Component.translatable("veltalio.help.addon." + topic).getString()), panel - nav - 30));
        }
        // Keeps page valid after the line count or capacity changes, for example after a resize.
        page = Compat.clamp(page, 0, pages() - 1);
        nextArrow = null;
        previousArrow = null;
        // Horizontal centre of the text panel, the same x as the page label.
        final int center = (textLeft - 6 + left + panel) / 2;
        // With the 9 px line height, (9 - 2) / 2 is 3 in integer division, so the arrows sit at
        // height - 26, around the page label drawn at height - 22.
        final int bottom = height - 22 + (font.lineHeight - 2) / 2 - 7;
        // Arrows sit just outside the label: previous ends 2 px to its left, and next starts 3 px
        // to its right.
        final int labelWidth = font.width(Component.translatable("veltalio.help.page", page + 1, pages()));
        if (page > 0) {
            previousArrow = addWidget(Button.builder(Component.translatable("veltalio.help.previous"), b -> turn(-1))
                    .bounds(center - labelWidth / 2 - 17, bottom, 15, 15).build());
        }
        if (page + 1 < pages()) {
            nextArrow = addWidget(Button.builder(Component.translatable("veltalio.help.next"), b -> turn(1))
                    .bounds(center + labelWidth / 2 + 3, bottom, 15, 15).build());
        }
        // Back button shares the tab column's bottom edge.
        addRenderableWidget(Button.builder(Component.translatable("gui.back"), b -> onClose())
                .bounds(left, textBottom - tabHeight, nav, tabHeight).build());
    }

    private int pages() {
        // Ceiling division, with at least one page: 31 lines at capacity 15 give (31 + 14) / 15 =
        // 3 pages.
        return Math.max(1, (lines.size() + capacity - 1) / capacity);
    }

    private void turn(final int amount) {
        // Clamping makes turns past either end a no-op, so no rebuild happens.
        final int next = Compat.clamp(page + amount, 0, pages() - 1);
        if (next == page) return;
        page = next;
        rebuildWidgets();
    }

    @Override
    public Component getNarrationMessage() {
        // Narration covers every section of the topic, not only the visible page.
        final MutableComponent message = title.copy();
        final int count = topic < 5 ? COUNTS[topic] : extraCount;
        final String prefix = topic < 5 ? "veltalio.help." + topic : extra;
        for (int i = 0; i < count; i++) {
            message.append(". ").append(HelpText.format(Component.translatable(prefix + '.' + i).getString()));
        }
        if (extra != null && (topic == 0 || topic == 4)) {
            message.append(". ").append(HelpText.format(Component.translatable("veltalio.help.addon." + topic)
                    .getString()));
        }
        return message;
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor g, final int mouseX, final int mouseY, final float partial) {
        // try/finally keeps the pose stack balanced even if drawing throws.
        g.pose().pushMatrix();
        try {
            // A new stratum draws the overlay above earlier content.
            g.nextStratum();
            g.fill(0, 0, width, height, 0xD0101318);
            super.extractRenderState(g, mouseX, mouseY, partial);
            g.centeredText(font, title, width / 2, 9, 0xFFFFFFFF);
            g.fill(textLeft - 6, textTop - 5, left + panel, textBottom, 0xFF161C24);
            for (int i = page * capacity, end = Math.min(lines.size(), (page + 1) * capacity); i < end; i++) {
                g.text(font, lines.get(i), textLeft, textTop + (i - page * capacity) * 11, 0xFFE0E3E7);
            }
            arrow(g, previousArrow, -1);
            arrow(g, nextArrow, 1);
            // Label is drawn only when there is more than one page, which is also the only case
            // that has arrows.
            if (pages() > 1) {
                g.centeredText(font, Component.translatable("veltalio.help.page", page + 1, pages()),
                        (textLeft - 6 + left + panel) / 2, height - 22, 0xFFD0D0D0);
            }
        } finally {
            g.pose().popMatrix();
        }
    }

    private void arrow(final GuiGraphicsExtractor g, final Button button, final int direction) {
        // No glyph is drawn for a direction without a button.
        if (button == null) return;
        final int cx = button.getX() + button.getWidth() / 2;
        g.centeredText(font, Component.literal(direction < 0 ? "<" : ">"), cx, height - 22, 0xFFADB8C6);
    }

    @Override
    public boolean keyPressed(final KeyEvent event) {
        if (event.key() == GLFW.GLFW_KEY_LEFT || event.key() == GLFW.GLFW_KEY_PAGE_UP) { turn(-1); return true; }
        if (event.key() == GLFW.GLFW_KEY_RIGHT || event.key() == GLFW.GLFW_KEY_PAGE_DOWN) { turn(1); return true; }
        // Keys accepted by SettingsUi.matches close the screen before the default handling.
        if (SettingsUi.matches(event)) { onClose(); return true; }
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }
}
