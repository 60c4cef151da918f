package cz.bravafen.entity.runner;

import cz.bravafen.config.SlavesConfig;

/**
 * Treadmill progression from invested stats:
 * Endurance = run length / rest length, Productivity = speed + FE per tick (0→10).
 */
public final class RunnerProgress {

    public static final int MAX_LEVEL = 10;
    public static final int MAX_INVESTED_PER_STAT = 10;
    /** Runner XP per completed run segment. */
    public static final int XP_PER_COMPLETED_RUN = 15;

    /** XP required to go from level N to N+1. Increasing curve — ten levels total. */
    private static final int[] XP_TO_NEXT_LEVEL = {
            75, 100, 125, 150, 175, 200, 225, 250, 275, 300
    };

    /** Run duration in ticks for endurance 0–10 (20 ticks/s). */
    private static final int[] RUN_TICKS = {
            minutesToTicks(15), minutesToTicks(20), minutesToTicks(25), minutesToTicks(30),
            minutesToTicks(35), minutesToTicks(40), minutesToTicks(45), minutesToTicks(50),
            minutesToTicks(55), minutesToTicks(60), -1
    };

    /** Rest duration in ticks for endurance 0–10. */
    private static final int[] REST_TICKS = {
            minutesToTicks(50), minutesToTicks(45), minutesToTicks(40), minutesToTicks(35),
            minutesToTicks(30), minutesToTicks(25), minutesToTicks(20), minutesToTicks(15),
            minutesToTicks(10), minutesToTicks(5), 0
    };

    private RunnerProgress() {}

    private static int minutesToTicks(int minutes) {
        return minutes * 60 * 20;
    }

    public static int displayValue(int investedPoints) {
        // Out-of-range input is clamped to 0–10, so negative points read as 0.
        return Math.max(0, Math.min(investedPoints, MAX_INVESTED_PER_STAT));
    }

    public static int xpRequiredForLevel(int level) {
        // Returns 0 for levels outside the table instead of throwing.
        if (level < 0 || level >= XP_TO_NEXT_LEVEL.length) return 0;
        return XP_TO_NEXT_LEVEL[level];
    }

    public static int fePerTick(int productivity) {
        return SlavesConfig.getRunnerFePerTick(displayValue(productivity));
    }

    /** Belt speed multiplier: at least 1×, otherwise equal to the productivity value. */
    public static float beltSpeedMultiplier(int productivity) {
        // Productivity 0 still gives a 1× belt, and productivity 5 gives 5×.
        return Math.max(1.0f, displayValue(productivity));
    }

    /** Walk gait from productivity. */
    public static float treadmillWalkSwingAmount(int productivity) {
        int p = displayValue(productivity);
        if (p >= 8) return 1.0f;
        if (p >= 5) return 0.7f;
        return 0.35f;
    }

    public static boolean shouldSprint(int productivity) {
        return displayValue(productivity) >= 8;
    }

    /** Ticks of belt running before the next rest; {@code -1} means unlimited (endurance 10). */
    public static int runDurationTicks(int endurance) {
        // Endurance above 10 clamps to 10 and so counts as unlimited.
        int ix = Math.max(0, Math.min(endurance, RUN_TICKS.length - 1));
        return RUN_TICKS[ix];
    }

    /** Ticks of resting before the next run. */
    public static int restDurationTicks(int endurance) {
        int ix = Math.max(0, Math.min(endurance, REST_TICKS.length - 1));
        return REST_TICKS[ix];
    }

    public static boolean isUnlimitedRun(int endurance) {
        return runDurationTicks(endurance) < 0;
    }

    /** Pack endurance + productivity into one byte each. */
    public static int packStats(int endurance, int productivity) {
        // Endurance goes in the low byte and productivity in the next; for example, (3, 7) packs
        // to 3 | 7<<8 = 1795.
        return (clampStat(endurance) & 0xFF) | ((clampStat(productivity) & 0xFF) << 8);
    }

    public static int unpackStat(RunnerStat stat, int packed) {
        // The byte shift comes from the enum ordinal, so it matches packStats only while ENDURANCE
        // is 0 and PRODUCTIVITY is 1.
        int shift = stat.ordinal() * 8;
        return (packed >>> shift) & 0xFF;
    }

    private static int clampStat(int value) {
        return Math.max(0, Math.min(value, MAX_INVESTED_PER_STAT));
    }
}
