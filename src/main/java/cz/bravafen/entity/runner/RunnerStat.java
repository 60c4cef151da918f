/*
 * Lists the runner stats and builds their GUI translation keys from each lower-cased constant
 * name.
 */
package cz.bravafen.entity.runner;

import java.util.Locale;

/** Runner stats (0–10 each). */
public enum RunnerStat {
    /**
     * Order matters: RunnerProgress.unpackStat shifts by ordinal × 8, so ENDURANCE is byte 0 and
     * PRODUCTIVITY byte 1, matching packStats.
     */
    ENDURANCE,
    PRODUCTIVITY;

    public String translationKey() {
        return "gui.slaves.slave.runner.stat." + name().toLowerCase(Locale.ROOT);
    }

    public String descriptionTranslationKey() {
        return translationKey() + "_desc";
    }
}
