// Stand-in for Minecraft's Component (not the real game): a text of literal or translated parts with styles.
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.util.FormattedCharSequence;

public interface Component {
    static MutableComponent empty() {
        return new MutableComponent(null, null, new Object[0]);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    Style getStyle();

    /** The text of this part alone, without the appended parts. */
    String contents();

    List<Component> getSiblings();

    default String getString() {
        StringBuilder text = new StringBuilder(contents());
        for (Component sibling : getSiblings()) text.append(sibling.getString());
        return text.toString();
    }

    default MutableComponent copy() {
        MutableComponent copy = new MutableComponent(contents(), null, new Object[0]).setStyle(getStyle());
        for (Component sibling : getSiblings()) copy.append(sibling);
        return copy;
    }

    /** The styled runs of the text, each with its style resolved against the parents'. */
    default FormattedCharSequence getVisualOrderText() {
        FormattedCharSequence.Builder runs = new FormattedCharSequence.Builder();
        collect(this, Style.EMPTY, runs);
        return runs.build();
    }

    private static void collect(Component part, Style parent, FormattedCharSequence.Builder runs) {
        Style style = part.getStyle().applyTo(parent);
        runs.add(part.contents(), style);
        for (Component sibling : part.getSiblings()) collect(sibling, style, runs);
    }
}
