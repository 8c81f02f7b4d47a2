// Stand-in for Minecraft's client connection (not the real game): one per session; answers a respawn request with a new player.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
    private boolean respawnRequested;

    /** Asks the (stand-in) server for a respawn; the game answers on its next tick. */
    public void requestRespawn() { respawnRequested = true; }

    /** True once per request, when the game should make the new player. */
    public boolean takeRespawnRequest() {
        boolean requested = respawnRequested;
        respawnRequested = false;
        return requested;
    }
}
