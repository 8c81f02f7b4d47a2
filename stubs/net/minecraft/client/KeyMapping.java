// Stand-in for Minecraft's KeyMapping (not the real game): a named key binding with queued presses; the game feeds it key input.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    /** Every mapping by name, in creation order; the game's key input goes to these. */
    public static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final InputConstants.Type type;
    private final int key;
    private final Category category;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.name = name;
        this.type = type;
        this.key = key;
        this.category = category;
        ALL.put(name, this);
    }

    public String getName() {
        return name;
    }

    public boolean matches(KeyEvent event) {
        return type == InputConstants.Type.SCANCODE ? event.scancode() == key : event.key() == key;
    }

    public boolean isDown() {
        return down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** A press of the key: queues one click on every mapping bound to it. */
    public static void click(int key) {
        for (KeyMapping mapping : ALL.values()) if (mapping.key == key) mapping.clickCount++;
    }

    public static void set(int key, boolean down) {
        for (KeyMapping mapping : ALL.values()) if (mapping.key == key) mapping.down = down;
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
