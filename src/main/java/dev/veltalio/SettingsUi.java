/*
 * Chooses between the tablet and classic settings screens. TABLET is fixed when the class loads,
 * from a bundled resource; without it, or if it cannot be parsed, every screen is classic and
 * switchMenu does nothing. The user's choice is read once from a config file, cached in preferred,
 * and defaults to tablet. switchMenu updates the cache and the file, saves the main config and
 * reopens the settings screen.
 */
package dev.veltalio;

import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public final class SettingsUi {
    /** Whether this build ships the tablet screens, read from the bundled UI variant resource. */
    public static final boolean TABLET = tabletBuild();
    private static Boolean preferred;

    private SettingsUi() {
    }

    private static boolean tabletBuild() {
        try (InputStream input = SettingsUi.class.getResourceAsStream("/veltalio-ui.json")) {
            // A missing resource means a classic build and logs no warning.
            if (input == null) return false;
            return JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8))
                    .getAsJsonObject().get("tablet").getAsBoolean();
        } catch (Exception error) {
            VeltaLio.LOG.warn("Missing UI variant; using classic settings", error);
            return false;
        }
    }

    public static Screen create(Screen parent) {
        return TABLET && tabletPreferred() ? new LensSettingsScreen(parent) : new ClassicSettingsScreen(parent);
    }

    public static boolean tabletPreferred() {
        if (preferred == null) {
            // Set to true before reading, so an absent or unreadable file leaves tablet chosen and
            // the file is not read again.
            preferred = true;
            if (TABLET) {
                try {
                    Path path = uiPath();
                    if (Files.exists(path))
                        preferred = JsonParser.parseString(Files.readString(path)).getAsJsonObject()
                                .get("tablet").getAsBoolean();
                } catch (Exception error) {
                    VeltaLio.LOG.warn("Cannot read menu preference; using tablet", error);
                }
            }
        }
        return preferred;
    }

    private static Path uiPath() {
        return FabricLoader.getInstance().getConfigDir().resolve("bodycam-ui.json");
    }

    public static void switchMenu(boolean tablet, Screen parent) {
        if (!TABLET) return;
        // The cache changes before the write, so the choice holds for this session even if saving
        // fails.
        preferred = tablet;
        try {
            // Writes the same {"tablet": …} shape that tabletPreferred parses.
            Files.writeString(uiPath(), "{\"tablet\":" + tablet + "}\n");
        } catch (Exception error) {
            VeltaLio.LOG.warn("Cannot save menu preference", error);
        }
        VeltaLio.save();
        // Reopens settings with the same parent, now using the newly preferred screen.
        Minecraft.getInstance().gui.setScreen(create(parent));
    }

    public static Component menuLabel(boolean tablet) {
        String lang = Minecraft.getInstance().options.languageCode;
        // The language code prefix selects Russian, Ukrainian, or English for all other languages.
        String text = lang.startsWith("ru")
                ? (tablet ? "Интерфейс: планшет" : "Обычное меню")
                : lang.startsWith("uk")
                        ? (tablet ? "Інтерфейс: планшет" : "Звичайне меню")
                        : (tablet ? "Interface: tablet" : "Classic menu");
        return Component.literal(text);
    }

    /** True when the event matches the tablet key binding, if one is registered. */
    public static boolean matches(KeyEvent event) {
        return TabletKeys.OPEN != null && TabletKeys.OPEN.matches(event);
    }

}
