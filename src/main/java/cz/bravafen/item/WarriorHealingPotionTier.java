/*
 * Three potion strengths, each a total heal amount and a duration in seconds, with helpers that
 * turn these into game ticks.
 */
package cz.bravafen.item;

public enum WarriorHealingPotionTier {
	SMALL(10, 8),
	MEDIUM(15, 6),
	LARGE(20, 4);

	private final int totalHeal;
	private final int durationSeconds;

	WarriorHealingPotionTier(int totalHeal, int durationSeconds) {
		this.totalHeal = totalHeal;
		this.durationSeconds = durationSeconds;
	}

	public int totalHeal() {
		return totalHeal;
	}

	public int durationSeconds() {
		return durationSeconds;
	}

	/**
	 * Twenty ticks per second, so SMALL lasts 160 ticks, MEDIUM 120 and LARGE 80.
	 */
	public int durationTicks() {
		return durationSeconds * 20;
	}

	/**
	 * Integer division of the ticks by the heal, e.g. SMALL 160/10 = 16 and LARGE 80/20 = 4; the
	 * floor of 1 keeps a positive interval if the heal ever exceeds the tick count.
	 */
	public int ticksPerHealPoint() {
		return Math.max(1, durationTicks() / totalHeal);
	}
}
