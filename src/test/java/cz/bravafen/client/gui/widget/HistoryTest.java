/*
 * Walks History through saves and older/newer calls: an empty history answers "" both ways, blank
 * and repeated saves are dropped, the walk stops at the oldest and newest entries, and any save
 * restarts it from the newest.
 */
package cz.bravafen.client.gui.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class HistoryTest {
    @Test
    void walksSavedSearchesSkippingBlanksAndRepeatsAndStopsAtBothEnds() {
        History history = new History();
        assertEquals("", history.older());
        assertEquals("", history.newer());

        history.save("a");
        history.save("  ");
        history.save("b");
        history.save("b");
        // Only "a" and "b" are kept, so the third older call stays on "a".
        assertEquals(List.of("b", "a", "a"), List.of(history.older(), history.older(), history.older()));
        assertEquals(List.of("b", "b"), List.of(history.newer(), history.newer()));

        // Saving again, even a repeat, starts the walk from the newest entry.
        history.older();
        history.save("b");
        assertEquals("b", history.older());
    }
}
