/*
 * Sends an idle slave to random surface columns of its work chunk, at most once per cooldown, and
 * stops navigation when the slave is released or paused for a menu.
 */
package cz.bravafen.entity.goal;

import cz.bravafen.entity.SlaveEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;

public final class WorkChunkWanderHelper {
    private static final int IDLE_WANDER_INTERVAL = 80;

    public static final class State {
        /**
         * Counts only ticks with idle navigation, because tick returns before touching it while a
         * path is active.
         */
        public int idleWanderCooldown;

        public void reset() {
            idleWanderCooldown = 0;
        }
    }

    private WorkChunkWanderHelper() {}

    public static void tick(SlaveEntity slave, ServerLevel level, ChunkPos workChunk, State state) {
        if (slave.isReleased() || slave.shouldPauseWanderingForMenu()) {
            slave.getNavigation().stop();
            return;
        }

        if (!slave.getNavigation().isDone()) return;

        // Post-decrement: at 0 the check passes and the value resets to 80, then the next 80 idle
        // ticks count 80 down to 1 before another pick.
        if (state.idleWanderCooldown-- > 0) return;
        state.idleWanderCooldown = IDLE_WANDER_INTERVAL;

        // Up to ten columns are tried; if all fail, the full cooldown still runs before the next
        // try.
        for (int i = 0; i < 10; i++) {
            // nextInt(16) reaches all 16 columns of the chunk on each axis.
            int x = workChunk.getMinBlockX() + slave.getRandom().nextInt(16);
            int z = workChunk.getMinBlockZ() + slave.getRandom().nextInt(16);
            BlockPos target = level.getHeightmapPos(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    new BlockPos(x, 0, z));
            // Columns whose stand position is at or above build height are skipped.
            if (target.getY() >= level.getMaxBuildHeight()) continue;

            if (slave.getNavigation().moveTo(
                    target.getX() + 0.5,
                    target.getY(),
                    target.getZ() + 0.5,
                    slave.getFarmWanderSpeed()
            )) {
                return;
            }
        }
    }
}
