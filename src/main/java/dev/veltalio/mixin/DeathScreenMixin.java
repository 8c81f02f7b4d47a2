/*
 * Replaces the death screen's controls and backdrop with a signal-loss display while
 * CameraSignal.available() holds. On the first init it records a start time, arms CameraSignal and
 * hides the vanilla exit buttons. It then adds a reconnect SignalButton and, when a second exit
 * button exists, a quit SignalButton, and each mirrors the enabled state of the hidden vanilla
 * buttons. A non-zero bodycam$started is the shared switch: background, text, render, narration
 * and mouse handling all use the signal version while it is set. If the signal becomes
 * unavailable, render clears that switch and reinitialises, bringing back the vanilla screen.
 */
package dev.veltalio.mixin;

import dev.veltalio.CameraSignal;
import dev.veltalio.SignalButton;
import dev.veltalio.SignalLayout;
import dev.veltalio.SignalSequence;

import java.util.List;

import net.minecraft.client.gui.ActiveTextCollector;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Replaces the death screen widgets only while CameraSignal is available. */
@Mixin(DeathScreen.class)
public abstract class DeathScreenMixin extends Screen {
    @Shadow @Final private List<Button> exitButtons;
    @Shadow private int delayTicker;
    /**
     * Value of delayTicker captured at the head of init and restored at its tail.
     */
    @Unique private int bodycam$savedDelay;
    /**
     * System.nanoTime() of the first signal init; zero means the vanilla screen is in use.
     */
    @Unique private long bodycam$started;
    @Unique private SignalButton bodycam$reconnect;
    @Unique private SignalButton bodycam$quit;

    protected DeathScreenMixin(Component title) { super(title); }

    @Inject(method = "init", at = @At("HEAD"))
    private void bodycam$saveDelay(CallbackInfo info) {
        // Preserve the button-release delay when the screen is re-initialised.
        bodycam$savedDelay = bodycam$started != 0 ? delayTicker : 0;
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void bodycam$init(CallbackInfo info) {
        // Without an exit button there is nothing to back the reconnect action, so the vanilla
        // screen stays.
        if (!CameraSignal.available() || exitButtons.isEmpty()) return;
        if (bodycam$started == 0) {
            bodycam$started = System.nanoTime();
            // arm runs once per screen; later re-inits keep the original start time.
            CameraSignal.arm(this);
        }
        delayTicker = bodycam$savedDelay;
        // From 20 ticks on, the vanilla buttons are re-enabled, because render reads their active
        // flags to enable the signal buttons.
        if (delayTicker >= 20) for (var button : exitButtons) button.active = true;
        // Hide the vanilla controls; they are replaced by signal buttons.
        for (var button : exitButtons) button.visible = false;
        final var layout = SignalLayout.fit(width, height);
        final var original = exitButtons.getFirst();
        // Reconnect hands the first vanilla button to CameraSignal.reconnect.
        bodycam$reconnect = addRenderableWidget(new SignalButton(layout.left(),
                layout.actionY(), layout.width(), layout.actionHeight(),
                CameraSignal.RECONNECT,
                button -> CameraSignal.reconnect(original), true));
        bodycam$reconnect.active = false; // activated by the render phase below
        if (exitButtons.size() > 1) {
            final var quit = exitButtons.get(1);
            bodycam$quit = addRenderableWidget(new SignalButton(layout.left(),
                    layout.exitY(), layout.width(), 20, quit.getMessage(),
                    button -> {
                        // Quit acts only while the vanilla quit button is enabled: it clears the
                        // signal sequence, then runs that button's own press handler through the
                        // accessor.
                        if (quit.active) {
                            CameraSignal.SEQUENCE.clear();
                            ((SignalButtonAccessor) quit).bodycam$press().onPress(quit);
                        }
                    }, false));
        }
    }

    @Inject(method = "extractBackground", at = @At("HEAD"), cancellable = true)
    private void bodycam$background(GuiGraphicsExtractor graphics,
            int mouseX, int mouseY, float partial, CallbackInfo info) {
        // The signal backdrop drawn in render takes the place of the vanilla background.
        if (bodycam$started != 0) info.cancel();
    }

    /** Suppresses the vanilla title and cause text while the signal screen is shown. */
    @Inject(method = "visitText", at = @At("HEAD"), cancellable = true)
    private void bodycam$text(ActiveTextCollector text, CallbackInfo info) {
        if (bodycam$started != 0) info.cancel();
    }

    @Inject(method = "extractRenderState", at = @At("HEAD"), cancellable = true)
    private void bodycam$render(GuiGraphicsExtractor graphics,
            int mouseX, int mouseY, float partial, CallbackInfo info) {
        if (bodycam$started == 0) return;
        // When the signal is lost mid-screen, the switch is reset and init re-runs; its tail then
        // returns early and leaves the vanilla widgets in place.
        if (!CameraSignal.available()) {
            bodycam$started = 0;
            CameraSignal.SEQUENCE.clear();
            clearWidgets();
            init(width, height);
            return;
        }
        final long elapsed = System.nanoTime() - bodycam$started;
        CameraSignal.observe();
        CameraSignal.background(graphics, elapsed, elapsed < 420_000_000L, 1.0);
        // Reconnect turns on only after 0.42 s (420,000,000 ns), once the first vanilla button is
        // enabled and the sequence has reached DISCONNECTED.
        bodycam$reconnect.active = elapsed >= 420_000_000L && exitButtons.getFirst().active
                && CameraSignal.SEQUENCE.phase() == SignalSequence.Phase.DISCONNECTED;
        if (bodycam$quit != null) bodycam$quit.active = exitButtons.get(1).active;
        bodycam$reconnect.visible = bodycam$reconnect.active;
        // Show the status line until the reconnect action appears.
        if (!bodycam$reconnect.visible) {
            CameraSignal.status(graphics, SignalLayout.fit(width, height).titleY(), elapsed);
        }
        // Focus moves to reconnect only when nothing is focused or a hidden vanilla button holds
        // focus, so a focused quit button keeps its focus.
        if (bodycam$reconnect.active && (getFocused() == null
                || getFocused() instanceof Button old && !old.visible)) {
            setFocused(bodycam$reconnect);
        }
        // Screen's render draws the widgets, and cancelling afterwards skips the death screen's
        // own drawing.
        super.extractRenderState(graphics, mouseX, mouseY, partial);
        info.cancel();
    }

    @Override
    public Component getNarrationMessage() {
        return bodycam$started != 0 ? CameraSignal.DISCONNECTED : super.getNarrationMessage();
    }

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void bodycam$mouse(MouseButtonEvent event, boolean twice,
            CallbackInfoReturnable<Boolean> result) {
        // Clicks go to Screen's handler, which bypasses the death screen's own click handling.
        if (bodycam$started != 0) result.setReturnValue(super.mouseClicked(event, twice));
    }
}
