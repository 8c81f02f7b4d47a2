/*
 * Tests the help screen reached from the classic settings: which topic it opens on, how it
 * switches topics, how it returns, and how it pages within a topic. It borrows the click, screen,
 * shown and widget helpers from SettingsScreensTest. Every check therefore reads the current
 * screen and the text it renders.
 */
package dev.veltalio;

import static dev.veltalio.SettingsScreensTest.click;
import static dev.veltalio.SettingsScreensTest.screen;
import static dev.veltalio.SettingsScreensTest.shown;
import static dev.veltalio.SettingsScreensTest.widget;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.Test;

import standin.game.Game;

class HelpScreenTest {
    @Test
    void theHelpOpensAtTheTabsTopicSwitchesTopicsAndGoesBack() {
        Game game = TestGame.start("fieldtape");
        // Opened this way, the help starts on the Image topic. That topic's button is inactive
        // while it is the one shown.
        Screen classic = new ClassicSettingsScreen(null, 1);
        Minecraft.getInstance().gui.setScreen(classic);
        click(game, "Help", "");
        assertInstanceOf(HelpScreen.class, screen());
        assertFalse(widget("Image").active);
        String text = shown(game);
        assertTrue(text.contains("Image These settings shape the picture") && text.contains("They need Lens effects on"), text);
        click(game, "Sensor", "");
        assertTrue(shown(game).contains("imitate the body camera's image sensor"));
        click(game, "Back", "");
        // Back returns the very screen instance that opened the help, not a new one.
        assertSame(classic, screen());
    }

    @Test
    void pagesTurnWithTheArrowsAndKeysButStayInRange() {
        Game game = TestGame.start("fieldtape");
        Minecraft.getInstance().gui.setScreen(new HelpScreen(null, 1));
        // A 120-pixel-high layout splits this topic into seven pages.
        screen().init(640, 120);
        // On page 1, left and page up change nothing, and no Previous page button is offered.
        game.play("key left", "key page_up");
        assertTrue(shown(game).contains("Page 1 of 7"));
        assertTrue(screen().children().stream().noneMatch(w -> w.getMessage().getString().equals("Previous page")));
        click(game, "Next page", "");
        // The button, the right key and page down each advance one page: 1 to 2 to 3 to 4.
        game.play("key right", "key page_down");
        assertTrue(shown(game).contains("Page 4 of 7"));
        game.play("key left");
        // One step back by key and one by button: 4 to 3 to 2.
        click(game, "Previous page", "");
        assertTrue(shown(game).contains("Page 2 of 7"));
        // Eight page downs from page 2 stop at the last page, 7, and the Next page button is then
        // withdrawn.
        for (int i = 0; i < 8; i++) game.play("key page_down");
        assertTrue(shown(game).contains("Page 7 of 7"));
        assertTrue(screen().children().stream().noneMatch(w -> w.getMessage().getString().equals("Next page")));
        // A taller window holds more lines a page; the page comes back into range.
        screen().init(640, 200);
        // The backreference requires the page number to equal the page count, showing the page was
        // clamped to the new last page.
        assertTrue(Pattern.compile("Page (\\d) of \\1").matcher(shown(game)).find());
    }
}
