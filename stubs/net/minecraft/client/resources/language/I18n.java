// Stand-in for Minecraft's I18n (not the real game): translated strings from Language, arguments filled in.
package net.minecraft.client.resources.language;

import java.util.IllegalFormatException;

import net.minecraft.locale.Language;

public final class I18n {
    private I18n() {
    }

    public static String get(String key, Object... args) {
        String pattern = Language.getInstance().getOrDefault(key);
        try {
            return String.format(pattern, args);
        } catch (IllegalFormatException error) {
            return "Format error: " + pattern;
        }
    }
}
