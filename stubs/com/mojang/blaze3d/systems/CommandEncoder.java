// Stand-in for Minecraft's CommandEncoder (not the real game): buffer writes checked against capacity, and timestamps.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

import java.nio.ByteBuffer;

public class CommandEncoder {
    /** Copies the data's remaining bytes into the slice; more bytes than the slice holds fail as on a real device. */
    public void writeToBuffer(GpuBufferSlice slice, ByteBuffer data) {
        if (slice.buffer().isClosed()) throw new IllegalStateException("Write to a closed buffer: " + slice.buffer().label());
        if (data.remaining() > slice.length())
            throw new IllegalArgumentException("Cannot write " + data.remaining() + " bytes into a " + slice.length() + " byte slice of " + slice.buffer().label());
        slice.buffer().data.put((int) slice.offset(), data, data.position(), data.remaining());
    }

    public void writeTimestamp(GpuQueryPool pool, int index) {
        pool.record(index, System.nanoTime());
    }
}
