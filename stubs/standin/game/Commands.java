// Stand-in game's player commands (not the real game): one command a line turned into player input, level changes and GUI input.
package standin.game;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.lwjgl.glfw.GLFW;

/**
 * Turns one typed command line into player input, level edits, GUI events or printed reports.
 * execute drops a # comment and a trailing &, then dispatches through run; any RuntimeException is
 * printed and clears game.blocker. Commands that take time set game.blocker through waitTicks or
 * afterFrame, and a trailing & clears it so the next line runs at once. applyInput hands the held
 * movement, jump and turn counts to the player and lowers each toward zero. Reports such as
 * camera, hud, screen and screenshot run only once the next frame has been drawn.
 */
final class Commands {
    static final String HELP = """
            move forward|back|left|right TICKS   hold a direction (several may be held at once with &)
            look YAW PITCH | turn DYAW DPITCH [TICKS]   set or turn the view (degrees; yaw 0 faces +z, +yaw turns right, +pitch down)
            jump [TICKS] | sprint on|off | crouch on|off | attack
            wait N [ticks]                       wait N frames (or ticks)
            key NAME | type TEXT                 press a key (escape, rshift, f5, left, page_up, a, ctrl+a...); type into the screen
            click X Y [right] | drag X1 Y1 X2 Y2 | scroll X Y AMOUNT   mouse at GUI coordinates
            place X Y Z [X2 Y2 Z2] [stone|glass|slab|ladder|air] | water X Y Z [X2 Y2 Z2] [off]   (~: relative; ladders are climbed walking +z)
            rain LEVEL | light LEVEL | time TICKS | fov DEGREES | fire on|off | hurt [AMOUNT] | scale S | tp X Y Z
            die | respawn | pause | reload | view first|back|front
            camera | player | hud | screen | screenshot FILE | help | quit
            A line ending in & does not wait for its ticks before the next line; # starts a comment.""";
    private static final Map<String, Integer> KEYS = Map.ofEntries(
            Map.entry("escape", GLFW.GLFW_KEY_ESCAPE), Map.entry("enter", GLFW.GLFW_KEY_ENTER),
            Map.entry("tab", GLFW.GLFW_KEY_TAB), Map.entry("backspace", GLFW.GLFW_KEY_BACKSPACE),
            Map.entry("delete", GLFW.GLFW_KEY_DELETE), Map.entry("space", GLFW.GLFW_KEY_SPACE),
            Map.entry("left", GLFW.GLFW_KEY_LEFT), Map.entry("right", GLFW.GLFW_KEY_RIGHT),
            Map.entry("up", GLFW.GLFW_KEY_UP), Map.entry("down", GLFW.GLFW_KEY_DOWN),
            Map.entry("page_up", GLFW.GLFW_KEY_PAGE_UP), Map.entry("page_down", GLFW.GLFW_KEY_PAGE_DOWN),
            Map.entry("home", GLFW.GLFW_KEY_HOME), Map.entry("end", GLFW.GLFW_KEY_END),
            Map.entry("rshift", GLFW.GLFW_KEY_RIGHT_SHIFT), Map.entry("lshift", GLFW.GLFW_KEY_LEFT_SHIFT),
            Map.entry("rctrl", GLFW.GLFW_KEY_RIGHT_CONTROL), Map.entry("lctrl", GLFW.GLFW_KEY_LEFT_CONTROL),
            Map.entry("minus", GLFW.GLFW_KEY_MINUS), Map.entry("period", GLFW.GLFW_KEY_PERIOD));
    private final Game game;
    private final Minecraft mc;
    private int forwardTicks, backTicks, leftTicks, rightTicks, jumpTicks, turnTicks;
    private float turnYaw, turnPitch;
    private boolean sprint, crouch;

    Commands(Game game) {
        this.game = game;
        this.mc = game.mc;
    }

    /** Hands the held input to the player before a tick and counts the held ticks down. */
    void applyInput() {
        LocalPlayer player = mc.player;
        // After quitting the world there is no player to hand the input to.
        if (player == null) return;
        boolean screen = mc.gui.screen() != null;
        player.forwardImpulse = screen ? 0 : (forwardTicks > 0 ? 1 : 0) - (backTicks > 0 ? 1 : 0);
        player.leftImpulse = screen ? 0 : (leftTicks > 0 ? 1 : 0) - (rightTicks > 0 ? 1 : 0);
        player.jumping = !screen && jumpTicks > 0;
        player.sprintKey = sprint;
        player.crouchKey = crouch;
        if (turnTicks > 0 && !mc.isPaused()) {
            player.setYRot(player.getYRot() + turnYaw);
            player.setXRot(player.getXRot() + turnPitch);
        }
        turnTicks = Math.max(0, turnTicks - 1);
        forwardTicks = Math.max(0, forwardTicks - 1);
        backTicks = Math.max(0, backTicks - 1);
        leftTicks = Math.max(0, leftTicks - 1);
        rightTicks = Math.max(0, rightTicks - 1);
        jumpTicks = Math.max(0, jumpTicks - 1);
    }

    void execute(String line) {
        String text = line.strip();
        int comment = text.indexOf('#');
        if (comment >= 0) text = text.substring(0, comment).strip();
        if (text.isEmpty()) return;
        boolean background = text.endsWith("&");
        if (background) text = text.substring(0, text.length() - 1).strip();
        String[] a = text.split("\\s+");
        try {
            run(a, text);
        } catch (RuntimeException error) {
            game.blocker = null;
            System.out.println("? " + text + ": " + error);
            return;
        }
        if (background) game.blocker = null;
    }

    private void run(String[] a, String text) {
        LocalPlayer player = mc.player;
        switch (a[0].toLowerCase(Locale.ROOT)) {
            case "move" -> {
                int n = Integer.parseInt(a[2]);
                switch (a[1]) {
                    case "forward" -> forwardTicks = n;
                    case "back" -> backTicks = n;
                    case "left" -> leftTicks = n;
                    case "right" -> rightTicks = n;
                    default -> throw new IllegalArgumentException("direction " + a[1]);
                }
                waitTicks(n);
            }
            case "look" -> {
                player.setYRot(Float.parseFloat(a[1]));
                player.setXRot(Float.parseFloat(a[2]));
                player.yRotO = player.getYRot();
                player.xRotO = player.getXRot();
            }
            case "turn" -> {
                turnTicks = a.length > 3 ? Math.max(1, Integer.parseInt(a[3])) : 1;
                turnYaw = Float.parseFloat(a[1]) / turnTicks;
                turnPitch = Float.parseFloat(a[2]) / turnTicks;
                waitTicks(turnTicks);
            }
            case "jump" -> {
                jumpTicks = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                waitTicks(jumpTicks);
            }
            case "sprint" -> sprint = on(a[1]);
            case "crouch" -> crouch = on(a[1]);
            case "attack" -> player.swing();
            case "wait" -> {
                long n = Long.parseLong(a[1]);
                if (a.length > 2 && a[2].startsWith("tick")) waitTicks(n);
                else {
                    long until = game.frames + n;
                    game.blocker = () -> game.frames >= until;
                }
            }
            case "key" -> key(a[1]);
            case "type" -> {
                Screen screen = mc.gui.screen();
                String typed = text.substring(text.indexOf(' ') + 1);
                if (screen != null) typed.codePoints().forEach(c -> screen.charTyped(new CharacterEvent(c, 0)));
            }
            case "click" -> click(Double.parseDouble(a[1]), Double.parseDouble(a[2]), a.length > 3 && a[3].equals("right") ? 1 : 0);
            case "drag" -> drag(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
            case "scroll" -> {
                double x = Double.parseDouble(a[1]), y = Double.parseDouble(a[2]);
                mc.mouseHandler.setPosition(x * mc.getWindow().getGuiScale(), y * mc.getWindow().getGuiScale());
                if (mc.gui.screen() != null) mc.gui.screen().mouseScrolled(x, y, 0.0, Double.parseDouble(a[3]));
            }
            case "place", "water" -> fill(a);
            case "rain" -> mc.level.setRainLevel(Float.parseFloat(a[1]));
            case "light" -> mc.level.setLight(Integer.parseInt(a[1]));
            case "time" -> mc.level.setDayTime(Long.parseLong(a[1]));
            case "fov" -> mc.options.fov().set(Integer.parseInt(a[1]));
            case "fire" -> player.setOnFire(on(a[1]));
            case "hurt" -> player.hurt(a.length > 1 ? Float.parseFloat(a[1]) : 1.0F);
            case "scale" -> player.setScale(Float.parseFloat(a[1]));
            case "tp" -> player.moveTo(coordinate(a[1], player.getX()), coordinate(a[2], player.getY()), coordinate(a[3], player.getZ()));
            case "die" -> player.die();
            case "respawn" -> player.respawn();
            case "pause" -> mc.gui.setScreen(new PauseScreen(true));
            case "reload" -> mc.gameRenderer.reloadShaders();
            case "view" -> mc.options.setCameraType(switch (a[1]) {
                case "first" -> net.minecraft.client.CameraType.FIRST_PERSON;
                case "back" -> net.minecraft.client.CameraType.THIRD_PERSON_BACK;
                case "front" -> net.minecraft.client.CameraType.THIRD_PERSON_FRONT;
                default -> throw new IllegalArgumentException("view " + a[1]);
            });
            case "camera" -> afterFrame(this::camera);
            case "player" -> System.out.printf(Locale.ROOT,
                    "player pos=%s motion=%s yaw=%.1f pitch=%.1f ground=%b water=%b underwater=%b swimming=%b climbing=%b"
                            + " crouching=%b sprinting=%b fire=%b health=%.0f hurt=%d dead=%b eye=%.2f scale=%.2f%n",
                    player.position(), player.getDeltaMovement(), player.getYRot(), player.getXRot(), player.onGround(),
                    player.isInWater(), player.isUnderWater(), player.isSwimming(), player.onClimbable(), player.isCrouching(),
                    player.isSprinting(), player.isOnFire(), player.getHealth(), player.hurtTime, player.isDeadOrDying(),
                    player.getEyeHeight(), player.getScale());
            case "hud" -> afterFrame(() -> {
                GuiGraphicsExtractor canvas = GuiGraphicsExtractor.last();
                System.out.println("hud " + canvas.texts("hud").size() + " lines");
                canvas.texts("hud").forEach(t -> System.out.println("  " + t));
            });
            case "screen" -> afterFrame(this::screen);
            case "screenshot" -> afterFrame(() -> screenshot(Path.of(a[1])));
            case "help" -> System.out.println(HELP);
            case "quit", "exit" -> game.running = false;
            default -> throw new IllegalArgumentException("unknown command (try help)");
        }
    }

    /** Runs a report once the next frame has been drawn, so it shows what the commands before it did. */
    private void afterFrame(Runnable report) {
        long until = game.frames + 1;
        game.blocker = () -> {
            if (game.frames < until) return false;
            try {
                report.run();
            } catch (RuntimeException error) {
                System.out.println("? report: " + error);
            }
            System.out.flush();
            return true;
        };
    }

    private void waitTicks(long n) {
        long until = game.ticks + n;
        game.blocker = () -> game.ticks >= until;
    }

    private static boolean on(String value) {
        return switch (value) {
            case "on", "true", "1" -> true;
            case "off", "false", "0" -> false;
            default -> throw new IllegalArgumentException("on or off: " + value);
        };
    }

    /** A number, or ~ / ~N relative to the given base. */
    private static double coordinate(String value, double base) {
        if (value.startsWith("~")) return base + (value.length() > 1 ? Double.parseDouble(value.substring(1)) : 0.0);
        return Double.parseDouble(value);
    }

    private void fill(String[] a) {
        BlockPos at = mc.player.blockPosition();
        int x1 = (int) Math.floor(coordinate(a[1], at.getX())), y1 = (int) Math.floor(coordinate(a[2], at.getY()));
        int z1 = (int) Math.floor(coordinate(a[3], at.getZ()));
        int x2 = x1, y2 = y1, z2 = z1, next = 4;
        if (a.length > 6) {
            x2 = (int) Math.floor(coordinate(a[4], at.getX()));
            y2 = (int) Math.floor(coordinate(a[5], at.getY()));
            z2 = (int) Math.floor(coordinate(a[6], at.getZ()));
            next = 7;
        }
        String kind = a.length > next ? a[next] : a[0].equals("water") ? "on" : "stone";
        BlockState state = a[0].equals("place") ? BlockState.BY_NAME.get(kind) : null;
        if (a[0].equals("place") && state == null) throw new IllegalArgumentException("block " + kind);
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++)
            for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++)
                for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                    if (state != null) mc.level.setBlock(new BlockPos(x, y, z), state);
                    else mc.level.setWater(new BlockPos(x, y, z), on(kind));
                }
    }

    /** Presses and releases a key: to the open screen, else to the game's own keys and the key mappings. */
    private void key(String name) {
        int modifiers = 0;
        String key = name.toLowerCase(Locale.ROOT);
        for (String prefix; key.contains("+"); key = key.substring(prefix.length() + 1)) {
            prefix = key.substring(0, key.indexOf('+'));
            modifiers |= switch (prefix) {
                case "shift" -> GLFW.GLFW_MOD_SHIFT;
                case "ctrl" -> GLFW.GLFW_MOD_CONTROL;
                case "alt" -> GLFW.GLFW_MOD_ALT;
                default -> throw new IllegalArgumentException("modifier " + prefix);
            };
        }
        int code;
        if (KEYS.containsKey(key)) code = KEYS.get(key);
        else if (key.matches("[a-z]")) code = GLFW.GLFW_KEY_A + key.charAt(0) - 'a';
        else if (key.matches("[0-9]")) code = GLFW.GLFW_KEY_0 + key.charAt(0) - '0';
        else if (key.matches("f([1-9]|1[0-2])")) code = GLFW.GLFW_KEY_F1 + Integer.parseInt(key.substring(1)) - 1;
        else throw new IllegalArgumentException("key " + name);
        KeyEvent event = new KeyEvent(code, GLFW.glfwGetKeyScancode(code), modifiers);
        Screen screen = mc.gui.screen();
        if (screen != null) {
            screen.keyPressed(event);
            return;
        }
        switch (code) {
            case GLFW.GLFW_KEY_ESCAPE -> mc.gui.setScreen(new PauseScreen(true));
            case GLFW.GLFW_KEY_F1 -> mc.options.hideGui = !mc.options.hideGui;
            case GLFW.GLFW_KEY_F5 -> mc.options.setCameraType(mc.options.getCameraType().cycle());
            default -> { }
        }
        KeyMapping.set(code, true);
        KeyMapping.click(code);
        KeyMapping.set(code, false);
    }

    private MouseButtonEvent mouse(double x, double y, int button) {
        mc.mouseHandler.setPosition(x * mc.getWindow().getGuiScale(), y * mc.getWindow().getGuiScale());
        return new MouseButtonEvent(x, y, new MouseButtonInfo(button, 0));
    }

    private void click(double x, double y, int button) {
        Screen screen = mc.gui.screen();
        if (screen == null) {
            if (button == 0) mc.player.swing();
            return;
        }
        screen.mouseClicked(mouse(x, y, button), false);
        if (mc.gui.screen() == screen) screen.mouseReleased(mouse(x, y, button));
    }

    /** Press at the start, eight drag steps along the line, release at the end. */
    private void drag(double x1, double y1, double x2, double y2) {
        Screen screen = mc.gui.screen();
        if (screen == null) return;
        screen.mouseClicked(mouse(x1, y1, 0), false);
        double x = x1, y = y1;
        for (int step = 1; step <= 8; step++) {
            double nx = x1 + (x2 - x1) * step / 8.0, ny = y1 + (y2 - y1) * step / 8.0;
            screen.mouseDragged(mouse(nx, ny, 0), nx - x, ny - y);
            x = nx;
            y = ny;
        }
        screen.mouseReleased(mouse(x2, y2, 0));
    }

    private void camera() {
        var camera = mc.gameRenderer.mainCamera();
        // The roll is what the rotation holds beyond the camera's own yaw and pitch.
        Quaternionf plain = new Quaternionf().rotationYXZ((float) Math.PI - (float) Math.toRadians(camera.yRot()),
                (float) -Math.toRadians(camera.xRot()), 0.0F);
        Quaternionf extra = plain.conjugate().mul(camera.rotation());
        double roll = Math.toDegrees(2.0 * Math.atan2(extra.z, extra.w));
        if (roll > 180) roll -= 360;
        if (roll < -180) roll += 360;
        Vec3 eye = mc.player.getEyePosition();
        System.out.printf(Locale.ROOT, "camera pos=%s yaw=%.2f pitch=%.2f roll=%.2f fov=%.2f eye=%s below-eye=%.3f%n",
                camera.position(), camera.yRot(), camera.xRot(), roll, mc.gameRenderer.fov, eye,
                eye.y - camera.position().y);
    }

    private void screen() {
        Screen screen = mc.gui.screen();
        if (screen == null) {
            System.out.println("screen none");
            return;
        }
        System.out.println("screen " + screen.getClass().getName() + " \"" + screen.getTitle().getString() + "\" "
                + screen.width + "x" + screen.height);
        for (var child : screen.children())
            if (child instanceof AbstractWidget widget) {
                // Where the widget was drawn on the GUI (a tablet draws its widgets through its transform), so a
                // click at the printed centre reaches it; a widget not drawn yet prints its own rectangle.
                var at = widget.drawnBounds() != null ? widget.drawnBounds()
                        : new java.awt.Rectangle(widget.getX(), widget.getY(), widget.getWidth(), widget.getHeight());
                System.out.printf(Locale.ROOT, "  %s \"%s\" x=%d y=%d w=%d h=%d active=%b visible=%b%n",
                        widget.getClass().getSimpleName(), widget.getMessage().getString(), at.x, at.y,
                        at.width, at.height, widget.active, widget.visible);
            } else System.out.println("  " + child.getClass().getSimpleName());
    }

    /**
     * Writes the last frame at window size: the world target's pixels (or, without them, a sky shaded by
     * the level light) under the GUI canvas scaled up by the GUI scale.
     */
    private void screenshot(Path file) {
        int width = mc.getWindow().getWidth(), height = mc.getWindow().getHeight();
        BufferedImage shot = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        var world = mc.getMainRenderTarget();
        if (world != null && world.getColorTexture() != null && world.width == width && world.height == height) {
            shot.setRGB(0, 0, width, height, world.getColorTexture().pixels, 0, width);
        } else {
            int light = mc.level.getMaxLocalRawBrightness(mc.player.blockPosition());
            int sky = (int) (0x60 + 0x90 * light / 15.0);
            var g = shot.createGraphics();
            g.setColor(new java.awt.Color(sky / 2, sky * 3 / 4, sky));
            g.fillRect(0, 0, width, height);
            g.dispose();
        }
        GuiGraphicsExtractor canvas = GuiGraphicsExtractor.last();
        if (canvas != null) {
            var g = shot.createGraphics();
            g.drawImage(canvas.image(), 0, 0, width, height, null);
            g.dispose();
        }
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            ImageIO.write(shot, "png", file.toFile());
            System.out.println("screenshot " + file.toAbsolutePath());
        } catch (IOException error) {
            System.out.println("? screenshot " + file + ": " + error);
        }
    }
}
