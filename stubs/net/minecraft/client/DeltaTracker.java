// Stand-in for Minecraft's DeltaTracker (not the real game): how far the frame is into the current tick.
package net.minecraft.client;

public interface DeltaTracker {
    /** Frame position within the game tick, 0..1. */
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
