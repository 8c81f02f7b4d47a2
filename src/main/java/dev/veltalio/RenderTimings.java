/*
 * Measures GPU and CPU time for four render stages on one frame in sixteen, and only when the
 * veltalio.profileRender system property is true. begin writes a start timestamp and notes the CPU
 * start time. end writes the end timestamp, stores the CPU duration, marks the slot pending and
 * moves the stage's cursor around a ring of eight slots. Results are read lazily when begin comes
 * back to a pending slot, and they are added to running sums. report prints per-stage averages,
 * clearStatistics zeroes the sums, and close reports and frees the query pool. Any
 * RuntimeException turns timing off for the rest of the run.
 */
package dev.veltalio;

import com.mojang.blaze3d.systems.GpuQueryPool;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Arrays;
import java.util.OptionalLong;

/** Development-only GPU/CPU timing; enabled only by the profileRender JVM flag. */
public final class RenderTimings {
    public static final int WORLD = 0;
    public static final int OPTICS = 1;
    public static final int WATER = 2;
    public static final int SENSOR = 3;
    private static final boolean ENABLED = Boolean.getBoolean("veltalio.profileRender");
    private static final String[] NAMES = {"world", "optics", "water", "sensor"};
    /**
     * Each stage owns eight slots, so a slot's queries are read back only when begin next lands on
     * that slot, eight completed samples later.
     */
    private static final int SLOTS = 8;
    private static GpuQueryPool pool;
    private static final int[] cursor = new int[NAMES.length];
    /**
     * A value of -1 means no open measurement for the stage, so end does nothing when begin
     * skipped or returned early.
     */
    private static final int[] active = {-1, -1, -1, -1};
    /**
     * Indexed by stage * SLOTS + cursor; each slot uses query indices slot * 2 for the start and
     * slot * 2 + 1 for the end.
     */
    private static final boolean[] pending = new boolean[NAMES.length * SLOTS];
    private static final long[] cpuStart = new long[NAMES.length];
    private static final long[] cpuSamples = new long[pending.length];
    private static final double[] gpuSum = new double[NAMES.length];
    private static final double[] cpuSum = new double[NAMES.length];
    private static final int[] count = new int[NAMES.length];
    private static int frame;
    private static boolean sample;
    private static boolean failed;

    private RenderTimings() {
    }

    public static void frame() {
        // The mask picks frames 0, 16, 32 and so on for sampling.
        if (ENABLED) sample = (frame++ & 15) == 0;
    }

    public static void begin(int stage) {
        if (!ENABLED || !sample || failed) return;
        try {
            // The pool is created on first use with two timestamps per slot, which makes 64
            // queries.
            if (pool == null) pool = RenderSystem.getDevice().createTimestampQueryPool(NAMES.length * SLOTS * 2);
            int slot = stage * SLOTS + cursor[stage];
            if (pending[slot]) {
                OptionalLong a = pool.getValue(slot * 2);
                OptionalLong b = pool.getValue(slot * 2 + 1);
                // If either timestamp is not ready yet, the slot stays pending and this stage is
                // not timed this frame; active stays -1, so the matching end is ignored.
                if (a.isEmpty() || b.isEmpty()) return;
                long delta = b.getAsLong() - a.getAsLong();
                // A negative difference is dropped, but the slot is still freed.
                if (delta >= 0) {
                    // Both sums are divided by one million, which turns nanoseconds into
                    // milliseconds.
                    gpuSum[stage] += delta / 1_000_000.0;
                    cpuSum[stage] += cpuSamples[slot] / 1_000_000.0;
                    count[stage]++;
                }
                pending[slot] = false;
            }
            active[stage] = slot;
            cpuStart[stage] = System.nanoTime();
            RenderSystem.getDevice().createCommandEncoder().writeTimestamp(pool, slot * 2);
        } catch (RuntimeException error) {
            failed = true;
            VeltaLio.LOG.warn("Optional GPU timings unavailable", error);
        }
    }

    public static void end(int stage) {
        if (!ENABLED || active[stage] < 0 || failed) return;
        int slot = active[stage];
        active[stage] = -1;
        try {
            // The CPU figure covers only the time between begin and end on the calling thread.
            cpuSamples[slot] = System.nanoTime() - cpuStart[stage];
            RenderSystem.getDevice().createCommandEncoder().writeTimestamp(pool, slot * 2 + 1);
            pending[slot] = true;
            // The cursor advances only after a complete begin/end pair.
            cursor[stage] = (cursor[stage] + 1) % SLOTS;
        } catch (RuntimeException error) {
            failed = true;
            VeltaLio.LOG.warn("Optional GPU timings unavailable", error);
        }
    }

    public static void close() {
        if (!ENABLED) return;
        report("total");
        if (pool != null) {
            pool.close();
            pool = null;
        }
    }

    public static void report(String label) {
        if (!ENABLED) return;
        for (int i = 0; i < NAMES.length; i++) {
            if (count[i] > 0)
                VeltaLio.LOG.info("CAMERA_TIMING {} {} samples={} GPU={}ms CPU-submit={}ms",
                        label, NAMES[i], count[i], gpuSum[i] / count[i], cpuSum[i] / count[i]);
        }
    }

    public static void clearStatistics() {
        if (!ENABLED) return;
        Arrays.fill(gpuSum, 0.0);
        Arrays.fill(cpuSum, 0.0);
        Arrays.fill(count, 0);
    }
}
