// Stand-in for Minecraft's GpuBuffer (not the real game): a labelled byte store of fixed capacity.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GpuBuffer implements AutoCloseable {
    public static final int USAGE_COPY_DST = 8;
    public static final int USAGE_UNIFORM = 128;
    private final String label;
    private final int usage;
    /** The buffer's contents, little-endian like the device's memory. */
    public final ByteBuffer data;
    private boolean closed;

    public GpuBuffer(String label, int usage, int size) {
        this.label = label;
        this.usage = usage;
        this.data = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    public String label() { return label; }
    public int usage() { return usage; }
    public int size() { return data.capacity(); }
    public boolean isClosed() { return closed; }

    public GpuBufferSlice slice() {
        return new GpuBufferSlice(this, 0, size());
    }

    public GpuBufferSlice slice(long offset, long length) {
        return new GpuBufferSlice(this, offset, length);
    }

    @Override
    public void close() {
        closed = true;
    }
}
