/*
 * Turns invested stat points into attribute bonuses, clamping points to 0..MAX_INVESTED_PER_STAT
 * first, so negative or excess points never scale past 20 points' worth.
 */
package cz.bravafen.entity.warrior;

public final class WarriorStatModifiers {
	private static final double ATTACK_SPEED_PER_AGILITY = 0.1;
	private static final double LUCK_PER_AGILITY = 0.25;
	private static final double KNOCKBACK_PER_TWO_RESISTANCE = 0.1;
	private static final int BASE_REGEN_INTERVAL_SECONDS = 30;

	private WarriorStatModifiers() {
	}

	private static int clampInvested(int investedPoints) {
		return Math.max(0, Math.min(investedPoints, WarriorProgress.MAX_INVESTED_PER_STAT));
	}

	public static int strengthDamageBonus(int investedStrength) {
		return clampInvested(investedStrength);
	}

	public static double attackSpeedFlatBonus(int investedAgility) {
		return clampInvested(investedAgility) * ATTACK_SPEED_PER_AGILITY;
	}

	public static double luckBonus(int investedAgility) {
		return clampInvested(investedAgility) * LUCK_PER_AGILITY;
	}

	public static double maxHealthBonus(int investedVitality) {
		return clampInvested(investedVitality);
	}

	public static int regenIntervalTicks(int investedVitality) {
		int seconds = BASE_REGEN_INTERVAL_SECONDS - clampInvested(investedVitality);
		// The one-second floor keeps the interval positive; for example, 20 vitality gives (30 -
		// 20) * 20 = 200 ticks.
		return Math.max(1, seconds) * 20;
	}

	public static int regenIntervalSeconds(int investedVitality) {
		return regenIntervalTicks(investedVitality) / 20;
	}

	public static int armorBonus(int investedResistance) {
		return clampInvested(investedResistance);
	}

	public static int armorToughnessBonus(int investedResistance) {
		return clampInvested(investedResistance);
	}

	public static double knockbackResistanceBonus(int investedResistance) {
		// Integer division counts only complete pairs, so 5 resistance gives 2 pairs and a 0.2
		// bonus.
		return (clampInvested(investedResistance) / 2) * KNOCKBACK_PER_TWO_RESISTANCE;
	}
}
