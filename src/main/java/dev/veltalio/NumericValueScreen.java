/*
 * A modal dialog for typing one exact number. The text box shows the current value times scale;
 * each edit is parsed with a comma accepted as the decimal point, divided by scale, clamped into
 * minimum..maximum, and Done is enabled only when the text gives a finite number. Done or Enter
 * writes the clamped value through the setter, saves the config and returns to the parent; Cancel,
 * Escape or the settings key return without writing. The range and any clamping note are shown in
 * display units.
 */
package dev.veltalio;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public final class NumericValueScreen extends Screen {
    private final Screen parent;
    private final Component label;
    private final DoubleSupplier get;
    private final DoubleConsumer set;
    private final double minimum;
    private final double maximum;
    private final double scale;
    private final String unit;
    private EditBox input;
    private Button apply;
    private int top;
    private Double parsed;
    private boolean clamped;

    public NumericValueScreen(
        Screen parent,
        Component label,
        DoubleSupplier get,
        DoubleConsumer set,
        double minimum,
        double maximum,
        double scale,
        String unit
    ) {
        super(Component.translatable("veltalio.precise.title"));
        this.parent = parent;
        this.label = label;
        this.get = get;
        this.set = set;
        this.minimum = minimum;
        this.maximum = maximum;
        this.scale = scale;
        this.unit = unit;
    }

    /**
     * Rounds half up to three decimals and drops trailing zeros: 0.12345 shows as "0.123", 2.0 as
     * "2".
     */
    private static String number(double value) {
        return BigDecimal.valueOf(value).setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    @Override
    protected void init() {
        int panel = Math.min(240, width - 32);
        int left = (width - panel) / 2;
        // Centres a layout about 124 pixels tall, keeping it at least 12 pixels from the top.
        top = Math.max(12, (height - 124) / 2);
        int fieldWidth = Math.min(132, panel);
        // init runs again on resize; the old box's text is carried over so typed input survives
        // instead of resetting to the stored value.
        String previous = input == null ? number(get.getAsDouble() * scale) : input.getValue();
        input = new EditBox(font, (width - fieldWidth) / 2, top + 42, fieldWidth, 20, label);
        input.setMaxLength(12);
        input.setValue(previous);
        addRenderableWidget(input);
        apply = addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> commit())
            .bounds(left + panel / 2 + 4, top + 104, panel / 2 - 4, 20)
            .build());
        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), b -> onClose())
            .bounds(left, top + 104, panel / 2 - 4, 20)
            .build());
        // The responder is attached after both buttons exist because validate sets apply.active;
        // the explicit call validates the initial text.
        input.setResponder(s -> validate());
        validate();
        setInitialFocus(input);
        input.setHighlightPos(0);
    }

    private void validate() {
        parsed = null;
        clamped = false;
        try {
            // With scale 100, "37,5" becomes 0.375; if maximum is 0.3, parsed is 0.3 and clamped
            // is set. "NaN" and "Infinity" parse but fail the finiteness check.
            double value = Double.parseDouble(input.getValue().replace(',', '.')) / scale;
            if (Double.isFinite(value)) {
                parsed = Math.max(minimum, Math.min(maximum, value));
                // parsed unboxes here, so this is a numeric comparison.
                clamped = parsed != value;
            }
        } catch (NumberFormatException ignored) {
        }
        apply.active = parsed != null;
    }

    private void commit() {
        // Enter with invalid text does nothing, though the key is still consumed.
        if (parsed == null) {
            return;
        }
        double value = parsed;
        // Writes the normalised value back into the box before handing it to the setter.
        input.setValue(number(value * scale));
        set.accept(value);
        VeltaLio.save();
        onClose();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float partial) {
        g.pose().pushMatrix();
        try {
            g.nextStratum();
            // Drawn on a new stratum so the dialog covers anything drawn before it.
            g.fill(0, 0, width, height, 0xF0101318);
            super.extractRenderState(g, mx, my, partial);
            g.centeredText(font, title, width / 2, top, -1);
            g.centeredText(font, label, width / 2, top + 22, 0xFFE0E3E7);
            g.centeredText(
                font,
                Component.translatable(
                    "veltalio.precise.range",
                    number(minimum * scale),
                    number(maximum * scale),
                    Component.translatable(unit)
                ),
                width / 2,
                top + 70,
                0xFFB7C0CB
            );
            // An invalid message replaces the clamping note; at most one of the two is shown.
            if (parsed == null) {
                g.centeredText(font, Component.translatable("veltalio.precise.invalid"), width / 2, top + 86, 0xFFFF9D9D);
            } else if (clamped) {
                g.centeredText(
                    font,
                    Component.translatable(
                        "veltalio.precise.clamped",
                        number(parsed * scale),
                        Component.translatable(unit)
                    ),
                    width / 2,
                    top + 86,
                    0xFFE4C986
                );
            }
        } finally {
            g.pose().popMatrix();
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == GLFW.GLFW_KEY_ENTER || event.key() == GLFW.GLFW_KEY_KP_ENTER) {
            commit();
            return true;
        }
        // The settings key cancels like the Cancel button; Escape reaches super.keyPressed, which
        // calls onClose.
        if (SettingsUi.matches(event)) {
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }
}
