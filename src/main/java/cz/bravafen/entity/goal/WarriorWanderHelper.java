/*
 * Holds per-warrior patrol state and the movement helpers that patrols use. State tracks the
 * patrol phase, a scan pause, a per-leg budget of combat scans and the current waypoint. A leg
 * starts with beginMoveLeg and polls tryConsumeMoveCombatScan each tick, while a pause starts with
 * beginScanning and calls tickScanPause until isScanPauseComplete. pickPatrolWaypoint picks
 * surface positions in the origin chunk, and navigateToBlock turns block positions into navigation
 * calls.
 */
package cz.bravafen.entity.goal;

import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.entity.warrior.WarriorCombat;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jetbrains.annotations.Nullable;

public final class WarriorWanderHelper {

    /**
     * One second at 20 ticks per second; beginScanning loads it into scanTicksRemaining.
     */
    public static final int PATROL_SCAN_PAUSE_TICKS = 20;
    /** Squared horizontal distance from the slave at which a waypoint candidate is accepted right away */
    private static final int MIN_WAYPOINT_DISTANCE_SQR = 6 * 6;
    /**
     * Random columns tried before falling back to the farthest valid candidate, then to the chunk
     * middle.
     */
    private static final int WAYPOINT_PICK_ATTEMPTS = 16;

    public enum PatrolPhase {
        CORRECTING,
        MOVING,
        SCANNING,
        RETURNING
    }

    /** Per-warrior patrol loop state. */
    public static final class State {
        /** Combat scans allowed per move leg. */
        private static final int MOVE_COMBAT_SCANS_PER_LEG = 2;
        /** Delay before the first combat scan after a move leg begins. */
        private static final int FIRST_MOVE_COMBAT_SCAN_DELAY = 20;
        /** Interval between later scans while walking (not only at arrival). */
        private static final int MOVE_COMBAT_SCAN_INTERVAL = 40;

        private PatrolPhase phase = PatrolPhase.MOVING;
        /**
         * Lowered by one per tickScanPause call and never below zero.
         */
        private int scanTicksRemaining;
        private int moveCombatScansRemaining;
        /**
         * Absolute tick at or after which the next walking combat scan may fire.
         */
        private int nextMoveCombatScanTick;
        @Nullable
        private BlockPos patrolWaypoint;

        public void reset() {
            phase = PatrolPhase.MOVING;
            scanTicksRemaining = 0;
            moveCombatScansRemaining = 0;
            nextMoveCombatScanTick = 0;
            patrolWaypoint = null;
        }

        public PatrolPhase getPhase() {
            return phase;
        }

        public void setPhase(PatrolPhase phase) {
            this.phase = phase;
        }

        /**
         * Zeroing the scan budget stops walking scans during the pause, and clearing the waypoint
         * means a new one has to be set afterwards.
         */
        public void beginScanning() {
            phase = PatrolPhase.SCANNING;
            scanTicksRemaining = PATROL_SCAN_PAUSE_TICKS;
            moveCombatScansRemaining = 0;
            patrolWaypoint = null;
        }

        /**
         * Example: beginMoveLeg(100) allows scans at the first polls on or after tick 120 and then
         * 40 ticks after that one, then none until the next leg; the phase is not changed.
         */
        public void beginMoveLeg(int currentTick) {
            moveCombatScansRemaining = MOVE_COMBAT_SCANS_PER_LEG;
            nextMoveCombatScanTick = currentTick + FIRST_MOVE_COMBAT_SCAN_DELAY;
        }

        /**
         * @return true when a combat scan should run this tick
         */
        public boolean tryConsumeMoveCombatScan(int currentTick) {
            // Fires on the first poll at or past the due tick, and the interval counts from that
            // tick, so a late poll also delays the later scan.
            if (moveCombatScansRemaining <= 0 || currentTick < nextMoveCombatScanTick) {
                return false;
            }
            moveCombatScansRemaining--;
            nextMoveCombatScanTick = currentTick + MOVE_COMBAT_SCAN_INTERVAL;
            return true;
        }

        public void tickScanPause() {
            if (scanTicksRemaining > 0) {
                scanTicksRemaining--;
            }
        }

        public boolean isScanPauseComplete() {
            return scanTicksRemaining <= 0;
        }

        @Nullable
        public BlockPos getPatrolWaypoint() {
            return patrolWaypoint;
        }

        public void setPatrolWaypoint(BlockPos pos) {
            // Stored immutable so a mutable position the caller passed in can change without
            // moving the waypoint.
            this.patrolWaypoint = pos.immutable();
        }

        public void clearPatrolWaypoint() {
            this.patrolWaypoint = null;
        }
    }

    private WarriorWanderHelper() {}

    public static boolean tryMoveToWanderRegion(SlaveEntity slave, ServerLevel level, ChunkPos originChunk) {
        // Clamps the slave's current block into the origin chunk's wander region and walks there
        // at wander speed; returns whether navigation accepted the move.
        BlockPos target = WarriorCombat.clampToWanderRegion(originChunk, slave.blockPosition());
        return navigateToBlock(slave, target, slave.getWarriorWanderSpeed());
    }

    public static boolean navigateToBlock(SlaveEntity slave, BlockPos target, double speed) {
        // Adding 0.5 aims at the centre of the block column; Y stays at the block floor where the
        // entity stands.
        return slave.getNavigation().moveTo(
                target.getX() + 0.5,
                target.getY(),
                target.getZ() + 0.5,
                speed
        );
    }

    /**
     * Random waypoint inside the patrol origin chunk, preferring positions far from {@code slave}.
     */
    @Nullable
    public static BlockPos pickPatrolWaypoint(SlaveEntity slave, ServerLevel level, ChunkPos origin) {
        int minX = origin.getMinBlockX();
        int maxX = origin.getMaxBlockX();
        int minZ = origin.getMinBlockZ();
        int maxZ = origin.getMaxBlockZ();

        BlockPos from = slave.blockPosition();
        BlockPos farthest = null;
        // Starting at -1 lets even a candidate on the slave's own column become the fallback.
        double farthestDistSqr = -1.0;

        for (int attempt = 0; attempt < WAYPOINT_PICK_ATTEMPTS; attempt++) {
            // nextInt(max - min + 1) makes both bounds reachable, giving offsets 0 to 15 across a
            // chunk.
            int x = minX + slave.getRandom().nextInt(maxX - minX + 1);
            int z = minZ + slave.getRandom().nextInt(maxZ - minZ + 1);
            // The Y of 0 is ignored; the heightmap supplies the surface height for the column.
            BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    new BlockPos(x, 0, z));
            BlockPos standPos = patrolStandPos(surface);
            if (!WarriorCombat.isInWanderChunk(origin, standPos)) continue;

            // Example: with the slave at x 3, z 3, a candidate at x 12, z 10 gives 81 + 49 = 130,
            // which is at least 36, so it returns at once; one at x 5, z 6 gives 13 and is only
            // kept as the farthest so far.
            double distSqr = horizontalDistanceSqr(from, standPos);
            if (distSqr > farthestDistSqr) {
                farthestDistSqr = distSqr;
                farthest = standPos;
            }
            if (distSqr >= MIN_WAYPOINT_DISTANCE_SQR) {
                return standPos;
            }
        }

        if (farthest != null) {
            return farthest;
        }

        // Reached only when every candidate lay outside the wander chunk.
        BlockPos center = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                new BlockPos(origin.getMiddleBlockX(), 0, origin.getMiddleBlockZ()));
        return patrolStandPos(center);
    }

    /** Heightmap already gives the first free block above the surface, where entities stand. */
    public static BlockPos patrolStandPos(BlockPos surfaceRoof) {
        // Returns its input unchanged; each heightmap result in this class passes through here, so
        // the stand offset is set in one place.
        return surfaceRoof;
    }

    public static double horizontalDistanceSqr(BlockPos a, BlockPos b) {
        int dx = a.getX() - b.getX();
        int dz = a.getZ() - b.getZ();
        // Casting before multiplying keeps large coordinate differences from overflowing int; Y
        // plays no part.
        return (double) dx * dx + (double) dz * dz;
    }
}
