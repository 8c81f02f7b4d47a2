/*
 * Puts a settings button at the top left of the pause menu once PauseScreen.init has built its own
 * widgets. The button opens the screen that SettingsUi.create returns and passes it this pause
 * screen.
 */
package dev.veltalio.mixin;

import dev.veltalio.SettingsUi;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PauseScreen.class)
public abstract class PauseScreenMixin extends Screen {
    @Shadow public abstract boolean showsPauseMenu();

    /**
     * Needed only so the mixin can extend Screen and reach addRenderableWidget and minecraft.
     */
    protected PauseScreenMixin(Component title) {
        super(title);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void veltalio$settings(CallbackInfo callback) {
        // If the pause screen is open without its menu shown, no button is added.
        if (!showsPauseMenu()) return;
        // The button sits at x 8, y 8 and is 126 by 20 pixels.
        addRenderableWidget(Button.builder(Component.translatable("veltalio.settings"),
                        button -> minecraft.gui.setScreen(SettingsUi.create(this)))
                .bounds(8, 8, 126, 20).build());
    }
}
