package dev.veltalio;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;

/** Documentation overlay. {@code topic} selects the opening section. */
public final class HelpScreen extends Screen {
    private final Screen parent;
    /** Addon-supplied guide appended after the built-in sections; null when no addon requested one. */
    private final String extra;
    private final int extraCount;
    private int topic;
    private int page;
    private int left;
    private int textLeft;
    private int textTop;
    private int textBottom;
    private int panel;
    private int nav;
    private int capacity;
    private final List<FormattedCharSequence> lines = new ArrayList<>();
    /**
     * Section count for each built-in topic 0..4. Keys run veltalio.help.<topic>.0 up to count -
     * 1.
     */
    private static final int[] COUNTS = {5, 8, 7, 6, 4};
    private Button previousArrow;
    private Button nextArrow;
    /**
     * Static, so the two-argument constructor uses the most recent registration. A later call
     * replaces the earlier guide.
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
        super(Component.m_237115_("veltalio.help"));
        this.parent = parent;
        this.extra = extra;
        this.extraCount = extraCount;
        // Topic 5 exists only when an addon guide is present. Otherwise the range is 0..4.
        this.topic = Compat.clamp(topic, 0, extra == null ? 4 : 5);
    }

    /** Opens the documentation at {@code topic}. */
    public static Button button(final Screen parent, final int topic, final int x, final int y, final int width) {
        return Button.m_253074_(Component.m_237115_("veltalio.help"),
                button -> Minecraft.m_91087_().m_91152_(new HelpScreen(parent, topic)))
                .m_252987_(x, y, width, 20).m_253136_();
    }

    @Override
    protected void m_7856_() {
        // The panel is at most 760 wide and keeps an 8 px margin on each side of narrow windows.
        panel = Math.min(760, f_96543_ - 16);
        left = (f_96543_ - panel) / 2;
        nav = Compat.clamp(panel / 4, 84, 144);
        textLeft = left + nav + 12;
        textTop = 34;
        textBottom = f_96544_ - 36;
        // Lines per page at 11 px each. The minimum of 1 keeps pages() from dividing by zero.
        capacity = Math.max(1, (textBottom - textTop) / 11);
        final String[] titles = {"veltalio.help.basics", "veltalio.tab.0", "veltalio.tab.1", "veltalio.tab.2", "veltalio.tab.3"};
        final int topics = extra == null ? 5 : 6;
        // The tabs and the back button share the height below y=28, with 4 px gaps. Each is held
        // between 12 and 44 px tall.
        final int tabHeight = Compat.clamp((textBottom - 28 - 4 * topics) / (topics + 1), 12, 44);
        for (int i = 0; i < topics; i++) {
            final int selected = i;
            Component label = Component.m_237115_(i < 5 ? titles[i] : extra + ".title");
            if (i == 5) label = label.m_6881_().m_130938_(style -> style.m_178520_(0x83C9FF).m_131162_(true));
            final Button button = Button.m_253074_(label, b -> { topic = selected; page = 0; m_232761_(); })
                    .m_252987_(left, 28 + i * (tabHeight + 4), nav, tabHeight).m_253136_();
            // The tab for the current topic is disabled so it reads as the selected one.
            button.f_93623_ = topic != i;
            m_142416_(button);
        }

        lines.clear();
        final int count = topic < 5 ? COUNTS[topic] : extraCount;
        final String prefix = topic < 5 ? "veltalio.help." + topic : extra;
        for (int i = 0; i < count; i++) {
            lines.addAll(f_96547_.m_92923_(HelpText.format(Component.m_237115_(prefix + '.' + i).getString()), panel - nav - 30));
            // A blank line separates sections, with none after the last.
            if (i + 1 < count) lines.add(FormattedCharSequence.f_13691_);
        }
        // When an addon guide exists, topics 0 and 4 get an extra note about it.
        if (extra != null && (topic == 0 || topic == 4)) {
            lines.add(FormattedCharSequence.f_13691_);
            lines.addAll(f_96547_.m_92923_(HelpText.format(Component.m_237115_("veltalio.help.addon." + topic).getString()), panel - nav - 30));
        }
        // Brings page back into range after a resize or topic switch changes the line count.
        page = Compat.clamp(page, 0, pages() - 1);
        nextArrow = null;
        previousArrow = null;
        final int center = (textLeft - 6 + left + panel) / 2;
        // (9 - 2) / 2 is 3 in integer division, so the arrows sit at height - 26, around the page
        // label drawn at height - 22.
        final int bottom = f_96544_ - 22 + (9 - 2) / 2 - 7;
        // The arrows flank the page label, so the label's width sets their x offsets.
        final int labelWidth = f_96547_.m_92852_(Component.m_237110_("veltalio.help.page", page + 1, pages()));
        if (page > 0) {
            previousArrow = m_7787_(Button.m_253074_(Component.m_237115_("veltalio.help.previous"), b -> turn(-1))
                    .m_252987_(center - labelWidth / 2 - 17, bottom, 15, 15).m_253136_());
        }
        if (page + 1 < pages()) {
            nextArrow = m_7787_(Button.m_253074_(Component.m_237115_("veltalio.help.next"), b -> turn(1))
                    .m_252987_(center + labelWidth / 2 + 3, bottom, 15, 15).m_253136_());
        }
        m_142416_(Button.m_253074_(Component.m_237115_("gui.back"), b -> m_7379_())
                .m_252987_(left, textBottom - tabHeight, nav, tabHeight).m_253136_());
    }

    private int pages() {
        // Ceiling division, e.g. 23 lines at capacity 10 give 3 pages. An empty list still counts
        // as one page.
        return Math.max(1, (lines.size() + capacity - 1) / capacity);
    }

    private void turn(final int amount) {
        final int next = Compat.clamp(page + amount, 0, pages() - 1);
        // Nothing is rebuilt when the page is already the first or the last.
        if (next == page) return;
        page = next;
        m_232761_();
    }

    @Override
    public Component m_142562_() {
        // The title followed by every section of the current topic, joined with ". ".
        final MutableComponent message = f_96539_.m_6881_();
        final int count = topic < 5 ? COUNTS[topic] : extraCount;
        final String prefix = topic < 5 ? "veltalio.help." + topic : extra;
        for (int i = 0; i < count; i++) {
            message.m_130946_(". ").m_7220_(HelpText.format(Component.m_237115_(prefix + '.' + i).getString()));
        }
        if (extra != null && (topic == 0 || topic == 4)) {
            message.m_130946_(". ").m_7220_(HelpText.format(Component.m_237115_("veltalio.help.addon." + topic)
                    .getString()));
        }
        return message;
    }

    @Override
    public void m_88315_(final GuiGraphics g, final int mouseX, final int mouseY, final float partial) {
        g.m_280168_().m_85836_();
        try {
            // Raises z to 500 so the overlay draws above earlier content. The pop in finally keeps
            // the offset from leaking.
            g.m_280168_().m_252880_(0, 0, 500);
            g.m_280509_(0, 0, f_96543_, f_96544_, 0xD0101318);
            super.m_88315_(g, mouseX, mouseY, partial);
            g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 9, 0xFFFFFFFF);
            g.m_280509_(textLeft - 6, textTop - 5, left + panel, textBottom, 0xFF161C24);
            // Draws only lines page*capacity up to, but not including, (page+1)*capacity.
            for (int i = page * capacity, end = Math.min(lines.size(), (page + 1) * capacity); i < end; i++) {
                g.m_280648_(f_96547_, lines.get(i), textLeft, textTop + (i - page * capacity) * 11, 0xFFE0E3E7);
            }
            arrow(g, previousArrow, -1);
            arrow(g, nextArrow, 1);
            if (pages() > 1) {
                g.m_280653_(f_96547_, Component.m_237110_("veltalio.help.page", page + 1, pages()),
                        (textLeft - 6 + left + panel) / 2, f_96544_ - 22, 0xFFD0D0D0);
            }
        } finally {
            g.m_280168_().m_85849_();
        }
    }

    private void arrow(final GuiGraphics g, final Button button, final int direction) {
        if (button == null) return;
        final int cx = button.m_252754_() + button.m_5711_() / 2;
        // Centred horizontally on its button, at the same y as the page label.
        g.m_280653_(f_96547_, Component.m_237113_(direction < 0 ? "<" : ">"), cx, f_96544_ - 22, 0xFFADB8C6);
    }

    @Override
    public boolean m_7933_(final int key, final int scan, final int modifiers) {
        // 263/266: left arrow, page up; 262/267: right arrow, page down
        if (key == 263 || key == 266) { turn(-1); return true; }
        if (key == 262 || key == 267) { turn(1); return true; }
        // The key that opens the lens also closes this screen.
        if (VeltaLio.OPEN.m_90832_(key, scan)) { m_7379_(); return true; }
        return super.m_7933_(key, scan, modifiers);
    }

    @Override
    public void m_7379_() {
        // Returns to the screen that opened the help.
        f_96541_.m_91152_(parent);
    }
}
