/*
 * Drives a real runner slave through XP gain, spending stat points and the treadmill run/rest
 * cycle, and checks the RunnerProgress helpers for packing, power and sprinting. The runner is
 * only created against the loaded overworld and is never spawned.
 */
package cz.bravafen.entity.runner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.example.SlavesExample;
import cz.bravafen.profession.SlaveProfession;
import cz.bravafen.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.Test;

/** Runner XP, points, and what endurance does to a run and a rest. The slave is never added to the level. */
class RunnerProgressTest {
    private static final ServerLevel LEVEL = SlavesExample.load().server.overworld();

    @Test
    void xpLevelsTheRunnerAndEnduranceLengthensTheRunAndShortensTheRest() {
        SlaveEntity runner = ModEntities.SLAVE.get().create(LEVEL);
        runner.assignProfession(SlaveProfession.RUNNER, false);
        // From a fresh runner, 180 XP reaches level 2 with 5 XP carried over and 2 unspent points.
        runner.addRunnerXp(180);
        assertEquals(2, runner.getRunnerLevel());
        assertEquals(5, runner.getRunnerXp());
        assertEquals(2, runner.getRunnerFreePoints());

        BlockPos machine = new BlockPos(16 * -1310, 65, 16 * -1250);
        runner.beginRunnerTreadmill(machine);
        // getNextScanSeconds shows the current run length, 15 minutes with no endurance.
        assertEquals(15 * 60, runner.getNextScanSeconds());
        // An endurance point spent during a run lengthens that same run from 15 to 20 minutes.
        assertTrue(runner.allocateRunnerStatPoint(RunnerStat.ENDURANCE));
        assertEquals(20 * 60, runner.getNextScanSeconds());

        // Finishing a run awards the run XP on top of the 5 carried over and starts a 45-minute
        // rest.
        runner.completeRunnerRun();
        assertEquals(5 + RunnerProgress.XP_PER_COMPLETED_RUN, runner.getRunnerXp());
        assertTrue(runner.isRunnerResting());
        assertEquals(45 * 60, runner.getNextScanSeconds());
        // A second endurance point spent while resting cuts the rest from 45 to 40 minutes.
        assertTrue(runner.allocateRunnerStatPoint(RunnerStat.ENDURANCE));
        assertEquals(40 * 60, runner.getNextScanSeconds());

        // Starting the treadmill again while resting does not put the runner on a treadmill.
        runner.beginRunnerTreadmill(machine);
        assertFalse(runner.isRunnerOnAnyTreadmill());
        // Both points from level 2 are now spent, so a third allocation fails.
        assertFalse(runner.allocateRunnerStatPoint(RunnerStat.PRODUCTIVITY));
    }

    @Test
    void maxLevelKeepsNoXpAndStatsPackOneByteEach() {
        SlaveEntity runner = ModEntities.SLAVE.get().create(LEVEL);
        runner.assignProfession(SlaveProfession.RUNNER, false);
        // 100,000 XP caps at MAX_LEVEL and drops the remaining XP instead of keeping it.
        runner.addRunnerXp(100_000);
        assertEquals(RunnerProgress.MAX_LEVEL, runner.getRunnerLevel());
        assertEquals(0, runner.getRunnerXp());
        assertEquals(RunnerProgress.MAX_LEVEL, runner.getRunnerFreePoints());

        int packed = RunnerProgress.packStats(3, 12);
        // Productivity was packed as 12 but reads back as 10, so values above that are clamped.
        assertEquals(3, RunnerProgress.unpackStat(RunnerStat.ENDURANCE, packed));
        assertEquals(10, RunnerProgress.unpackStat(RunnerStat.PRODUCTIVITY, packed));
        assertTrue(RunnerProgress.fePerTick(10) > RunnerProgress.fePerTick(0));
        // The sprint threshold is 8: 8 sprints and 7 does not.
        assertTrue(RunnerProgress.shouldSprint(8) && !RunnerProgress.shouldSprint(7));
    }
}
