// Stand-in for Minecraft's GpuQueryPool (not the real game): timestamp slots filled by the command encoder.
package com.mojang.blaze3d.systems;

import java.util.OptionalLong;

/**
 * A slot read before any write gives empty; writing after close throws, reading does not.
 */
public class GpuQueryPool implements AutoCloseable {
    private final long[] values;
    private final boolean[] written;
    private boolean closed;

    public GpuQueryPool(int size) {
        values = new long[size];
        written = new boolean[size];
    }

    void record(int index, long value) {
        if (closed) throw new IllegalStateException("Query pool closed");
        values[index] = value;
        written[index] = true;
    }

    public OptionalLong getValue(int index) {
        return written[index] ? OptionalLong.of(values[index]) : OptionalLong.empty();
    }

    public boolean isClosed() { return closed; }

    @Override
    public void close() {
        closed = true;
    }
}
