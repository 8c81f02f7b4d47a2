// Stand-in for Minecraft's GpuBufferSlice (not the real game): a byte range of a stand-in buffer.
package com.mojang.blaze3d.buffers;

public record GpuBufferSlice(GpuBuffer buffer, long offset, long length) {
}
