// Stand-in for Minecraft's Language (not the real game): en_us strings read from every assets/*/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public class Language {
    /** The stand-in's own English for the few game keys the mod's screens use. */
    private static final Map<String, String> GAME = Map.of(
            "gui.done", "Done", "gui.cancel", "Cancel", "gui.back", "Back",
            "options.on", "ON", "options.off", "OFF");
    private static Language instance;

    private final Map<String, String> strings;

    private Language(Map<String, String> strings) {
        this.strings = strings;
    }

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language(load());
        return instance;
    }

    public String getOrDefault(String key) {
        return strings.getOrDefault(key, key);
    }

    /**
     * Only en_us files are read, whatever language is selected, unlike the game, which loads the
     * chosen language when resources reload.
     */
    private static Map<String, String> load() {
        // The five fixed GAME strings go in first, so any en_us file holding the same key replaces
        // them. Among the files, one read later overrides an earlier one.
        Map<String, String> strings = new HashMap<>(GAME);
        ClassLoader loader = Language.class.getClassLoader();
        try {
            List<String> files = new ArrayList<>();
            for (URL root : java.util.Collections.list(loader.getResources("assets"))) {
                if (root.getProtocol().equals("file")) {
                    try (Stream<Path> namespaces = Files.list(Path.of(root.toURI()))) {
                        namespaces.forEach(ns -> files.add("assets/" + ns.getFileName() + "/lang/en_us.json"));
                    }
                } else if (root.getProtocol().equals("jar")) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    jar.stream().map(e -> e.getName()).filter(n -> n.matches("assets/[^/]+/lang/en_us\\.json"))
                            .forEach(files::add);
                }
            }
            for (String file : files.stream().distinct().toList()) {
                for (URL url : java.util.Collections.list(loader.getResources(file))) {
                    try (InputStream input = url.openStream()) {
                        for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(
                                new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject().entrySet())
                            strings.put(entry.getKey(), entry.getValue().getAsString());
                    }
                }
            }
        } catch (Exception error) {
            throw new IllegalStateException("Cannot read the language files", error);
        }
        return strings;
    }
}
