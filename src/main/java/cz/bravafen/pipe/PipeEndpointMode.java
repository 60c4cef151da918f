/*
 * Lists the three modes of a pipe endpoint, and next steps through them in a fixed cycle.
 */
package cz.bravafen.pipe;

public enum PipeEndpointMode {
    INSERT,
    EXTRACT,
    DISABLED;

    /**
     * Cycles INSERT to EXTRACT to DISABLED and back to INSERT.
     */
    public PipeEndpointMode next() {
        return switch (this) {
            case INSERT -> EXTRACT;
            case EXTRACT -> DISABLED;
            case DISABLED -> INSERT;
        };
    }
}
