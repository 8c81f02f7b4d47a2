// Stand-in for Minecraft's GpuDevice (not the real game): creates stand-in textures, buffers, query pools and encoders.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

import java.nio.ByteBuffer;
import java.util.function.Supplier;

public class GpuDevice {
    public record Limits(int maxTextureSize) {}
    public record DeviceInfo(Limits limits) {}

    /** The largest texture side this device accepts; a test may lower it. */
    public int maxTextureSize = 16384;
    private final CommandEncoder encoder = new CommandEncoder();

    public DeviceInfo getDeviceInfo() {
        return new DeviceInfo(new Limits(maxTextureSize));
    }

    public GpuTexture createTexture(String label, TextureFormat format, int width, int height) {
        if (width > maxTextureSize || height > maxTextureSize)
            throw new IllegalArgumentException("Texture " + width + "x" + height + " exceeds " + maxTextureSize);
        return new GpuTexture(label, format, width, height);
    }

    public GpuTextureView createTextureView(GpuTexture texture) {
        return new GpuTextureView(texture);
    }

    public GpuBuffer createBuffer(Supplier<String> label, int usage, int size) {
        return new GpuBuffer(label.get(), usage, size);
    }

    /** The buffer takes the data's remaining bytes as both its size and its contents. */
    public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) {
        GpuBuffer buffer = new GpuBuffer(label.get(), usage, data.remaining());
        buffer.data.put(0, data, data.position(), data.remaining());
        return buffer;
    }

    public GpuQueryPool createTimestampQueryPool(int size) {
        return new GpuQueryPool(size);
    }

    public CommandEncoder createCommandEncoder() {
        return encoder;
    }
}
