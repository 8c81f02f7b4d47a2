package dev.veltalio;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;

/**
 * Triple-buffered upload target for per-frame parameters.
 *
 * <p>Three pre-allocated uniform buffers cycle one slot per upload, so new data
 * is never written into the buffer handed out for the previous frame.
 */
public final class UniformRing {
    private final GpuBuffer[] buffers = new GpuBuffer[3];
    private int cursor;

    public UniformRing(ByteBuffer initial) {
        int i = 0;
        // Each slot gets its own duplicate of initial, so all three start with the same data and
        // the caller's buffer position is never moved.
        try {
            for (; i < buffers.length; i++) {
                buffers[i] = RenderSystem.getDevice().createBuffer(
                        () -> "Field Lens frame parameters",
                        GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_COPY_DST,
                        initial.duplicate()
                );
            }
        } catch (RuntimeException failure) {
            // Slots after the one that threw are still null. Only the buffers already created are
            // closed before the failure is rethrown.
            for (GpuBuffer buffer : buffers) {
                if (buffer != null) buffer.close();
            }
            throw failure;
        }
    }

    /** Initial buffer, holding the data passed to the constructor. */
    public GpuBuffer first() {
        return buffers[0];
    }

    /** Advances to the next slot and uploads {@code data} into it. */
    public GpuBuffer upload(ByteBuffer data) {
        // The cursor starts at 0, so uploads go to slots 1, 2, 0 and so on. The buffer from
        // first() is overwritten only by the third upload.
        cursor = (cursor + 1) % buffers.length;
        GpuBuffer buffer = buffers[cursor];
        RenderSystem.getDevice()
                .createCommandEncoder()
                .writeToBuffer(buffer.slice(), data);
        return buffer;
    }

    /** Closes every slot except the buffer currently installed on a live chain. */
    public void closeExcept(GpuBuffer current) {
        for (GpuBuffer buffer : buffers) {
            // This compares by identity, so passing null closes all three slots.
            if (buffer != current) buffer.close();
        }
    }
}
