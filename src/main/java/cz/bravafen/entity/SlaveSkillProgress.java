/*
 * Holds per-skill XP tables for moving a slave's skills up one level at a time, and packs a level
 * and its XP into a single int. xpRequiredForLevel picks a skill's table and indexes it by level.
 * fastingTotalXpToMaxLevel sums that lookup over the levels to give the total that
 * SlaveSkillModifiers uses for its fasting XP rate.
 */
package cz.bravafen.entity;

public final class SlaveSkillProgress {
    /** XP thresholds for levels 1→2 through 9→10. Level 10 is max. */
    private static final int[] MOVEMENT_XP_TO_NEXT_LEVEL = {100, 250, 680, 1_200, 2_100, 3_400, 5_200, 7_500, 10_000};
    private static final int[] YIELD_XP_TO_NEXT_LEVEL = {25, 65, 170, 300, 525, 850, 1_300, 1_900, 2_500};
    private static final int[] HARVEST_SPEED_XP_TO_NEXT_LEVEL = {20, 60, 140, 240, 420, 680, 1_020, 1_500, 2_000};
    private static final int[] FASTING_XP_TO_NEXT_LEVEL = {400, 500, 600, 700, 800, 900, 1_000, 1_100, 1_200};

    /**
     * At 2 XP per action, the first harvest-speed threshold of 20 takes ten actions.
     */
    public static final int HARVEST_SPEED_XP_PER_ACTION = 2;

    private SlaveSkillProgress() {
    }

    public static int xpRequiredForLevel(SlaveSkill skill, int level) {
        // Returns 0 both for invalid levels and for the max level, which has no next level;
        // otherwise level 3 of MOVEMENT_SPEED reads index 2, which is 680.
        if (level < 1 || level >= SlaveSkill.MAX_LEVEL) {
            return 0;
        }
        int[] requirements = requirementsFor(skill);
        return requirements[level - 1];
    }

    private static int[] requirementsFor(SlaveSkill skill) {
        // The switch has no default, so adding a SlaveSkill constant fails compilation until it is
        // given a table here.
        return switch (skill) {
            case MOVEMENT_SPEED -> MOVEMENT_XP_TO_NEXT_LEVEL;
            case YIELD_BONUS -> YIELD_XP_TO_NEXT_LEVEL;
            case HARVEST_SPEED -> HARVEST_SPEED_XP_TO_NEXT_LEVEL;
            case FASTING -> FASTING_XP_TO_NEXT_LEVEL;
        };
    }

    public static int fastingTotalXpToMaxLevel() {
        int totalXp = 0;
        for (int level = 1; level < SlaveSkill.MAX_LEVEL; level++) {
            // Summing the nine fasting thresholds gives 7200.
            totalXp += xpRequiredForLevel(SlaveSkill.FASTING, level);
        }
        return totalXp;
    }

    public static int pack(int level, int xp) {
        // The level goes in the upper 16 bits and the XP in the lower 16, and XP above 65535 keeps
        // only its low 16 bits; for example, pack(3, 150) = 196608 + 150 = 196758.
        return (level << 16) | (xp & 0xFFFF);
    }

    public static int unpackLevel(int packed) {
        // The unsigned shift brings the level back without sign extension.
        return packed >>> 16;
    }

    public static int unpackXp(int packed) {
        return packed & 0xFFFF;
    }
}
