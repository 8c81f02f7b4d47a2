// Stand-in for Minecraft's PauseScreen (not the real game): the game menu with a Back to Game button.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.ActiveTextCollector;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    private final boolean showPauseMenu;

    public PauseScreen(boolean showPauseMenu) {
        super(Component.literal(showPauseMenu ? "Game Menu" : "Game Paused"));
        this.showPauseMenu = showPauseMenu;
    }

    public boolean showsPauseMenu() {
        return showPauseMenu;
    }

    @Override
    protected void init() {
        // The real game menu also offers Options, quitting and more; this stub adds only Back to
        // Game.
        if (showPauseMenu)
            addRenderableWidget(Button.builder(Component.literal("Back to Game"), button -> minecraft.gui.setScreen(null))
                    .bounds(width / 2 - 102, height / 4 + 8, 204, 20).build());
    }

    @Override
    public void visitText(ActiveTextCollector text) {
        text.centered(title, width / 2, showPauseMenu ? 40 : 10, 0xFFFFFFFF);
    }
}
