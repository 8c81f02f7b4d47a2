// Stand-in for Minecraft's client connection (not the real game): one per session; answers a respawn request with a new player after a round trip.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
    /** Ticks from a respawn request to the (stand-in) server's answer, the round trip a real connection takes. */
    private static final int RESPAWN_ROUND_TRIP = 5;
    private int respawnAnswerIn;

    /** Asks the (stand-in) server for a respawn; the game answers a round trip of ticks later. */
    public void requestRespawn() { respawnAnswerIn = RESPAWN_ROUND_TRIP; }

    /** True once per request, on the tick its answer arrives, when the game should make the new player. */
    public boolean takeRespawnRequest() {
        return respawnAnswerIn > 0 && --respawnAnswerIn == 0;
    }
}
