package cz.bravafen.pipe;

/**
 * Per-endpoint scheduler state for one adjacent import/export side.
 *
 * <p>The network keeps these alongside discovered endpoints so a failing
 * endpoint can back off on its own.
 */
final class ItemPipeEndpointState {
    int backoffTicks;
    int failureStreak;
    /**
     * The filter slot where the next export scan starts. It goes up by one after each successful
     * export and resets to 0 after a scan that moves nothing.
     */
    int exportRoundRobinIndex;

    /**
     * Clears exponential backoff after the endpoint transfers successfully.
     */
    void resetBackoff() {
        backoffTicks = 0;
        failureStreak = 0;
    }

    /**
     * Extends backoff without shrinking a delay already in effect.
     *
     * @param delay required cooldown ticks
     */
    void scheduleBackoff(int delay) {
        backoffTicks = Math.max(backoffTicks, delay);
    }
}
