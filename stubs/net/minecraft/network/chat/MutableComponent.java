// Stand-in for Minecraft's MutableComponent (not the real game): literal or translated text, a style and appended parts.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?s|%%");

    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component part) {
        siblings.add(part);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        return setStyle(change.apply(style));
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public String contents() {
        if (literal != null) return literal;
        if (key == null) return "";
        return format(Language.getInstance().getOrDefault(key), args);
    }

    /** Fills %s and %1$s with the arguments; a component argument gives its text. */
    public static String format(String pattern, Object... args) {
        Matcher match = ARGUMENT.matcher(pattern);
        StringBuilder text = new StringBuilder();
        int next = 0;
        while (match.find()) {
            String value;
            if (match.group().equals("%%")) value = "%";
            else {
                int index = match.group(1) != null ? Integer.parseInt(match.group(1)) - 1 : next++;
                Object arg = index >= 0 && index < args.length ? args[index] : "";
                // A component argument is reduced to plain text here, so its own style is lost in
                // getVisualOrderText. The game instead keeps the argument's style.
                value = arg instanceof Component part ? part.getString() : String.valueOf(arg);
            }
            match.appendReplacement(text, Matcher.quoteReplacement(value));
        }
        match.appendTail(text);
        return text.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
