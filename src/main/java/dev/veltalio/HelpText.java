/*
 * Turns help text with inline markers into a component. Text wrapped in double asterisks becomes
 * bold heading text, and text in double brackets gets the setting colour. Text between and around
 * matches is kept as plain literals, in order.
 */
package dev.veltalio;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Documentation emphasis: **heading** and [[setting]] markers. */
public final class HelpText {
    /**
     * Group 1 is a heading and group 2 a setting name; a marker whose body holds its own closing
     * character does not match and stays literal.
     */
    private static final Pattern EMPHASIS = Pattern.compile("\\*\\*([^*]+)\\*\\*|\\[\\[([^\\]]+)\\]\\]");

    private HelpText() {}

    public static MutableComponent format(final String text) {
        final MutableComponent result = Component.empty();
        final Matcher match = EMPHASIS.matcher(text);
        int end = 0;
        while (match.find()) {
            // "Use [[Zoom]] now" yields "Use ", a styled "Zoom", then " now".
            if (match.start() > end) result.append(Component.literal(text.substring(end, match.start())));
            final boolean heading = match.group(1) != null;
            result.append(Component.literal(heading ? match.group(1) : match.group(2)).withStyle(style ->
                    style.withBold(heading).withColor(heading ? 0xF1F4F8 : 0xE4C986)));
            end = match.end();
        }
        if (end < text.length()) result.append(Component.literal(text.substring(end)));
        return result;
    }
}
