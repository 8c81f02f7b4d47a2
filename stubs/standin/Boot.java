// Stand-in for Fabric Loader's start-up (not the real loader): reads fabric.mod.json, boots Mixin once per JVM and runs the client entrypoint.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.MixinEnvironment.Side;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.service.MixinService;

public final class Boot {
    private static TransformingClassLoader loader;
    private static boolean initialized;

    private Boot() {}

    /** The transforming class loader; the first call boots Mixin with the mod's mixin configs. */
    public static synchronized ClassLoader loader() {
        if (loader != null) return loader;
        try {
            MixinBootstrap.init();
            for (JsonElement config : metadata().getAsJsonArray("mixins")) Mixins.addConfiguration(config.getAsString());
            // Without a side, Mixin silently skips the config's "client" mixins.
            MixinEnvironment.getDefaultEnvironment().setSide(Side.CLIENT);
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, Phase.INIT);
            gotoPhase.invoke(null, Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot start Mixin", e);
        }
        var service = (StandinMixinService) MixinService.getService();
        loader = new TransformingClassLoader(Boot.class.getClassLoader(), service.createTransformer());
        StandinMixinService.classes = loader;
        return loader;
    }

    /** Calls every client entrypoint of fabric.mod.json once, as Fabric Loader does before the game starts. */
    public static synchronized void initializeClient() {
        if (initialized) return;
        initialized = true;
        try {
            Class<?> type = Class.forName("net.fabricmc.api.ClientModInitializer", true, loader());
            for (JsonElement entrypoint : metadata().getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                Object instance = Class.forName(entrypoint.getAsString(), true, loader()).getConstructor().newInstance();
                type.getMethod("onInitializeClient").invoke(instance);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot run the client entrypoint", e);
        }
    }

    static JsonObject metadata() {
        try (Reader in = new InputStreamReader(Boot.class.getClassLoader().getResourceAsStream("fabric.mod.json"),
                StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
