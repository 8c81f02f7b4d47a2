/*
 * Builds a paged settings screen whose widgets edit the active camera profile's settings live
 * through getter and setter lambdas. `init` first computes the panel geometry (`left`, `column`,
 * `stride`, `rowsTop`), which `x()` and `y()` then use to place each toggle, slider, speed slider
 * and cycle button on a two-column grid. Sliders register a right-click action in `preciseValues`
 * that opens a `NumericValueScreen` for exact entry, and cycle buttons register a reverse step in
 * `reverseCycles`; `mouseClicked` checks both maps before normal handling. Settings are written to
 * disk whenever the screen is removed, and closing returns to the parent screen.
 */
package dev.veltalio;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;
import java.util.function.IntConsumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public final class ClassicSettingsScreen extends Screen {
    private final Screen parent;
    private int page;
    private int left;
    private int column;
    private int stride;
    private int rowsTop;

    public ClassicSettingsScreen(Screen parent) {
        super(Component.translatable("veltalio.settings"));
        this.parent = parent;
    }

    /**
     * Page 0, 1 and 2 select the first three layouts in `init`; any other value falls through to
     * the last branch.
     */
    public ClassicSettingsScreen(Screen parent, int page) {
        this(parent);
        this.page = page;
    }

    public Screen parentScreen() {
        return parent;
    }

    /**
     * `LinkedHashMap` keeps registration order, so if widgets ever overlap, the first-registered
     * match handles the right click.
     */
    private final Map<Button, Runnable> reverseCycles = new LinkedHashMap<>();
    private final Map<AbstractSliderButton, Runnable> preciseValues = new LinkedHashMap<>();

    @Override
    protected void init() {
        // `init` runs again on resize and on `rebuildWidgets`, so the maps are emptied to drop
        // widgets from the previous layout, which could otherwise still catch right clicks at
        // their old positions.
        reverseCycles.clear();
        preciseValues.clear();
        // The panel is capped at 460 px and keeps a 12 px margin per side on narrow windows; for a
        // width of 400 the panel is 376, `left` is 12 and each column is 184.
        int panel = Math.min(460, width - 24);
        left = (width - panel) / 2;
        column = (panel - 8) / 2;
        int top = SettingsLayout.top(height);
        // Rows begin 2 px above the y that the tabs return, so every widget position below depends
        // on the tabs being added first.
        rowsTop = addTabs(panel, top) - 2;
        // Six rows share the height between `rowsTop` and a 48 px footer reserve, clamped to
        // 20..32 px; for a height of 300 and `rowsTop` 80, (300-80-48)/6 gives a stride of 28.
        stride = Math.clamp((height - rowsTop - 48) / rowCount(), 20, 32);
        // Every lambda below captures this settings object, so the widgets edit whichever profile
        // was active when `init` ran.
        LensConfig.ProfileSettings s = VeltaLio.settings();
        if (page == 0) {
            // The trailing 5 lets the slider span 0 to 5, shown as 0% to 500%.
            slider(0, 0, "veltalio.motion", () -> s.motion, v -> s.motion = v, 5);
            slider(1, 0, "veltalio.inertia", () -> s.inertia, v -> s.inertia = v, 5);
            slider(0, 1, "veltalio.breathing", () -> s.breathing, v -> s.breathing = v, 5);
            slider(1, 1, "veltalio.impacts", () -> s.impacts, v -> s.impacts = v, 5);
            slider(0, 2, "veltalio.direction_lean", () -> s.directionLean, v -> s.directionLean = v, 5);
            // The slider shows 0 while the loose mount is off; any positive value turns it on, and
            // zero turns it off.
            slider(1, 2, "veltalio.loose_strength", () -> s.looseMount ? s.looseMountStrength : 0, v -> {
                s.looseMount = v > 0;
                s.looseMountStrength = v;
            }, 5);
            speed(0, 3, "veltalio.stabilization_speed", () -> s.stabilizationSpeed, v -> s.stabilizationSpeed = v);
            speed(1, 3, "veltalio.mount_return_speed", () -> s.looseMountReturnSpeed, v -> s.looseMountReturnSpeed = v);
            // With no maximum given, the slider spans 0 to 2.
            slider(0, 4, "veltalio.height", () -> s.height, v -> s.height = v);
            // The slider position is `followDelay`/0.5, so it covers 0 to 0.5 s in 50 steps; a
            // position of 0.5 rounds to step 25, storing 0.25 and labelling 250 ms.
            var delay = new AbstractSliderButton(x(1), y(4), column, 20, Component.empty(),
                    s.followDelay / 0.5) {
                {
                    // Runs once at construction so the label shows the current delay before the
                    // slider is first moved.
                    updateMessage();
                }

                @Override
                protected void updateMessage() {
                    setMessage(Component.translatable("veltalio.follow_delay",
                            Math.round(value * 50) * 10L));
                }

                @Override
                protected void applyValue() {
                    s.followDelay = Math.round(value * 50) * 0.01;
                }
            };
            addRenderableWidget(delay);
            // Range 0..0.5 with scale 1000 matches the label's seconds-to-milliseconds display,
            // and the ms unit makes `precise` pick the follow tooltip.
            precise(delay, "veltalio.follow.label", () -> s.followDelay, v -> s.followDelay = v, 0.5, 1000,
                    "veltalio.unit.ms");
            // This toggle is global config, not per-profile, so it affects every profile.
            toggle(0, 5, "veltalio.enabled", () -> VeltaLio.config.enabled, v -> VeltaLio.config.enabled = v);
            toggle(1, 5, "veltalio.stablefov", () -> s.stableFov, v -> s.stableFov = v);
        } else if (page == 1) {
            slider(0, 0, "veltalio.optics", () -> s.optics, v -> s.optics = v, 5);
            slider(1, 0, "veltalio.frame_roundness", () -> s.frameRoundness, v -> s.frameRoundness = v, 5);
            slider(0, 1, "veltalio.darkening", () -> s.darkening, v -> s.darkening = v);
            slider(1, 1, "veltalio.fov", () -> s.wideAngle, v -> s.wideAngle = v);
            // The current scale is snapped to the first choice not more than 0.01 below it, then
            // stepped with wrap-around: 1.3 snaps to 1.5 and +1 gives 2; 4 steps +1 to 1; 1 steps
            // -1 to 4.
            cycle(0, 2, this::quality, step -> {
                double[] choices = {1, 1.25, 1.5, 2, 2.5, 3, 3.5, 4};
                int i = 0;
                while (i < choices.length - 1 && choices[i] < s.renderScale - 0.01) i++;
                s.renderScale = choices[Math.floorMod(i + step, choices.length)];
            }, "veltalio.quality.hint");
            toggle(1, 2, "veltalio.aa", () -> s.antiAliasing, v -> s.antiAliasing = v);
            toggle(0, 3, "veltalio.post", () -> s.postProcessing, v -> s.postProcessing = v);
            toggle(1, 3, "veltalio.color", () -> s.colorGrade, v -> s.colorGrade = v);
        } else if (page == 2) {
            toggle(0, 0, "veltalio.exposure", () -> s.automaticExposure, v -> s.automaticExposure = v);
            toggle(1, 0, "veltalio.whitebalance", () -> s.automaticWhiteBalance, v -> s.automaticWhiteBalance = v);
            toggle(0, 1, "veltalio.lowlight", () -> s.lowLightSensor, v -> s.lowLightSensor = v);
            toggle(1, 1, "veltalio.waterdrops", () -> s.waterDrops, v -> s.waterDrops = v);
            slider(0, 2, "veltalio.grain", () -> s.grain, v -> s.grain = v, 5);
            // As with loose strength, the slider shows 0 while interference is disabled globally,
            // and any positive value re-enables it.
            if (PresentationFeatures.EXPERIMENTAL)
                slider(1, 2, "veltalio.interference",
                        () -> VeltaLio.config.interferenceEnabled ? s.interference : 0,
                        v -> { s.interference = v; VeltaLio.config.interferenceEnabled = v > 0; }, 5);
            slider(0, 3, "veltalio.condensation", () -> s.condensation, v -> s.condensation = v, 5);
            if (SettingsUi.TABLET)
                addRenderableWidget(Button
                        .builder(SettingsUi.menuLabel(true), b -> SettingsUi.switchMenu(true, parent))
                        .bounds(x(1), y(3), column, 20).build());
        } else {
            toggle(0, 0, "veltalio.overlay", () -> s.recordingOverlay, v -> s.recordingOverlay = v);
            // The change ignores the step, so left and right clicks both flip the side.
            cycle(1, 0,
                    () -> Component.translatable("veltalio.overlay_position").append(": ")
                            .append(Component.translatable(s.overlayLeft ? "veltalio.left" : "veltalio.right")),
                    step -> s.overlayLeft = !s.overlayLeft, "veltalio.cycle_hint");
            toggle(0, 1, "veltalio.overlay_rec", () -> s.overlayRec, v -> s.overlayRec = v);
            toggle(1, 1, "veltalio.overlay_date", () -> s.overlayDate, v -> s.overlayDate = v);
            toggle(0, 2, "veltalio.overlay_timer", () -> s.overlayTimer, v -> s.overlayTimer = v);
            toggle(1, 2, "veltalio.crosshair", () -> s.showCrosshair, v -> s.showCrosshair = v);
            toggle(0, 3, "veltalio.signal_screen", () -> s.signalScreen, v -> s.signalScreen = v);
            if (PresentationFeatures.EXPERIMENTAL)
                slider(1, 3, "veltalio.signal_glitch", () -> s.signalGlitch, v -> s.signalGlitch = v, 2);
        }
        int bottom = SettingsLayout.settingsFooter(height, rowsTop);
        // The returned widths are in reset, help, done order, sized from the three label widths.
        int[] widths = SettingsLayout.footerWidths(panel, font.width(Component.translatable("veltalio.reset")),
                font.width(Component.translatable("veltalio.help")), font.width(Component.translatable("gui.done")));
        int footerWidth = widths[0], helpWidth = widths[1], doneWidth = widths[2];
        // Reset replaces only the active profile's settings with defaults, so the rebuild is
        // needed: the old widgets' lambdas still point at the replaced settings object.
        addRenderableWidget(Button
                .builder(Component.translatable("veltalio.reset"), b -> {
                    if (VeltaLio.profile() == CameraProfile.FIELDTAPE) {
                        VeltaLio.config.fieldtape = LensConfig.defaults(CameraProfile.FIELDTAPE);
                    } else {
                        VeltaLio.config.trailcam = LensConfig.defaults(CameraProfile.TRAILCAM);
                    }
                    VeltaLio.config.interferenceEnabled = false;
                    VeltaLio.RIG.reset();
                    rebuildWidgets();
                })
                .bounds(left, bottom, footerWidth, 20).build());
        // Help pages are numbered from 1, hence `page + 1`.
        addRenderableWidget(HelpScreen.button(this, page + 1, left + footerWidth + 4, bottom, helpWidth));
        addRenderableWidget(Button
                .builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(left + panel - doneWidth, bottom, doneWidth, 20).build());
    }

    /**
     * String concatenation of a double shows whole values with a decimal, for example "2.0×", and
     * 1.25 as "1.25×".
     */
    private Component quality() {
        return Component.translatable("veltalio.quality").append(": " + VeltaLio.settings().renderScale + "×");
    }

    /**
     * Six rows, matching the highest row index, 5, used on the first page; the row stride is
     * divided by this.
     */
    private int rowCount() {
        return 6;
    }

    private int addTabs(int panel, int top) {
        // The four tabs and the addon pages; rows start 2 px above the y returned below the tabs,
        // which is top + 42 for a single row.
        return SettingsTabs.add(this, "base:" + page, left, top + 16, panel, this::addRenderableWidget);
    }

    private void cycle(int col, int row, Supplier<Component> label,
            IntConsumer change, String hint) {
        var button = Button.builder(label.get(), b -> {
            // Left click steps forward and relabels from the supplier, so the label reflects
            // whatever the change stored.
            change.accept(1);
            b.setMessage(label.get());
        }).bounds(x(col), y(row), column, 20).tooltip(Tooltip.create(Component.translatable(hint))).build();
        // The reverse step is registered for `mouseClicked` to run on a right click over this
        // button.
        reverseCycles.put(button, () -> {
            change.accept(-1);
            button.setMessage(label.get());
        });
        addRenderableWidget(button);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean twice) {
        // Right clicks try precise entry first, then reverse cycles; a right click hitting neither
        // falls through to the default handling.
        if (event.button() == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            for (var entry : preciseValues.entrySet())
                if (entry.getKey().isMouseOver(event.x(), event.y())) {
                    entry.getValue().run();
                    return true;
                }
        }
        if (event.button() == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            for (var entry : reverseCycles.entrySet())
                if (entry.getKey().isMouseOver(event.x(), event.y())) {
                    entry.getValue().run();
                    return true;
                }
        }
        return super.mouseClicked(event, twice);
    }

    /**
     * The second column starts one column width plus the 8 px gap to the right of the first.
     */
    private int x(int col) {
        return left + col * (column + 8);
    }

    private int y(int row) {
        return rowsTop + row * stride;
    }

    private void toggle(int col, int row, String key,
            BooleanSupplier get, Consumer<Boolean> set) {
        var button = Button
                .builder(toggleLabel(key, get.getAsBoolean()), b -> {
                    // The new state is read back after setting, so the label shows what the setter
                    // actually stored.
                    set.accept(!get.getAsBoolean());
                    b.setMessage(toggleLabel(key, get.getAsBoolean()));
                }).bounds(x(col), y(row), column, 20).build();
        // Only the exposure and low-light toggles get tooltips.
        if (key.equals("veltalio.exposure")) button.setTooltip(Tooltip
                .create(Component.translatable("veltalio.exposure.hint")));
        if (key.equals("veltalio.lowlight")) button.setTooltip(Tooltip
                .create(Component.translatable("veltalio.lowlight.hint")));
        addRenderableWidget(button);
    }

    private static Component toggleLabel(String key, boolean enabled) {
        return Component.translatable(key).append(": ")
                .append(Component.translatable(enabled ? "options.on" : "options.off"));
    }

    private void slider(int col, int row, String key,
            DoubleSupplier get, DoubleConsumer set) {
        // The default maximum of 2 gives a 0% to 200% range.
        slider(col, row, key, get, set, 2);
    }

    private void slider(int col, int row, String key,
            DoubleSupplier get, DoubleConsumer set, double maximum) {
        var slider = new AbstractSliderButton(x(col), y(row), column, 20,
                Component.empty(), get.getAsDouble() / maximum) {
            {
                updateMessage();
                setTooltip(Tooltip.create(Component.translatable(
                        key.equals("veltalio.grain") ? "veltalio.grain.hint" : "veltalio.strength.hint")));
            }

            @Override
            protected void updateMessage() {
                // The label is the stored value as a percent; with a maximum of 5 and a position
                // of 0.3 it reads "150%". At exactly zero it ends with the Off text instead.
                setMessage(Component.translatable(key)
                        .append(value == 0 ? ": "
                                : ": " + String.format(Locale.ROOT, "%.0f%%", value * maximum * 100)));
                if (value == 0) setMessage(getMessage().copy().append(Component.translatable("options.off")));
            }

            @Override
            protected void applyValue() {
                set.accept(value * maximum);
            }
        };
        addRenderableWidget(slider);
        // Exact entry uses the same 0..maximum range, shown in percent.
        precise(slider, key, get, set, maximum, 100, "veltalio.unit.percent");
    }

    private void speed(int col, int row, String key, DoubleSupplier get,
            DoubleConsumer set) {
        // Positions 0..1 map linearly to speeds 0.1..5.0; a stored 1.0 sits at 0.9/4.9, about
        // 0.18, and is labelled 100%.
        var slider = new AbstractSliderButton(x(col), y(row), column, 20,
                Component.empty(), (get.getAsDouble() - 0.1) / 4.9) {
            {
                updateMessage();
            }

            @Override
            protected void updateMessage() {
                setMessage(Component.translatable(key)
                        .append(": " + Math.round((0.1 + value * 4.9) * 100) + "%"));
            }

            @Override
            protected void applyValue() {
                set.accept(0.1 + value * 4.9);
            }
        };
        addRenderableWidget(slider);
        // Exact entry is limited to the slider's 0.1 to 5 range.
        preciseValues.put(slider, () -> minecraft.gui.setScreen(new NumericValueScreen(this,
                Component.translatable(key), get, set, 0.1, 5, 100, "veltalio.unit.percent")));
        // The per-key hint comes first, followed on a new line by the shared speed hint.
        slider.setTooltip(Tooltip.create(Component.translatable(key + ".hint")
                .append("\n").append(Component.translatable("veltalio.speed.hint"))));
    }

    private void precise(AbstractSliderButton slider, String key,
            DoubleSupplier get, DoubleConsumer set, double maximum,
            double scale, String unit) {
        // The numeric screen gets this screen as its parent, so leaving it returns here and
        // triggers `init` again.
        preciseValues.put(slider, () -> minecraft.gui.setScreen(new NumericValueScreen(this,
                Component.translatable(key), get, set, 0, maximum, scale, unit)));
        // The ms unit identifies the follow-delay slider; every other slider takes its hint from
        // `hint()`.
        slider.setTooltip(Tooltip.create(Component.translatable(
                unit.equals("veltalio.unit.ms") ? "veltalio.follow.hint" : hint(key))));
    }

    private static String hint(String key) {
        // Keys listed here have their own hint text; any other key falls back to the shared
        // strength hint.
        return switch (key) {
            case "veltalio.motion", "veltalio.inertia", "veltalio.breathing", "veltalio.impacts",
                    "veltalio.direction_lean", "veltalio.loose_strength", "veltalio.height", "veltalio.grain" ->
                key + ".hint";
            default -> "veltalio.strength.hint";
        };
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g,
            int mx, int my, float partial) {
        super.extractRenderState(g, mx, my, partial);
        // The title is drawn after the widgets, at the same top that the layout uses.
        g.centeredText(font, title, width / 2, SettingsLayout.top(height), -1);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // The settings key also closes the screen, returning to the parent.
        if (SettingsUi.matches(event)) {
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void removed() {
        // This runs whenever another screen replaces this one, including the numeric and help
        // screens, so edits are saved before leaving.
        VeltaLio.save();
    }

    @Override
    public void onClose() {
        // Replacing the screen calls `removed()`, which saves the settings.
        minecraft.gui.setScreen(parent);
    }
}
