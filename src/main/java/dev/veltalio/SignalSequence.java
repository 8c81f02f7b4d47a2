package dev.veltalio;

/**
 * Camera signal state: lost on death, one reconnect request, then connected once the player is
 * back, fading out after 0.55 s. Times are System.nanoTime values.
 */
public final class SignalSequence {
    public enum Phase { IDLE, DISCONNECTED, RECONNECTING, CONNECTED }

    private static final long FADE = 550_000_000L;
    private Phase phase = Phase.IDLE;
    private Object connection;
    private long started;
    private long connected;

    public void lost(Object connection, long now) {
        this.connection = connection;
        phase = Phase.DISCONNECTED;
        started = now;
    }

    /** Accepted only once, while disconnected on the same connection. */
    public boolean request(Object connection, long now) {
        if (phase != Phase.DISCONNECTED || connection != this.connection) return false;
        phase = Phase.RECONNECTING;
        started = now;
        return true;
    }

    public void observe(Object connection, boolean available, boolean world, boolean alive, boolean ready, long now) {
        if (phase == Phase.IDLE) return;
        // Losing availability or the connection ends the sequence at once.
        if (!available || connection != this.connection) {
            clear();
            return;
        }
        if (phase == Phase.RECONNECTING && world && alive && ready) {
            phase = Phase.CONNECTED;
            connected = now;
        } else if (phase == Phase.CONNECTED && now - connected >= FADE) {
            clear();
        }
    }

    public Phase phase() { return phase; }

    /** Time since the current phase began. */
    public long elapsed(long now) { return Math.max(0, now - started); }

    public long connectedElapsed(long now) { return phase == Phase.CONNECTED ? Math.max(0, now - connected) : 0; }

    public void clear() {
        phase = Phase.IDLE;
        connection = null;
    }
}
