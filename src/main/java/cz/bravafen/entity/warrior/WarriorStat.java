/*
 * The four warrior stats; ordinal order fixes each stat's byte in packed stats, and lowercase
 * names form translation keys.
 */
package cz.bravafen.entity.warrior;

import java.util.Locale;

public enum WarriorStat {
	STRENGTH,
	AGILITY,
	VITALITY,
	RESISTANCE;

	public String translationKey() {
		return "gui.slaves.slave.warrior.stat." + name().toLowerCase(Locale.ROOT);
	}

	public String descriptionTranslationKey() {
		return translationKey() + "_desc";
	}
}
