// Stand-in for Minecraft's GameRenderer (not the real game): the frame — camera, level, hands, fire overlay, outlines, then the GUI — over a plain main target.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.resource.CrossFrameResourcePool;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.TextureFormat;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector4f;

public class GameRenderer implements AutoCloseable {
    private final Minecraft minecraft;
    private final RenderTarget mainRenderTarget;
    private final CrossFrameResourcePool resourcePool = new CrossFrameResourcePool();
    private final Camera mainCamera = new Camera();
    private final CameraRenderState cameraRenderState = new CameraRenderState();
    private final GpuBuffer fogBuffer = RenderSystem.getDevice().createBuffer(() -> "Fog", GpuBuffer.USAGE_UNIFORM, 64);
    private final SubmitNodeCollector submitNodeCollector = new SubmitNodeCollector();
    public final LevelRenderer levelRenderer;
    public final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();
    public final ScreenEffectRenderer screenEffectRenderer = new ScreenEffectRenderer();
    /** Readable for tests: the last frame's FOV (degrees), view bob offset, view and projection, and frame count. */
    public float fov = 70.0F;
    public float bob;
    public final Matrix4f viewMatrix = new Matrix4f();
    public final Matrix4f projectionMatrix = new Matrix4f();
    public int frames;
    private double walked;
    private Vec3 lastPosition;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
        Window window = minecraft.getWindow();
        this.mainRenderTarget = new TextureTarget("Main", window.getWidth(), window.getHeight(), true, TextureFormat.RGBA8);
        this.levelRenderer = new LevelRenderer(minecraft);
        this.levelRenderer.resize(window.getWidth(), window.getHeight());
    }

    public RenderTarget mainRenderTarget() { return mainRenderTarget; }
    public Camera mainCamera() { return mainCamera; }
    public SubmitNodeCollector submitNodeCollector() { return submitNodeCollector; }

    public void render(DeltaTracker delta, boolean advanceGameTime) {
        Window window = minecraft.getWindow();
        if (mainRenderTarget.width != window.getWidth() || mainRenderTarget.height != window.getHeight()) {
            mainRenderTarget.resize(window.getWidth(), window.getHeight());
            levelRenderer.resize(window.getWidth(), window.getHeight());
        }
        if (advanceGameTime && minecraft.level != null && minecraft.player != null) {
            renderLevel(delta);
            levelRenderer.doEntityOutline();
        }
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        if (minecraft.level != null) minecraft.gui.hud.extractRenderState(g, delta);
        g.section("screen");
        Screen screen = minecraft.gui.screen();
        if (screen != null) screen.extractRenderState(g, (int) minecraft.mouseHandler.getScaledXPos(window), (int) minecraft.mouseHandler.getScaledYPos(window),
                delta.getGameTimeDeltaPartialTick(false));
        frames++;
    }

    public void renderLevel(DeltaTracker delta) {
        float partial = delta.getGameTimeDeltaPartialTick(true);
        mainCamera.alignWithEntity(partial);
        fov = mainCamera.calculateFov(partial);
        PoseStack pose = new PoseStack();
        bob = 0.0F;
        if (minecraft.options.bobView().get()) bobView(pose, partial);
        viewMatrix.set(pose.last().pose()).rotate(new Quaternionf(mainCamera.rotation()).conjugate());
        projectionMatrix.set(projection());
        RenderSystem.setProjectionMatrix(projectionMatrix);
        RenderSystem.setModelViewMatrix(viewMatrix);
        cameraRenderState.pos = mainCamera.position();
        cameraRenderState.orientation.set(mainCamera.rotation());
        cameraRenderState.fov = fov;
        // The fog buffer is never written here and the fog color is all zero, where the real
        // renderer computes fog each frame.
        levelRenderer.render(resourcePool, delta, false, cameraRenderState, viewMatrix, new GpuBufferSlice(fogBuffer, 0, 64),
                new Vector4f(), true);
        submitNodeCollector.clear();
        int light = minecraft.level.getMaxLocalRawBrightness(BlockPos.containing(mainCamera.position()));
        itemInHandRenderer.submitHandsWithItems(partial, new PoseStack(), submitNodeCollector, minecraft.player, light);
        // Only the fire overlay is drawn; the real renderer's screen effects also cover being
        // inside a wall or underwater.
        if (minecraft.player.isOnFire() && !mainCamera.isDetached()) screenEffectRenderer.renderFire();
    }

    /** Walking bob: a small sideways and vertical sway from the distance walked. */
    private void bobView(PoseStack pose, float partial) {
        Vec3 position = minecraft.player.position();
        if (lastPosition != null) walked += Math.hypot(position.x - lastPosition.x, position.z - lastPosition.z);
        lastPosition = position;
        // The real bob also tilts the view and scales with the player's bob amount; here it only
        // translates, so 0.5 blocks walked gives a bob of 0.05 and a drop of 0.05.
        bob = (float) Math.sin(walked * Math.PI) * 0.05F;
        pose.translate(bob, -Math.abs(bob), 0.0);
    }

    private Matrix4f projection() {
        Window window = minecraft.getWindow();
        // The far plane is fixed at 1024 here, where the real renderer derives it from the render
        // distance.
        return new Matrix4f().setPerspective((float) Math.toRadians(fov), (float) window.getWidth() / Math.max(1, window.getHeight()), 0.05F, 1024.0F);
    }

    /** Projects a world point with the camera's position, rotation and FOV into -1..1 (x right, y up). */
    public Vec3 projectPointToScreen(Vec3 point) {
        Vec3 camera = mainCamera.position();
        Vector4f clip = new Vector4f((float) (point.x - camera.x), (float) (point.y - camera.y), (float) (point.z - camera.z), 1.0F)
                .rotate(new Quaternionf(mainCamera.rotation()).conjugate()).mul(projection());
        return new Vec3(clip.x / clip.w, clip.y / clip.w, clip.z / clip.w);
    }

    /** Rebuilds the shaders: every post chain is dropped and built again on its next use. */
    public void reloadShaders() {
        minecraft.getShaderManager().reload();
    }

    @Override
    public void close() {
        minecraft.getShaderManager().close();
        resourcePool.close();
        levelRenderer.close();
        mainRenderTarget.destroyBuffers();
        fogBuffer.close();
    }
}
