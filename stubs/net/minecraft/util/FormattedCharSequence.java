// Stand-in for Minecraft's FormattedCharSequence (not the real game): a line of text as styled runs.
package net.minecraft.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Style;

/**
 * Holds a finished list of runs, unlike the game's FormattedCharSequence, which is an interface
 * that feeds characters to a sink.
 */
public final class FormattedCharSequence {
    public static final FormattedCharSequence EMPTY = new FormattedCharSequence(List.of());

    public record Run(String text, Style style) {
    }

    private final List<Run> runs;

    private FormattedCharSequence(List<Run> runs) {
        this.runs = runs;
    }

    public List<Run> runs() {
        return runs;
    }

    public String getString() {
        StringBuilder text = new StringBuilder();
        for (Run run : runs) text.append(run.text());
        return text.toString();
    }

    public static final class Builder {
        private final List<Run> runs = new ArrayList<>();

        public Builder add(String text, Style style) {
            if (!text.isEmpty()) runs.add(new Run(text, style));
            return this;
        }

        public FormattedCharSequence build() {
            return runs.isEmpty() ? EMPTY : new FormattedCharSequence(List.copyOf(runs));
        }
    }
}
