// Stand-in for Minecraft's DeathScreen (not the real game): "You Died!", the cause, and Respawn / Title Screen buttons enabled after 20 ticks.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.ActiveTextCollector;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class DeathScreen extends Screen {
    private final Component causeOfDeath;
    private final List<Button> exitButtons = new ArrayList<>();
    private int delayTicker;

    public DeathScreen(Component causeOfDeath) {
        // Always this title; the real screen uses "Game Over!" in hardcore worlds.
        super(Component.literal("You Died!"));
        this.causeOfDeath = causeOfDeath;
    }

    @Override
    protected void init() {
        delayTicker = 0;
        exitButtons.clear();
        exitButtons.add(addRenderableWidget(Button.builder(Component.literal("Respawn"), button -> {
            minecraft.player.respawn();
            button.active = false;
        }).bounds(width / 2 - 100, height / 4 + 72, 200, 20).build()));
        exitButtons.add(addRenderableWidget(Button.builder(Component.literal("Title Screen"), button -> {
            // The stand-in has no title screen: leaving the world is all that quitting does.
            button.active = false;
            minecraft.quitToTitle();
        }).bounds(width / 2 - 100, height / 4 + 96, 200, 20).build()));
        for (Button button : exitButtons) button.active = false;
    }

    @Override
    public void tick() {
        delayTicker++;
        if (delayTicker == 20) for (Button button : exitButtons) button.active = true;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        g.fillGradient(0, 0, width, height, 0x60500000, 0xA0803030);
    }

    @Override
    public void visitText(ActiveTextCollector text) {
        text.centered(title, width / 2, 60, 0xFFFFFFFF);
        // The real death screen also draws a score line under the cause; this stub draws only the
        // title and the cause.
        if (causeOfDeath != null) text.centered(causeOfDeath, width / 2, 85, 0xFFFFFFFF);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        super.extractRenderState(g, mouseX, mouseY, partial);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        return super.mouseClicked(event, doubled);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    /** The world goes on behind the death screen. */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
