/*
 * Draws the camera signal-loss and reconnect overlay and tracks when a respawn or reconnect
 * request has gone through. arm and requestRespawn start or advance the shared SignalSequence,
 * reconnect does the same and then runs the original button's press action, and observe feeds
 * world, player and screen state into the sequence. drawReconnect calls observe first and then
 * paints either the reconnecting screen or the fading connected screen, using background for the
 * noise layers and line for the label. requestedPlayer and requestWasDead are set when a request
 * is accepted and cleared once the sequence is back to IDLE. Animation comes from nanoTime elapsed
 * values hashed through noise, so the same elapsed time gives the same noise pattern.
 */
package dev.veltalio;

import dev.veltalio.mixin.SignalButtonAccessor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.resources.Identifier;

public final class CameraSignal {
    private static final Identifier STATIC = Identifier.fromNamespaceAndPath("veltalio", "textures/gui/signal_noise.png");
    private static final FontDescription FONT = new FontDescription.Resource(Identifier.fromNamespaceAndPath("veltalio", "recorder"));
    /**
     * Labels are matched by reference in line, so DISCONNECTED and RECONNECT draw red and the
     * others near-white.
     */
    public static final Component DISCONNECTED = text("CAM DISCONNECTED"), RECONNECT = text("CAM RECONNECT");
    private static final Component CONNECTED = text("CAM CONNECTED"), CONNECTING = text("CAM RECONNECTING");
    public static final SignalSequence SEQUENCE = new SignalSequence();
    /**
     * Held only for an identity comparison in observe, so it is typed as Object.
     */
    private static Object requestedPlayer;
    private static boolean requestWasDead;
    private CameraSignal() {}
    private static Component text(String value) { return Component.literal(value).withStyle(s -> s.withFont(FONT)); }
    /**
     * The overlay runs only when the mod is enabled, the FIELDTAPE profile is active and the
     * signal screen setting is on.
     */
    public static boolean available() { return VeltaLio.config.enabled && VeltaLio.profile() == CameraProfile.FIELDTAPE && VeltaLio.settings().signalScreen; }
    /**
     * Clears any earlier request so a new loss starts without a stale player reference.
     */
    public static void arm(Screen screen) { requestedPlayer = null; SEQUENCE.lost(Minecraft.getInstance().getConnection(), System.nanoTime()); }
    public static void requestRespawn() {
        if (!available()) return;
        var mc = Minecraft.getInstance();
        long now = System.nanoTime();
        // Start a signal loss first if none is running, so the request has a sequence to act on.
        if (SEQUENCE.phase() == SignalSequence.Phase.IDLE && mc.player != null) SEQUENCE.lost(mc.getConnection(), now);
        if (SEQUENCE.request(mc.getConnection(), now)) {
            // Remember the requesting player and whether it was dead, so observe() can tell
            // when the respawn has actually happened.
            requestedPlayer = mc.player;
            requestWasDead = mc.player != null && mc.player.isDeadOrDying();
        }
    }
    /**
     * The original press action runs only if the button is active and the sequence accepted the
     * request.
     */
    public static void reconnect(Button original) { if (original.active && SEQUENCE.request(Minecraft.getInstance().getConnection(), System.nanoTime())) { requestedPlayer = Minecraft.getInstance().player; requestWasDead = requestedPlayer != null && Minecraft.getInstance().player.isDeadOrDying(); ((SignalButtonAccessor) original).bodycam$press().onPress(original); } }
    public static void observe() {
        var mc = Minecraft.getInstance();
        boolean world = mc.level != null && mc.player != null;
        // Spectators count as alive even while dead or dying.
        boolean alive = world && (!mc.player.isDeadOrDying() || mc.player.isSpectator());
        // While reconnecting, wait for a different player object or for the requesting
        // player to go from dead to alive.
        boolean acknowledged = SEQUENCE.phase() != SignalSequence.Phase.RECONNECTING
                || requestedPlayer == null || mc.player != requestedPlayer
                || requestWasDead && alive;
        // Only let the sequence finish once no screen is open over the world.
        SEQUENCE.observe(mc.getConnection(), available(), world, alive,
            world && mc.gui.screen() == null && acknowledged, System.nanoTime());
        // Dropping the reference here lets the next request start clean.
        if (SEQUENCE.phase() == SignalSequence.Phase.IDLE) requestedPlayer = null;
    }
    public static void drawReconnect(GuiGraphicsExtractor g) {
        observe();
        var mc = Minecraft.getInstance();
        if (mc.gui.screen() != null) return;
        boolean waiting = SEQUENCE.phase() == SignalSequence.Phase.RECONNECTING;
        if (!waiting && SEQUENCE.phase() != SignalSequence.Phase.CONNECTED) return;
        g.pose().pushMatrix(); g.nextStratum();
        try {
            if (waiting) {
                long reconnecting = SEQUENCE.elapsed(System.nanoTime());
                background(g, reconnecting, false, 1);
                // Text is 9 units high before scaling, so subtracting 4.5 × scale centres it
                // vertically.
                line(g, CONNECTING, g.guiWidth() / 2, g.guiHeight() / 2 - Math.round(4.5F * scale(g, CONNECTING)), scale(g, CONNECTING), .94, reconnecting);
                return;
            }
            long connected = SEQUENCE.connectedElapsed(System.nanoTime());
            double seconds = connected * 1.0e-9;
            // Smoothstep fade: at 0.28 s fade is 1, at 0.415 s it is 0.5, and from 0.55 s on it is
            // 0.
            double fade = 1 - smooth((seconds - .28) / .27);
            background(g, connected, false, fade);
            line(g, CONNECTED, g.guiWidth() / 2, g.guiHeight() / 2 - Math.round(4.5F * scale(g, CONNECTED)),
                scale(g, CONNECTED), fade, connected + 180_000_000L);
        } finally { g.pose().popMatrix(); }
    }
    public static float scale(GuiGraphicsExtractor g, Component label) { return scale(g.guiWidth(), g.guiHeight(), label); }
    public static float scale(int guiWidth, int guiHeight, Component label) {
        // Sizing against the wider of DISCONNECTED and the label keeps the labels at one scale
        // when DISCONNECTED is the widest.
        int width = Math.max(Minecraft.getInstance().font.width(DISCONNECTED), Minecraft.getInstance().font.width(label));
        // Scale is capped at guiHeight / 180 and by the width with 24 px of margin, and never
        // drops below 0.2. For a 640×360 GUI and a 90 px label: min(2, 616 / 90) = 2.
        return Math.max(.2F, Math.min(guiHeight / 180.0F, (guiWidth - 24.0F) / Math.max(1, width)));
    }
    public static void status(GuiGraphicsExtractor g, int y, long elapsed) {
        Component label = SEQUENCE.phase() == SignalSequence.Phase.RECONNECTING ? CONNECTING : DISCONNECTED;
        line(g, label, g.guiWidth() / 2, y, scale(g, label), .94, elapsed);
    }
    public static void line(GuiGraphicsExtractor g, Component label, int center, int y, float scale, double opacity, long elapsed) {
        // Labels below 2% opacity are skipped.
        if (opacity < 0.02) return;
        // slice advances every 66,666,667 ns, about 15 times a second, and seeds this frame's
        // shift bits.
        int slice = (int) (elapsed / 66_666_667L), noise = noise(slice * 97 + 11);
        // Tearing happens during the first 260 ms or on every 43rd slice, and only when glitch is
        // above zero.
        double glitch = PresentationFeatures.signalGlitch(); boolean tear = glitch > 0 && elapsed > 0 && (elapsed < 260_000_000L || slice % 43 == 0);
        int bands = tear ? 5 : 1, height = Math.max(1, Math.round(9 * scale));
        for (int band = 0; band < bands; band++) {
            // Each band takes 3 bits of noise, giving a shift of -3 to 4 multiplied by glitch and
            // scale.
            int shift = tear ? Math.round(((noise >>> band * 5 & 7) - 3) * (float) glitch * scale) : 0;
            // Scissor clips each pass to one fifth of the text height: a height of 18 gives rows
            // 0–3, 3–7, 7–10, 10–14 and 14–18.
            if (tear) g.enableScissor(0, y + height * band / bands, g.guiWidth(), y + height * (band + 1) / bands);
            g.pose().pushMatrix(); g.pose().translate(center + shift, y); g.pose().scale(scale);
            int color = label == DISCONNECTED || label == RECONNECT ? 0xFFE52828 : 0xFFF0F2F3;
            g.text(Minecraft.getInstance().font, label, -Minecraft.getInstance().font.width(label) / 2, 0, alpha(color, opacity), false);
            g.pose().popMatrix(); if (tear) g.disableScissor();
        }
    }
    public static void background(GuiGraphicsExtractor g, long elapsed, boolean prelude, double opacity) {
        // The dark base fill is drawn even when glitch is off.
        int width = g.guiWidth(), height = g.guiHeight(); g.fill(0, 0, width, height, alpha(0xFF030405, opacity));
        double glitch = PresentationFeatures.signalGlitch(); if (glitch <= 0 || opacity < 0.02) return;
        int slice = (int) (elapsed / 66_666_667L), frame = noise(slice) & 3, columns = 96;
        // The tear row changes every third slice.
        int tearY = Math.floorMod(noise(slice / 3 + 37), Math.max(1, height));
        double sliceAmount = (prelude ? .82 : .34) * Math.min(1, glitch) * opacity;
        for (int i = 0; i < columns; i++) {
            int bits = noise(i * 53 + (slice / 3) * 19), value = bits >>> 24 & 0xFF;
            int color = alpha(0xFF000000 | value << 16 | value << 8 | value, sliceAmount);
            int x0 = i * width / columns, x1 = (i + 1) * width / columns;
            g.fill(x0, 0, x1, tearY, color);
            int shift = (bits >>> 12 & 7) - 3;
            // Shifted columns wrap around the screen width with floorMod. At width 960 the step is
            // 2, so shifts range from -6 to 8 px.
            int shifted = Math.floorMod(x0 + shift * Math.max(1, width / 480), width);
            g.fill(shifted, tearY, Math.min(width, shifted + x1 - x0), height, color);
        }
        // frame (0–3) selects one of four 512-high rows of the 1024×2048 noise texture, stretched
        // over the screen.
        double amount = Math.min(1, glitch) * (prelude ? .90 : .52) * opacity; g.blit(RenderPipelines.GUI_TEXTURED, STATIC, 0, 0, 0, frame * 512.0F, width, height, 1024, 512, 1024, 2048, alpha(0xFFFFFFFF, amount));
        for (int i = 0, count = prelude ? 14 : 5; i < count; i++) {
            int bits = noise(slice * 131 + i * 47);
            int y = Math.floorMod(bits, Math.max(1, height)), x = Math.floorMod(bits >>> 8, Math.max(1, width));
            int barWidth = Math.max(3, width / 16 + Math.floorMod(bits >>> 16, Math.max(1, width / 3)));
            int barHeight = Math.max(1, height / (prelude ? 110 : 240));
            // Glitch is capped at 2 here, so prelude bars reach an alpha of at most 76.
            int value = (int) ((prelude ? 38 : 15) * Math.min(2, glitch) * opacity);
            g.fill(x, y, Math.min(width, x + barWidth), Math.min(height, y + barHeight), (value << 24) | 0xC4C9CD);
        }
        // A dark roll band moves down one step every 7 ms and starts just above the top. At height
        // 360 it is 20 high and the cycle has 380 steps.
        int rollHeight = Math.max(4, height / 18), roll = (int) ((elapsed / 7_000_000L) % (height + rollHeight)) - rollHeight;
        if (roll < height) g.fill(0, Math.max(0, roll), width, Math.min(height, roll + rollHeight), alpha(0x32000000, opacity));
        // The fixed dark strip across the middle sits behind the centred label.
        int mid = height / 2; g.fill(0, Math.max(0, mid - height / 18), width, Math.min(height, mid + height / 18), alpha(0xCA000000, opacity));
        // In the prelude, every third slice adds a bright scan line at a hashed row.
        if (prelude && slice % 3 == 0) { int y = Math.floorMod(noise(slice + 71), Math.max(1, height)); g.fill(0, y, width, Math.min(height, y + Math.max(1, height / 120)), alpha(0x65CAD0D3, opacity * Math.min(1, glitch))); }
    }
    private static double smooth(double t) { t = Math.clamp(t, 0, 1); return t * t * (3 - 2 * t); }
    /**
     * Only the alpha byte is scaled: 0xFF at opacity 0.5 becomes 0x7F, and the RGB bits are kept.
     */
    private static int alpha(int color, double opacity) { return ((int) ((color >>> 24) * Math.clamp(opacity, 0, 1))) << 24 | (color & 0x00FFFFFF); }
    // Integer hash used as a deterministic per-frame random source.
    private static int noise(int x) { x = (x ^ (x >>> 16)) * 0x7feb352d; x = (x ^ (x >>> 15)) * 0x846ca68b; return x ^ (x >>> 16); }
}
