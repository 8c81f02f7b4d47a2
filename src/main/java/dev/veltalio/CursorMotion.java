/*
 * Holds a cursor position; `update` jumps straight to the target, ignoring timestamps.
 */
package dev.veltalio;

final class CursorMotion {
    double x;
    double y;

    void reset(double x, double y, long now) {
        this.x = x; this.y = y;
    }

    void update(double targetX, double targetY, long now) {
        reset(targetX, targetY, now);
    }
}
