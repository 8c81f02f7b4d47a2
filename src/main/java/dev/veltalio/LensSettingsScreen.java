/*
 * A three-page settings tablet that animates in and out, converts screen-space mouse input into
 * the tablet's local coordinates before widgets see it, and writes edits straight into the active
 * profile settings through getter and setter lambdas. init builds the widgets for the current
 * page; tab buttons change the page and call rebuildWidgets, which runs init again. Each frame
 * draws the tablet under its transform, then the widgets, then a display pass over the controls
 * list. Input is ignored while the animation is not interactive. Escape starts the close
 * animation, tick switches to the parent once it ends, and removed saves the config.
 */
package dev.veltalio;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

import org.joml.Vector2f;
import org.lwjgl.glfw.GLFW;

public final class LensSettingsScreen extends Screen {
    private final Screen parent;
    private int page;
    /**
     * The open animation is timed from construction, not from the first frame.
     */
    private final TabletMotion motion = new TabletMotion(System.nanoTime());
    /**
     * Built fresh on every call from the current size and animation progress, so the transform
     * follows both resizing and the animation.
     */
    private TabletView view() { return new TabletView(width, height, motion.progress(System.nanoTime())); }

    public LensSettingsScreen(Screen parent) {
        super(Component.translatable("veltalio.settings"));
        this.parent = parent;
    }

    private final TabletDisplay display = new TabletDisplay();
    private final TabletCursor cursor = new TabletCursor();
    /**
     * Mirrors the widgets that the display pass paints; rebuilt together with the screen's own
     * widget list.
     */
    private final List<TabletControls.Painted> controls = new ArrayList<>();
    private <T extends AbstractWidget & TabletControls.Painted> T control(T widget) {
        controls.add(widget);
        return addRenderableWidget(widget);
    }

    @Override
    protected void init() {
        // rebuildWidgets runs init again, so without this clear the controls of earlier pages
        // would pile up and be painted twice.
        controls.clear();
        // The lambdas below capture this object; after a reset the screen is rebuilt so they
        // capture the new settings object.
        LensConfig.ProfileSettings s = VeltaLio.settings();
        control(new TabletControls.Action(434, 112, 96, 28, "veltalio.help", TabletControls.Role.NAV,
                null, b -> minecraft.gui.setScreen(new HelpScreen(this, page + 1))));
        toggle(430, 78, 100, 26, "veltalio.enabled", () -> VeltaLio.config.enabled, v -> VeltaLio.config.enabled = v);
        for (int i = 0; i < 3; i++) {
            // The lambda needs an effectively final copy of the loop index.
            int selected = i;
            TabletControls.Action tab = new TabletControls.Action(110 + i * 108, 112, 96, 28,
                    "veltalio.tab." + i, TabletControls.Role.NAV, null, b -> {
                        page = selected;
                        rebuildWidgets();
                    });
            tab.selected = i == page;
            control(tab);
        }
        if (page == 0) {
            slider(110, 158, 200, "veltalio.motion", () -> s.motion, v -> s.motion = v);
            slider(330, 158, 200, "veltalio.inertia", () -> s.inertia, v -> s.inertia = v);
            slider(110, 210, 200, "veltalio.height", () -> s.height, v -> s.height = v);
            slider(330, 210, 200, "veltalio.breathing", () -> s.breathing, v -> s.breathing = v);
            slider(110, 262, 200, "veltalio.impacts", () -> s.impacts, v -> s.impacts = v);
            // The slider spans 0..1 for a delay of 0 to 0.5 s, snapped to 10 ms steps: a value of
            // 0.37 gives round(18.5) = 19, which shows as 190 ms and stores 0.19 s.
            control(new TabletControls.Slider(330, 262, 200, s.followDelay / 0.5,
                    "veltalio.follow.label") {
                { updateMessage(); }
                @Override protected void updateMessage() {
                    setMessage(Component.translatable("veltalio.follow_delay",
                            Math.round(this.value * 50) * 10L));
                }
                @Override public String readout() {
                    return I18n.get("veltalio.time_ms", Math.round(this.value * 50) * 10L);
                }
                @Override protected void applyValue() {
                    s.followDelay = Math.round(this.value * 50) * 0.01;
                }
            });
            toggle(110, 306, 200, 26, "veltalio.loose_mount", () -> s.looseMount, v -> s.looseMount = v);
            toggle(330, 306, 200, 26, "veltalio.crosshair", () -> s.showCrosshair, v -> s.showCrosshair = v);
        } else if (page == 1) {
            toggle(110, 156, 200, 34, "veltalio.post", () -> s.postProcessing, v -> s.postProcessing = v);
            toggle(330, 156, 200, 34, "veltalio.stablefov", () -> s.stableFov, v -> s.stableFov = v);
            slider(110, 200, 200, "veltalio.optics", () -> s.optics, v -> s.optics = v);
            slider(330, 200, 200, "veltalio.darkening", () -> s.darkening, v -> s.darkening = v);
            slider(110, 244, 200, "veltalio.fov", () -> s.wideAngle, v -> s.wideAngle = v);
            control(new TabletControls.Action(330, 244, 200, 38, "veltalio.quality",
                    TabletControls.Role.QUALITY,
                    () -> BigDecimal.valueOf(s.renderScale).stripTrailingZeros().toPlainString() + "×",
                    b -> {
                        // Cycles 1 → 1.25 → 1.5 → 2 → 1; a value off this ladder moves to the next
                        // step above it, so 1.1 becomes 1.25.
                        s.renderScale = s.renderScale >= 2.0 ? 1.0 : s.renderScale < 1.25 ? 1.25 : s.renderScale < 1.5 ? 1.5 : 2.0;
                        b.setMessage(Component.translatable("veltalio.quality")
                                .append(": " + s.renderScale + "×"));
                    }
            ));
            toggle(110, 288, 200, 34, "veltalio.aa", () -> s.antiAliasing, v -> s.antiAliasing = v);
            toggle(330, 288, 200, 34, "veltalio.color", () -> s.colorGrade, v -> s.colorGrade = v);
        } else {
            toggle(110, 156, 200, 34, "veltalio.exposure", () -> s.automaticExposure, v -> s.automaticExposure = v);
            toggle(330, 156, 200, 34, "veltalio.whitebalance", () -> s.automaticWhiteBalance, v -> s.automaticWhiteBalance = v);
            toggle(110, 200, 200, 34, "veltalio.lowlight", () -> s.lowLightSensor, v -> s.lowLightSensor = v);
            toggle(330, 200, 200, 34, "veltalio.overlay", () -> s.recordingOverlay, v -> s.recordingOverlay = v);
            slider(110, 244, 200, "veltalio.grain", () -> s.grain, v -> s.grain = v);
            slider(330, 244, 200, "veltalio.interference", () -> s.interference, v -> s.interference = v);
            toggle(110, 288, 200, 34, "veltalio.waterdrops", () -> s.waterDrops, v -> s.waterDrops = v);
            // Switches to the classic menu through SettingsUi, handing over this screen's parent
            // rather than this screen.
            var menu = control(new TabletControls.Action(330, 288, 200, 34, "veltalio.ui.classic",
                    TabletControls.Role.MENU, null, b -> SettingsUi.switchMenu(false, parent)));
            menu.setMessage(SettingsUi.menuLabel(false));
        }
        // Reset replaces only the active profile's settings object: FIELDTAPE gets its profile
        // defaults, any other profile replaces the trailcam settings with a fresh object. The rig
        // is then reset and the widgets rebuilt so they bind to the new object.
        control(new TabletControls.Action(334, 78, 80, 26, "veltalio.reset.short",
                TabletControls.Role.RESET, null, b -> {
                if (VeltaLio.profile() == CameraProfile.FIELDTAPE) {
                    VeltaLio.config.fieldtape = LensConfig.defaults(CameraProfile.FIELDTAPE);
                } else {
                    VeltaLio.config.trailcam = new LensConfig.ProfileSettings();
                }
                VeltaLio.RIG.reset();
                rebuildWidgets();
            }));
    }

    private void toggle(int x, int y, int w, int h, String key,
                        BooleanSupplier get, Consumer<Boolean> set) {
        control(new TabletControls.Toggle(x, y, w, h, key, get, set));
    }

    private void slider(int x, int y, int w, String key,
                        DoubleSupplier get, DoubleConsumer set) {
        // Settings range 0..2 map onto the 0..1 slider, and the label shows value × 200 percent: a
        // setting of 1.3 gives slider 0.65, reads "130%", and writes back 0.65 × 2.
        control(new TabletControls.Slider(x, y, w, get.getAsDouble() / 2, key) {
            { updateMessage(); }
            @Override protected void updateMessage() {
                setMessage(Component.translatable(key).append(String.format(Locale.ROOT,
                        ": %.0f%%", this.value * 200)));
            }
            @Override protected void applyValue() { set.accept(value * 2); }
        });
    }

    @Override public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float partialTick) {}

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        double progress = motion.progress(System.nanoTime());
        // The backdrop alpha rises with the animation progress in the top byte; a progress of 0.5
        // gives alpha 62.
        g.fill(0, 0, width, height, (int) (progress * 125) << 24 | 0x30a0b);
        // Updated every frame from the raw mouse position so the smoothed cursor keeps moving even
        // without mouse events.
        cursor.update(minecraft.mouseHandler.getScaledXPos(minecraft.getWindow()),
                minecraft.mouseHandler.getScaledYPos(minecraft.getWindow()), width, height);
        TabletView tablet = view();
        // Hover tests need the cursor in tablet-local coordinates, the same space as the widget
        // bounds.
        Vector2f mouse = tablet.local(cursor.motion.x, cursor.motion.y);
        g.pose().pushMatrix();
        g.pose().mul(tablet.transform());
        tablet.draw(g);
        // A new stratum keeps the widgets above the tablet body just drawn.
        g.nextStratum();
        // -999 puts the mouse outside every widget, so nothing shows hover while the tablet is
        // still animating.
        super.extractRenderState(g, motion.interactive(System.nanoTime()) ? (int) mouse.x : -999,
                motion.interactive(System.nanoTime()) ? (int) mouse.y : -999, pt);
        display.draw(g, page, controls, width, height);
        g.pose().popMatrix();
        // The custom cursor is drawn in screen space, after the tablet transform has been popped.
        if (minecraft.getWindow().isFocused()) {
            display.drawCursor(g, cursor.motion.x, cursor.motion.y);
        }
    }

    /**
     * Feeds the event position into the smoothed cursor and rebuilds the event at the cursor's
     * tablet-local point, keeping the button info.
     */
    private MouseButtonEvent local(MouseButtonEvent event) {
        cursor.update(event.x(), event.y(), width, height);
        Vector2f p = view().local(cursor.motion.x, cursor.motion.y);
        return new MouseButtonEvent(p.x, p.y, event.buttonInfo());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        // The && short-circuits, so during the animation the cursor is not updated and the click
        // is dropped.
        return motion.interactive(System.nanoTime()) && super.mouseClicked(local(event), doubled);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Forwarded regardless of animation state, so a widget still receives the release of a
        // press made before the close animation began.
        return super.mouseReleased(local(event));
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (!motion.interactive(System.nanoTime())) return false;
        // The drag distance is converted into tablet scale as well, not only the position.
        Vector2f delta = view().delta(dx, dy);
        return super.mouseDragged(local(event), delta.x, delta.y);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double dx, double dy) {
        if (!motion.interactive(System.nanoTime())) return false;
        cursor.update(x, y, width, height);
        Vector2f p = view().local(cursor.motion.x, cursor.motion.y);
        return super.mouseScrolled(p.x, p.y, dx, dy);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Escape or the settings key starts the close animation; any other key reaches widgets
        // only when the tablet is interactive.
        if (event.key() != GLFW.GLFW_KEY_ESCAPE && !SettingsUi.matches(event))
            return motion.interactive(System.nanoTime()) && super.keyPressed(event);
        onClose();
        return true;
    }

    @Override
    public void tick() {
        // Polls once per tick; the actual screen switch happens here rather than in onClose.
        if (motion.finished(System.nanoTime())) minecraft.gui.setScreen(parent);
    }

    @Override
    public void removed() {
        // Releases the cursor and display resources; all slider and toggle edits are saved to disk
        // only at this point.
        cursor.close();
        display.close();
        VeltaLio.save();
    }

    @Override
    public void onClose() {
        // Only starts the close animation; the screen stays open until tick sees it finished.
        motion.close(System.nanoTime());
    }
}
