// Stand-in for Minecraft's Minecraft (not the real game): the client singleton holding the level, player, options, renderer and GUI.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderManager;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Minecraft {
    /** How far the player's aim reaches for hitResult, in blocks. */
    private static final double PICK_RANGE = 4.5;
    private static Minecraft instance;
    public ClientLevel level;
    public LocalPlayer player;
    public final Options options = new Options();
    public final GameRenderer gameRenderer;
    public final Gui gui;
    public final Font font;
    public HitResult hitResult;
    public final MouseHandler mouseHandler;
    private final Window window;
    private final TextureManager textureManager = new TextureManager();
    private final ShaderManager shaderManager = new ShaderManager();
    private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();
    private final ClientPacketListener connection = new ClientPacketListener();
    private Entity cameraEntity;
    private boolean deathScreenShown;

    /** Becomes the instance at once, so the parts built here can already reach it. */
    public Minecraft(Window window) {
        instance = this;
        this.window = window;
        this.font = new Font();
        this.mouseHandler = new MouseHandler();
        this.gui = new Gui(this);
        this.gameRenderer = new GameRenderer(this);
    }

    public static Minecraft getInstance() { return instance; }

    public Window getWindow() { return window; }

    public Entity getCameraEntity() { return cameraEntity; }

    public DebugScreenOverlay getDebugOverlay() { return debugOverlay; }

    /** Paused while a screen that pauses the game is open. */
    public boolean isPaused() {
        Screen screen = gui.screen();
        return screen != null && screen.isPauseScreen();
    }

    public ClientPacketListener getConnection() { return connection; }

    public TextureManager getTextureManager() { return textureManager; }

    public ShaderManager getShaderManager() { return shaderManager; }

    public RenderTarget getMainRenderTarget() { return gameRenderer.mainRenderTarget(); }

    /** Enters the level with the given player, who becomes the camera entity. */
    public void setLevel(ClientLevel level, LocalPlayer player) {
        this.level = level;
        this.player = player;
        this.cameraEntity = player;
        this.deathScreenShown = false;
    }

    /** Enters the level with a new player at the spawn point. */
    public void spawn(ClientLevel level) {
        LocalPlayer player = new LocalPlayer(level);
        player.moveTo(0.5, ClientLevel.GROUND_Y, 0.5);
        setLevel(level, player);
    }

    /** Leaves the world: there is no title screen here, so the game goes on with no level and no player. */
    public void quitToTitle() {
        gui.setScreen(null);
        level = null;
        player = null;
        cameraEntity = null;
        hitResult = null;
    }

    /** One client tick (20 per second): the open screen, a respawn answer, then the level, player and aim unless paused. */
    public void tick() {
        if (gui.screen() != null) gui.screen().tick();
        if (level == null || player == null) return;
        if (connection.takeRespawnRequest()) {
            spawn(level);
            if (gui.screen() instanceof DeathScreen) gui.setScreen(null);
        }
        if (isPaused()) return;
        gameRenderer.mainCamera().tick();
        level.tick();
        player.tick();
        Vec3 eye = player.getEyePosition();
        hitResult = level.clip(new ClipContext(eye, eye.add(player.getLookAngle().scale(PICK_RANGE)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        if (player.isDeadOrDying() && !deathScreenShown) {
            deathScreenShown = true;
            gui.setScreen(new DeathScreen(null));
        }
    }
}
