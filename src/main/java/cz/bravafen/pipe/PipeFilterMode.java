/*
 * Lists the two filter modes; a toggle switches between them and a lookup also accepts older saved
 * names.
 */
package cz.bravafen.pipe;

public enum PipeFilterMode {
    BLOCK,
    ALLOW;

    public PipeFilterMode next() {
        return this == BLOCK ? ALLOW : BLOCK;
    }

    /**
     * Maps the older names BLACKLIST and WHITELIST to BLOCK and ALLOW. Any other name goes to
     * valueOf and must match a constant exactly.
     */
    public static PipeFilterMode fromLegacyName(String name) {
        return switch (name) {
            case "BLACKLIST" -> BLOCK;
            case "WHITELIST" -> ALLOW;
            default -> valueOf(name);
        };
    }
}
