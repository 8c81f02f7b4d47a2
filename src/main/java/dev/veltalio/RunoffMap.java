/*
 * Keeps a 128×96 grid of decaying runoff intensities plus a packed list of its nonzero cells, so
 * clear, decay and stroke bookkeeping only touch the active set. stroke stamps Gaussian blobs
 * along a wavy segment, update fades cells and drops those below .003, and write serializes the
 * whole grid. revision rises on every change, letting callers tell when to upload again.
 */
package dev.veltalio;

import java.nio.ByteBuffer;
import java.util.Arrays;

/** Time-limited rasterizer for optical liquid runoff strokes. */
public final class RunoffMap {
    /**
     * SIZE is 12288 cells; write produces a 16-byte header and one byte per cell, 12304 bytes.
     */
    public static final int W = 128, H = 96, SIZE = W * H;
    private final float[] cells = new float[SIZE];
    /**
     * active[0..count) holds live cell indices and slot[p] is p's position in active, or -1. A
     * cell therefore joins the list once and leaves by having the last entry swapped into its
     * place.
     */
    private final int[] active = new int[SIZE], slot = new int[SIZE];
    private int count, revision;
    public RunoffMap() { Arrays.fill(slot, -1); }
    public int revision() { return revision; }
    public boolean visible() { return count > 0; }
    public int activeCells() { return count; }
    public void clear() {
        if (count == 0) return;
        for (int i = 0; i < count; i++) { cells[active[i]] = 0f; slot[active[i]] = -1; }
        count = 0; revision++;
    }
    public void update(double dt, double wetness) {
        if (count == 0) return;
        // With dt 0.05 and wetness 0, wetness is raised to .4, so the rate is 1.3 + 0.72 = 2.02
        // and k = exp(-0.101) ≈ 0.904.
        var k = (float) Math.exp(-dt * (1.3 + 1.8 * Math.max(.4, wetness)));
        // Walking backward means the entry swapped in from the end has already been decayed this
        // pass.
        for (int i = count - 1; i >= 0; i--) {
            int p = active[i]; cells[p] *= k;
            if (cells[p] < .003) {
                active[i] = active[--count];
                if (i < count) slot[active[i]] = i;
                cells[p] = 0f; slot[p] = -1;
            }
        }
        revision++;
    }
    public void stroke(double x0, double y0, double x1, double y1, double radius,
                       double aspect, double seed, double intensity) {
        if (intensity <= 0) return;
        var dx = (x1 - x0) * aspect; var dy = y1 - y0;
        var len = Math.hypot(dx, dy); if (len < 1e-7) return;
        // Step count follows the segment length in cells. A move of 0.05 across the width is 6.4
        // cells, times 1.5 is 9.6, giving 10 steps; the cap is 24.
        var steps = Math.min(24, Math.max(1, (int) Math.ceil(
            Math.hypot((x1 - x0) * W, (y1 - y0) * H) * 1.5)));
        // Radius 0.02 gives .0004/.0012 ≈ .33, and the result is held within .08 to .85.
        var strength = Math.min(.85, Math.max(.08, radius * radius / .0012));
        for (int s = 0; s <= steps; s++) {
            var t = (double) s / steps;
            var px = x0 + (x1 - x0) * t; var py = y0 + (y1 - y0) * t;
            var wave = Math.sin(py * 193 + px * 137 + seed) * .23;
            var width = radius * (.14 + .045 * Math.sin(py * 487 + seed * 2));
            // Shifts the sample perpendicular to the segment by the wave, with aspect correction,
            // so the trail wobbles.
            px += (dy / len) * width * wave / aspect; py -= (dx / len) * width * wave;
            var rx = Math.max(.68, width * W / aspect);
            var ry = Math.max(.68, width * H);
            var cx = px * W - .5; var cy = py * H - .5;
            int x0c = Math.max(0, (int) Math.floor(cx - rx * 2));
            int x1c = Math.min(W - 1, (int) Math.ceil(cx + rx * 2));
            int y0c = Math.max(0, (int) Math.floor(cy - ry * 2));
            int y1c = Math.min(H - 1, (int) Math.ceil(cy + ry * 2));
            for (int y = y0c; y <= y1c; y++) for (int x = x0c; x <= x1c; x++) {
                var u = (x - cx) / rx; var v = (y - cy) / ry;
                // Skips cells outside the ellipse at twice the radii.
                var d2 = u * u + v * v; if (d2 > 4) continue;
                var p = y * W + x;
                var add = (float) (strength * Math.exp(-d2 * 1.7)
                    * (.82 + .18 * Math.sin(py * 321 + seed)));
                if (add < .003) continue;
                if (slot[p] < 0) { slot[p] = count; active[count++] = p; }
                // Keeps the larger of the old value and the new one, plus 3.5% of the new one, so
                // overlapping passes build slowly and stop at 1.
                cells[p] = Math.min(1f, Math.max(cells[p], add) + add * .035f);
            }
        }
        revision++;
    }
    public void write(ByteBuffer out, double fog) {
        // Header: fog, grid size and active cells. The cells follow as absolute puts, so the
        // buffer needs at least 16 + SIZE bytes. A value of 1.0 is written as 255.
        out.putFloat((float) fog).putFloat(W).putFloat(H).putFloat(count);
        int base = out.position();
        for (int i = 0; i < SIZE; i++) out.put(base + i, (byte) 0);
        for (int i = 0; i < count; i++) out.put(base + active[i],
            (byte) Math.round(cells[active[i]] * 255f));
        out.position(base + SIZE);
    }
}
