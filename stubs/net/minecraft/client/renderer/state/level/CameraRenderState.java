// Stand-in for Minecraft's CameraRenderState (not the real game): the camera values extracted for one frame's level render.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class CameraRenderState {
    public Vec3 pos = Vec3.ZERO;
    public final Quaternionf orientation = new Quaternionf();
    public float fov;
}
