/*
 * Four slave skills capped at level 10. Translation keys come from the lowercased name, so FASTING
 * yields gui.slaves.slave.skill.fasting and gui.slaves.slave.skill.fasting_desc.
 */
package cz.bravafen.entity;

import java.util.Locale;

public enum SlaveSkill {
    HARVEST_SPEED,
    YIELD_BONUS,
    MOVEMENT_SPEED,
    FASTING;

    public static final int MAX_LEVEL = 10;

    public String translationKey() {
        return "gui.slaves.slave.skill." + this.name().toLowerCase(Locale.ROOT);
    }

    public String descriptionTranslationKey() {
        return this.translationKey() + "_desc";
    }
}
