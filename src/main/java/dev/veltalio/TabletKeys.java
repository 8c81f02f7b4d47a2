package dev.veltalio;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

/** Player input entry point kept separate from the settings editor itself. */
public final class TabletKeys {
    /**
     * Null until register() runs; tick() does nothing before that.
     */
    public static KeyMapping OPEN;

    private TabletKeys() {}

    /** Registers the BodyCam controls category and the tablet key mapping. */
    public static void register() {
        var category = KeyMapping.Category.register(Identifier.fromNamespaceAndPath("veltalio", "bodycam"));
        OPEN = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.veltalio.tablet", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_RIGHT_SHIFT, category));
    }

    /** Opens the settings tablet while the player is in a playable world. */
    public static void tick(Minecraft mc) {
        if (OPEN == null) return;
        // Drains every queued press. Only the first can open the screen, because later presses in
        // the same tick see it already set.
        while (OPEN.consumeClick()) {
            if (mc.gui.screen() == null && mc.gui.overlay() == null
                    && mc.level != null && mc.player != null && !mc.player.isDeadOrDying())
                mc.gui.setScreen(SettingsUi.create(null));
        }
    }
}
