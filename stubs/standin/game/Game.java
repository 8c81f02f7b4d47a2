// Stand-in game driver (not the real game): opens the window, runs ticks (20/s) and frames (60/s) and the typed player commands.
package standin.game;

import com.mojang.blaze3d.platform.Window;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

/**
 * Options: {@code --commands FILE} (commands read before standard input), {@code --fps N} (frame rate, 60).
 * The commands are listed in {@link Commands}; the input ending counts as {@code quit}.
 */
public final class Game implements DeltaTracker {
    private static final String END = "\u0000end";
    private static final long TICK_NANOS = 50_000_000L;
    final Minecraft mc;
    final Window window;
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    private Commands commands;
    private final long frameNanos;
    /** What the last command waits for before the next one runs; null when nothing. */
    BooleanSupplier blocker;
    boolean running = true;
    long frames, ticks;
    private float partialTick;
    private long lastNanos;

    private Game(String[] args) throws IOException {
        int fps = 60;
        Path script = null;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--commands" -> script = Path.of(args[++i]);
                case "--fps" -> fps = Integer.parseInt(args[++i]);
                default -> System.err.println("[standin] unknown game option " + args[i]);
            }
        }
        frameNanos = 1_000_000_000L / fps;
        if (script != null) lines.addAll(Files.readAllLines(script, StandardCharsets.UTF_8));
        window = new Window(1280, 720, 2.0);
        mc = new Minecraft(window);
        newWorld();
    }

    /** A fresh level with the player at the spawn point, and no input held. */
    private void newWorld() {
        mc.spawn(new ClientLevel());
        commands = new Commands(this);
    }

    private static Game opened;

    /**
     * The game for tests: opened once per JVM (one window), then stepped by {@link #play} without
     * real-time pacing. Each call gives a fresh level and player at the spawn point, with no screen.
     */
    public static synchronized Game open() throws IOException {
        if (opened == null) opened = new Game(new String[0]);
        Game game = opened;
        game.mc.gui.setScreen(null);
        game.newWorld();
        game.step(1);
        return game;
    }

    /** Runs each command, then steps a tick and a frame at a time until it stops waiting. */
    public void play(String... commandLines) {
        for (String line : commandLines) {
            commands.execute(line);
            while (blocker != null && !blocker.getAsBoolean()) step(1);
            blocker = null;
        }
    }

    /** Advances the given number of ticks, each followed by one frame. */
    public void step(int count) {
        for (int i = 0; i < count; i++) {
            tick();
            partialTick = 0.0F;
            mc.gameRenderer.render(this, true);
            frames++;
        }
    }

    /** One tick with the held input. */
    private void tick() {
        commands.applyInput();
        mc.tick();
        ticks++;
    }

    public static void run(String[] args) throws IOException {
        Game game = new Game(args);
        Thread reader = new Thread(game::readInput, "standin-input");
        reader.setDaemon(true);
        reader.start();
        game.loop();
    }

    private void readInput() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) lines.add(line);
        } catch (IOException error) {
            System.err.println("[standin] input: " + error);
        }
        lines.add(END);
    }

    private void loop() {
        // One tick before any command settles the player on the ground.
        mc.tick();
        System.out.println("ready: stand-in world loaded; type 'help' for the commands");
        System.out.flush();
        lastNanos = System.nanoTime();
        long nextFrame = lastNanos;
        while (running) {
            runCommands();
            if (!running) break;
            long now = System.nanoTime();
            partialTick += (now - lastNanos) / (float) TICK_NANOS;
            lastNanos = now;
            int due = (int) partialTick;
            partialTick -= due;
            // After a long stall the game skips ahead rather than running a burst of catch-up ticks.
            for (int i = 0; i < Math.min(due, 10); i++) tick();
            mc.gameRenderer.render(this, true);
            window.updateDisplay();
            frames++;
            nextFrame = Math.max(nextFrame + frameNanos, System.nanoTime() - frameNanos);
            long wait = nextFrame - System.nanoTime();
            if (wait > 0) LockSupport.parkNanos(wait);
        }
        mc.gameRenderer.close();
        window.close();
        System.out.println("bye");
        System.out.flush();
    }

    /** Runs queued commands until one of them has to wait (for ticks or frames) or none is left. */
    private void runCommands() {
        while (running && (blocker == null || blocker.getAsBoolean())) {
            blocker = null;
            String line = lines.poll();
            if (line == null) return;
            if (line.equals(END)) {
                running = false;
                return;
            }
            commands.execute(line);
            System.out.flush();
        }
    }

    @Override public float getGameTimeDeltaPartialTick(boolean runsNormally) { return partialTick; }
}
