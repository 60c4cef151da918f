package cz.bravafen.farming;

/**
 * What a beekeeper takes from a full hive. Stored by ordinal, so HONEY_BOTTLE stays first as the
 * default and reordering changes what existing saves load.
 */
public enum BeeHarvestMode {
    HONEY_BOTTLE,
    HONEYCOMB;

    public BeeHarvestMode toggle() {
        return this == HONEY_BOTTLE ? HONEYCOMB : HONEY_BOTTLE;
    }

    /**
     * Out-of-range ids fall back to HONEY_BOTTLE.
     */
    public static BeeHarvestMode fromId(int id) {
        BeeHarvestMode[] values = values();
        if (id < 0 || id >= values.length) {
            return HONEY_BOTTLE;
        }
        return values[id];
    }
}
