/*
 * Mixin accessor interface: casting a Button to it lets bodycam$press read the button's private
 * onPress handler.
 */
package dev.veltalio.mixin;

import net.minecraft.client.gui.components.Button;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes a button's press handler.
 */
@Mixin(Button.class)
public interface SignalButtonAccessor {
	@Accessor("onPress")
	Button.OnPress bodycam$press();
}
