/*
 * Checks the skill XP table, the fasting XP total and level/XP packing in SlaveSkillProgress, then
 * the runner's run and rest lengths and belt speed at edge endurance values.
 */
package cz.bravafen.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cz.bravafen.entity.runner.RunnerProgress;
import org.junit.jupiter.api.Test;

class SlaveSkillProgressTest {
    @Test
    void levelsCostTheirTableEntryAndPackKeepsLevelAndXp() {
        assertEquals(100, SlaveSkillProgress.xpRequiredForLevel(SlaveSkill.MOVEMENT_SPEED, 1));
        assertEquals(0, SlaveSkillProgress.xpRequiredForLevel(SlaveSkill.MOVEMENT_SPEED, 10));
        assertEquals(7_200, SlaveSkillProgress.fastingTotalXpToMaxLevel());
        // Level 7 and 1,234 XP go into one int, and both must come back unchanged.
        int packed = SlaveSkillProgress.pack(7, 1_234);
        assertEquals(7, SlaveSkillProgress.unpackLevel(packed));
        assertEquals(1_234, SlaveSkillProgress.unpackXp(packed));
    }

    @Test
    void runnerEnduranceTenRunsWithoutRest() {
        // At 20 ticks per second, 18,000 ticks is a 15-minute run, which is what a negative
        // endurance of -2 yields.
        assertEquals(15 * 60 * 20, RunnerProgress.runDurationTicks(-2));
        assertEquals(-1, RunnerProgress.runDurationTicks(12));
        assertEquals(0, RunnerProgress.restDurationTicks(10));
        assertEquals(1.0f, RunnerProgress.beltSpeedMultiplier(0));
    }
}
