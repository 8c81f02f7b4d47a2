/*
 * Defines screen widgets that keep vanilla button and slider input handling but draw nothing,
 * since their render methods are empty. Each one exposes the Painted view, so a separate painter
 * can draw it from its role, translation key, numeric setting and readout text. Action reports a
 * selected flag, Toggle reads live state from a getter, and Slider reports its 0..1 position.
 */
package dev.veltalio;

import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

final class TabletControls {
	private TabletControls() {
	}

	enum Role {
		NAV, RESET, QUALITY, TOGGLE, SLIDER, MENU
	}

	/**
	 * The read-only view a painter draws from: setting is 0 or 1 for buttons and the slider
	 * position for sliders.
	 */
	interface Painted {
		AbstractWidget widget();

		Role role();

		String key();

		double setting();

		String readout();
	}

	static class Action extends Button implements Painted {
		/**
		 * Nothing in this class changes the flag; setting reports it as 1 or 0.
		 */
		boolean selected;
		private final Role role;
		private final String key;
		private final Supplier<String> value;

		Action(int x, int y, int w, int h, String key, Role role, Supplier<String> value, OnPress press) {
			super(x, y, w, h, Component.translatable(key), press, DEFAULT_NARRATION);
			this.role = role;
			this.key = key;
			this.value = value;
			// The label captures the value once, while readout re-queries the supplier on every
			// call, so the two can drift apart.
			if (value != null) setMessage(Component.translatable(key).append(": " + value.get()));
		}

		protected void extractContents(GuiGraphicsExtractor g, int mx, int my, float partial) {
		}

		@Override
		public AbstractWidget widget() {
			return this;
		}

		@Override
		public Role role() {
			return role;
		}

		@Override
		public String key() {
			return key;
		}

		@Override
		public double setting() {
			return selected ? 1.0 : 0.0;
		}

		@Override
		public String readout() {
			return value == null ? "" : value.get();
		}
	}

	static final class Toggle extends Button implements Painted {
		private final String key;
		private final BooleanSupplier state;

		Toggle(int x, int y, int w, int h, String key, BooleanSupplier get, Consumer<Boolean> set) {
			// The press passes the inverse of whatever the getter reports at that moment to the
			// setter.
			super(x, y, w, h, Component.empty(), b -> set.accept(!get.getAsBoolean()), DEFAULT_NARRATION);
			this.key = key;
			state = get;
			// Builds the initial On/Off label from the current state.
			refresh();
		}

		private void refresh() {
			setMessage(Component.translatable(key).append(": ").append(Component.translatable(state.getAsBoolean() ? "options.on" : "options.off")));
		}

		@Override
		public void onPress(InputWithModifiers input) {
			// refresh must run after super.onPress so the label shows the state the setter just
			// applied.
			super.onPress(input);
			refresh();
		}

		protected void extractContents(GuiGraphicsExtractor g, int mx, int my, float partial) {
		}

		@Override
		public AbstractWidget widget() {
			return this;
		}

		@Override
		public Role role() {
			return Role.TOGGLE;
		}

		@Override
		public String key() {
			return key;
		}

		@Override
		public double setting() {
			return state.getAsBoolean() ? 1.0 : 0.0;
		}

		@Override
		public String readout() {
			return "";
		}
	}

	abstract static class Slider extends AbstractSliderButton implements Painted {
		private final String key;

		Slider(int x, int y, int w, double value, String key) {
			// The height is fixed at 38, and value is the slider's starting 0..1 position.
			super(x, y, w, 38, Component.empty(), value);
			this.key = key;
		}

		public void extractWidgetRenderState(GuiGraphicsExtractor g, int mx, int my, float partial) {
		}

		@Override
		public AbstractWidget widget() {
			return this;
		}

		@Override
		public Role role() {
			return Role.SLIDER;
		}

		@Override
		public String key() {
			return key;
		}

		@Override
		public double setting() {
			return value;
		}

		@Override
		public String readout() {
			// Shows twice the slider value as a percentage: 0.5 reads 100%, and 1.0 reads 200%.
			return String.format(Locale.ROOT, "%.0f%%", value * 200.0);
		}
	}
}
