package cz.bravafen.entity.warrior;

import net.minecraft.world.entity.LivingEntity;

/** Warrior XP, levels, and stat point allocation for the combat GUI. */
public final class WarriorProgress {
	public static final int MAX_LEVEL = 50;
	/** Max points you can put into one stat (UI cap). */
	public static final int MAX_INVESTED_PER_STAT = 20;

	private WarriorProgress() {
	}

	/** What the combat screen shows for a stat (invested points only). */
	public static int displayValue(int investedPoints) {
		return Math.max(0, Math.min(investedPoints, MAX_INVESTED_PER_STAT));
	}

	/** Total XP required to advance from level to level+1 (level 1–49). */
	public static int xpRequiredForLevel(int level) {
		// Returns 0 outside 1–49, including at MAX_LEVEL.
		if (level < 1 || level >= MAX_LEVEL) {
			return 0;
		}
		// With divisor 3: level 1 needs 15+5+0 = 20; level 49 needs 15+245+800 = 1060.
		return 15 + level * 5 + (level * level) / xpQuadraticDivisor();
	}

	/** Divisor so steps ramp from 20 XP (level 1–2) to ~1000 XP (49→50). */
	private static int xpQuadraticDivisor() {
		int peakLevel = MAX_LEVEL - 1;
		int peakLinearXp = 15 + 5 * peakLevel;
		int finalStepXp = 1000 - peakLinearXp;
		// For MAX_LEVEL 50: 49*49 / (1000-260) = 2401/740 = 3 by integer division.
		return Math.max(1, (peakLevel * peakLevel) / Math.max(1, finalStepXp));
	}

	public static int xpForKill(LivingEntity victim) {
		return WarriorKillXp.forVictim(victim);
	}

	/**
	 * One byte per stat, in WarriorStat ordinal order. Values are clamped to 0–20, so they never
	 * spill into the next byte.
	 */
	public static int packStats(int strength, int agility, int vitality, int resistance) {
		return clampStat(strength)
				| (clampStat(agility) << 8)
				| (clampStat(vitality) << 16)
				| (clampStat(resistance) << 24);
	}

	public static int unpackStat(WarriorStat stat, int packed) {
		int shift = stat.ordinal() * 8;
		// Relies on the enum order matching packStats; reordering WarriorStat breaks the
		// unpacking.
		return (packed >>> shift) & 0xFF;
	}

	private static int clampStat(int value) {
		return Math.max(0, Math.min(value, MAX_INVESTED_PER_STAT));
	}
}
