/*
 * Lays out a grid of tab buttons for the four base settings pages plus every page registered with
 * CameraAddons. The tab whose id equals active is disabled. Returns the y just below the grid.
 * Each button opens its page with the owner's parent screen as parent.
 */
package dev.veltalio;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class SettingsTabs {
    public interface Parent { Screen parentScreen(); }
    public static int add(Screen owner, String active, int x, int y, int w,
                          Consumer<AbstractWidget> add) {
        List<CameraAddons.Page> extra = CameraAddons.pages(); int total = 4 + extra.size();
        Screen parent = owner instanceof ClassicSettingsScreen s ? s.parentScreen()
            : owner instanceof Parent p ? p.parentScreen() : null;
        // Gives at least 3 columns of about 86 px, but no more columns than tabs. With w 400 and 5
        // tabs there are min(5, 4) = 4 columns and (5+3)/4 = 2 rows.
        int cols = Math.min(total, Math.max(3, w / 86));
        int rows = (total + cols - 1) / cols;
        for (int i = 0; i < total; i++) {
            final int page = i;
            String id = i < 4 ? "base:" + i : extra.get(i - 4).id();
            Component label = i < 4 ? Component.translatable("veltalio.tab." + i)
                : extra.get(i - 4).label();
            int col = i % cols, row = i / cols;
            // slotW takes out the 4 px gaps between columns, and bounds adds col * 4 back, so the
            // last column ends at x + w.
            int slotW = w - 4 * (cols - 1), x0 = x + col * slotW / cols,
                x1 = x + (col + 1) * slotW / cols;
            var b = Button.builder(label, n -> {
                    Screen next = page < 4 ? new ClassicSettingsScreen(parent, page)
                        : extra.get(page - 4).screen().apply(parent);
                    Minecraft.getInstance().gui.setScreen(next);
                }).bounds(x0 + col * 4, y + row * 24, x1 - x0, 20).build();
            b.active = !id.equals(active); add.accept(b);
        }
        return y + rows * 24 + 4;
    }
}
