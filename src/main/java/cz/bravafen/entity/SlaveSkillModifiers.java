/*
 * Turns a slave's skill levels into the numbers its behaviour runs on: scan intervals, walking
 * speeds, a harvest yield multiplier and how long food lasts. Each public getter reads one skill
 * level from the slave and hands it to a private scaler, and the scalers mostly delegate to
 * scaleBetween, which maps levels onto a min–max range in a straight line. The fasting getters
 * build on each other in a chain. Piece duration feeds the XP interval, and that interval,
 * together with the fasting XP total from SlaveSkillProgress, feeds XP per award.
 */
package cz.bravafen.entity;

public final class SlaveSkillModifiers {
    private static final int BASE_SCAN_INTERVAL = 20;
    private static final int BASE_IDLE_SCAN_INTERVAL = 1200;
    private static final int MIN_IDLE_SCAN_INTERVAL = 300;

    private static final double BASE_NAVIGATION_SPEED = 0.8D;
    private static final double BASE_WANDER_SPEED = 0.7D;
    private static final double MAX_NAVIGATION_SPEED = 1.5D;
    private static final double MAX_WANDER_SPEED = 0.9D;
    private static final double CHOP_NAVIGATION_SPEED_MULTIPLIER = 1.40D;

    private static final double BASE_YIELD_MULTIPLIER = 1.0D;
    private static final double MAX_YIELD_MULTIPLIER = 5.0D;
    private static final double MAX_FOOD_DURATION_MULTIPLIER = 2.0D;

    private static final double FASTING_XP_INTERVAL_RATIO = 0.9D;
    private static final int FASTING_MAX_LEVEL_SATIATED_MINUTES = 10080;

    private SlaveSkillModifiers() {
    }

    public static int getScanInterval(SlaveEntity slave) {
        return scaleScanInterval(BASE_SCAN_INTERVAL, slave.getSkillLevel(SlaveSkill.HARVEST_SPEED));
    }

    public static int getIdleScanInterval(SlaveEntity slave) {
        return scaleIdleScanInterval(slave.getSkillLevel(SlaveSkill.HARVEST_SPEED));
    }

    public static double getNavigationSpeed(SlaveEntity slave) {
        return scaleNavigationSpeed(slave.getSkillLevel(SlaveSkill.MOVEMENT_SPEED));
    }

    public static double getChopNavigationSpeed(SlaveEntity slave) {
        // Not clamped by MAX_NAVIGATION_SPEED, so a level 10 slave moves at 1.5 × 1.4 = 2.1 while
        // chopping.
        return getNavigationSpeed(slave) * CHOP_NAVIGATION_SPEED_MULTIPLIER;
    }

    public static double getWanderSpeed(SlaveEntity slave) {
        return scaleWanderSpeed(slave.getSkillLevel(SlaveSkill.MOVEMENT_SPEED));
    }

    public static double getYieldMultiplier(SlaveEntity slave) {
        return scaleYield(slave.getSkillLevel(SlaveSkill.YIELD_BONUS));
    }

    public static int getFoodPieceDurationTicks(SlaveEntity slave) {
        // Fasting stretches each food piece from 1.0× at level 1 to 2.0× at level 10;
        // BASE_YIELD_MULTIPLIER serves here only as the 1.0 lower bound.
        double multiplier = scaleBetween(slave.getSkillLevel(SlaveSkill.FASTING), BASE_YIELD_MULTIPLIER, MAX_FOOD_DURATION_MULTIPLIER);
        return (int) Math.round(SlaveFoodConstants.FOOD_PIECE_DURATION_TICKS * multiplier);
    }

    public static int getStarvationDurationTicks() {
        return SlaveFoodConstants.STARVATION_DURATION_TICKS;
    }

    public static int getFastingXpIntervalTicks(SlaveEntity slave) {
        int pieceTicks = getFoodPieceDurationTicks(slave);
        // XP is awarded every 90% of a food piece's duration, rounded to whole ticks; for example,
        // a 2400-tick piece gives 2160.
        return (int) Math.round(pieceTicks * FASTING_XP_INTERVAL_RATIO);
    }

    public static int getFastingXpPerAward(SlaveEntity slave) {
        int intervalTicks = getFastingXpIntervalTicks(slave);
        // 1200 ticks make one minute at 20 ticks per second.
        double intervalMinutes = intervalTicks / 1200.0D;
        int totalXp = SlaveSkillProgress.fastingTotalXpToMaxLevel();
        // Sized so that one award per interval, over 10080 satiated minutes, adds up to the whole
        // fasting XP total. For example, a 1-minute interval with a total of 7200 gives 7200 /
        // 10080 ≈ 0.71, which rounds to 1; the floor of 1 keeps any award from dropping to zero.
        return Math.max(1, (int) Math.round(totalXp * intervalMinutes / FASTING_MAX_LEVEL_SATIATED_MINUTES));
    }

    private static int scaleScanInterval(int baseInterval, int harvestSpeedLevel) {
        return baseInterval;
    }

    private static int scaleIdleScanInterval(int harvestSpeedLevel) {
        // Idle scans grow more frequent with skill, falling from 1200 ticks at level 1 to 300 at
        // level 10; level 4 gives 1200 − 3/9 × 900 = 900 ticks.
        return (int) Math.round(scaleBetween(harvestSpeedLevel, BASE_IDLE_SCAN_INTERVAL, MIN_IDLE_SCAN_INTERVAL));
    }

    private static double scaleNavigationSpeed(int movementSpeedLevel) {
        // For example, level 4 gives 0.8 + 3/9 × 0.7 ≈ 1.033.
        return scaleBetween(movementSpeedLevel, BASE_NAVIGATION_SPEED, MAX_NAVIGATION_SPEED);
    }

    private static double scaleWanderSpeed(int movementSpeedLevel) {
        return scaleBetween(movementSpeedLevel, BASE_WANDER_SPEED, MAX_WANDER_SPEED);
    }

    private static double scaleBetween(int level, double minValue, double maxValue) {
        // Levels outside 1..MAX_LEVEL are clamped first, so level 0 or a negative level behaves
        // like level 1.
        int clampedLevel = Math.max(1, Math.min(level, SlaveSkill.MAX_LEVEL));
        // Dividing by 9 makes level 1 yield minValue and level 10 yield maxValue. When minValue
        // exceeds maxValue, the result falls as the level rises.
        double progress = (clampedLevel - 1) / 9.0D;
        return minValue + progress * (maxValue - minValue);
    }

    private static double scaleYield(int yieldLevel) {
        return scaleBetween(yieldLevel, BASE_YIELD_MULTIPLIER, MAX_YIELD_MULTIPLIER);
    }
}
