/*
 * Checks SignalSequence as a state machine fed by lost, request and observe calls, each with a
 * connection object and a timestamp. A loss starts a sequence on one connection, a request on that
 * connection moves it to reconnecting, and a full observation completes it and later fades it to
 * idle.
 */
package dev.veltalio;

import static dev.veltalio.SignalSequence.Phase.CONNECTED;
import static dev.veltalio.SignalSequence.Phase.DISCONNECTED;
import static dev.veltalio.SignalSequence.Phase.IDLE;
import static dev.veltalio.SignalSequence.Phase.RECONNECTING;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SignalSequenceTest {
    /**
     * Two distinct objects stand for two connections, so a call with OTHER never matches a
     * sequence started on LINK.
     */
    private static final Object LINK = new Object(), OTHER = new Object();

    @Test
    void aRequestIsAcceptedOnceWhileDisconnectedOnTheSameConnection() {
        var sequence = new SignalSequence();
        // A request with no loss pending is refused; after the loss only the same connection is
        // accepted, and only once.
        assertFalse(sequence.request(LINK, 0));
        sequence.lost(LINK, 0);
        assertFalse(sequence.request(OTHER, 1));
        assertTrue(sequence.request(LINK, 2));
        assertFalse(sequence.request(LINK, 3));
        assertEquals(RECONNECTING, sequence.phase());
        // Elapsed time runs from the accepted request at 2, so at 7 it is 5.
        assertEquals(5, sequence.elapsed(7));
    }

    @Test
    void aReconnectCompletesOnlyWhenBackAliveAndReadyThenFadesOut() {
        var sequence = new SignalSequence();
        sequence.lost(LINK, 0);
        // Observations before a request leave the sequence disconnected, and one false flag among
        // the last three keeps it reconnecting.
        sequence.observe(LINK, true, true, true, true, 1);
        assertEquals(DISCONNECTED, sequence.phase());
        sequence.request(LINK, 2);
        sequence.observe(LINK, true, false, true, true, 3);
        sequence.observe(LINK, true, true, false, true, 3);
        sequence.observe(LINK, true, true, true, false, 3);
        assertEquals(RECONNECTING, sequence.phase());
        sequence.observe(LINK, true, true, true, true, 10);
        // Connected time runs from the completing observation at 10; one unit short of 550,000,000
        // later it is still connected, and at that mark it becomes idle.
        sequence.observe(LINK, true, true, true, true, 549_999_999 + 10);
        assertEquals(CONNECTED, sequence.phase());
        assertEquals(549_999_999, sequence.connectedElapsed(549_999_999 + 10));
        sequence.observe(LINK, true, true, true, true, 550_000_000 + 10);
        assertEquals(IDLE, sequence.phase());
    }

    @Test
    void losingAvailabilityOrTheConnectionClearsTheSequence() {
        var sequence = new SignalSequence();
        sequence.lost(LINK, 0);
        sequence.observe(LINK, false, true, false, false, 1);
        assertEquals(IDLE, sequence.phase());
        sequence.lost(LINK, 2);
        sequence.request(LINK, 3);
        // An observation of another connection clears the sequence, so the later request on LINK
        // is refused.
        sequence.observe(OTHER, true, true, true, true, 4);
        assertEquals(IDLE, sequence.phase());
        assertFalse(sequence.request(LINK, 5));
    }
}
