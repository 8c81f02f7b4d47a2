// Stand-in for Minecraft's RenderSystem (not the real game): the device, the sampler cache and the current matrices.
package com.mojang.blaze3d.systems;

import org.joml.Matrix4f;

public final class RenderSystem {
    /**
     * Built at class load here; Minecraft's getDevice throws until the device is initialized.
     */
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final SamplerCache SAMPLERS = new SamplerCache();
    private static final Matrix4f projection = new Matrix4f();
    private static final Matrix4f modelView = new Matrix4f();

    private RenderSystem() {
    }

    public static GpuDevice getDevice() { return DEVICE; }
    public static SamplerCache getSamplerCache() { return SAMPLERS; }
    public static Matrix4f getProjectionMatrix() { return projection; }
    public static Matrix4f getModelViewMatrix() { return modelView; }

    public static void setProjectionMatrix(Matrix4f matrix) { projection.set(matrix); }
    public static void setModelViewMatrix(Matrix4f matrix) { modelView.set(matrix); }
}
