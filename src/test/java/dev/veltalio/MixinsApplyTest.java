package dev.veltalio;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfig;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.mixin.transformer.ClassInfo;

/** Every mixin of veltalio.mixins.json applies to its target, as at a real start. */
class MixinsApplyTest {
    private static final String CONFIG = "veltalio.mixins.json";

    @Test
    void everyMixinInTheConfigApplies() throws Exception {
        ClassLoader loader = MixinsApplyTest.class.getClassLoader();
        // The launcher interceptor runs the tests inside the transforming class loader.
        assertNotSame(ClassLoader.getSystemClassLoader(), loader);
        JsonObject json;
        try (InputStream in = loader.getResourceAsStream(CONFIG)) {
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        Map<String, List<String>> targetsByMixin = new LinkedHashMap<>();
        for (JsonElement entry : json.getAsJsonArray("client")) {
            String mixin = json.get("package").getAsString() + "." + entry.getAsString();
            ClassNode node = read(loader, mixin);
            assertNotNull(node, mixin + " is not on the class path");
            List<String> targets = new ArrayList<>();
            for (String target : targets(annotation(node, "Lorg/spongepowered/asm/mixin/Mixin;"))) {
                // A pseudo mixin's target belongs to another mod and may be absent.
                if (annotation(node, "Lorg/spongepowered/asm/mixin/Pseudo;") != null && read(loader, target) == null)
                    continue;
                // Loading the target applies its mixins; a broken injection fails right here.
                Class.forName(target, false, loader);
                targets.add(target);
            }
            targetsByMixin.put(mixin, targets);
        }
        // Mixin records each applied mixin on the mixin's own class info.
        IMixinConfig config = targetsByMixin.keySet().stream()
                .flatMap(mixin -> ClassInfo.forName(mixin).getAppliedMixins().stream()).map(IMixinInfo::getConfig)
                .filter(c -> c.getName().equals(CONFIG)).findFirst().orElseThrow();
        targetsByMixin.forEach((mixin, targets) -> {
            // Mixins for mods that are not loaded are skipped by the config plugin.
            if (targets.stream().noneMatch(target -> config.getPlugin().shouldApplyMixin(target, mixin))) return;
            assertFalse(ClassInfo.forName(mixin).getAppliedMixins().isEmpty(), mixin + " did not apply");
        });
    }

    private static ClassNode read(ClassLoader loader, String name) throws Exception {
        try (InputStream in = loader.getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) return null;
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
            return node;
        }
    }

    private static AnnotationNode annotation(ClassNode node, String descriptor) {
        List<AnnotationNode> annotations = node.invisibleAnnotations == null ? List.of() : node.invisibleAnnotations;
        return annotations.stream().filter(a -> a.desc.equals(descriptor)).findFirst().orElse(null);
    }

    /** The classes named in @Mixin's value (class literals) and targets (names). */
    private static List<String> targets(AnnotationNode mixin) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < mixin.values.size(); i += 2) {
            Object key = mixin.values.get(i);
            if (!key.equals("value") && !key.equals("targets")) continue;
            for (Object value : (List<?>) mixin.values.get(i + 1))
                names.add(value instanceof Type type ? type.getClassName() : ((String) value).replace('/', '.'));
        }
        return names;
    }
}
