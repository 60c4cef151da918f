/*
 * Finds feet positions where an entity can stand to reach a target block, and standable surface
 * near a column. findApproachStands picks a search by the target's state: tree blocks go to a
 * column search judged by HarvestReach.canReachTreeBlock, and other blocks go to a search bounded
 * by a squared-distance reach. Every candidate must pass canStand. Results come from a
 * LinkedHashSet, so they hold no duplicates and keep the order in which candidates were tried.
 * FeedingTroughHelper reuses these searches when it picks where to step away from a trough.
 */
package cz.bravafen.farming;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class FarmSurfaceLocator {
    private FarmSurfaceLocator() {
    }

    public static List<BlockPos> findApproachStands(ServerLevel level, BlockPos target, double maxReach) {
        BlockState targetState = level.getBlockState(target);
        if (HarvestReach.isTreeBlock(targetState)) {
            return findTreeApproachStands(level, target);
        }
        return findGeneralApproachStands(level, target, maxReach);
    }

    public static List<BlockPos> findTreeApproachStands(ServerLevel level, BlockPos target) {
        Set<BlockPos> stands = new LinkedHashSet<>();
        // The half-width of the search square is the tree reach rounded up, so 3.2 gives 3 and a 7
        // by 7 grid of columns; canReachTreeBlock then decides which of them count.
        int searchRadius = (int) Math.ceil(HarvestReach.getTreeHorizontalReach());
        for (int ox = -searchRadius; ox <= searchRadius; ox++) {
            for (int oz = -searchRadius; oz <= searchRadius; oz++) {
                int gx = target.getX() + ox;
                int gz = target.getZ() + oz;
                // Tries two heights per column: one above the heightmap position and the heightmap
                // position itself, which is the first free block over the highest motion-blocking
                // non-leaf block. Unlike the general search, this one does not skip the target's
                // column.
                BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        new BlockPos(gx, 0, gz)).above();
                tryAddTreeApproachStand(level, stands, target, surface);
                tryAddTreeApproachStand(level, stands, target, surface.below());
            }
        }
        return new ArrayList<>(stands);
    }

    private static List<BlockPos> findGeneralApproachStands(ServerLevel level, BlockPos target, double maxReach) {
        BlockState targetState = level.getBlockState(target);
        // A target that needs solid-block reach gets at least its own HarvestReach reach, so a
        // smaller value from the caller cannot shrink it.
        if (HarvestReach.needsSolidBlockReach(targetState)) {
            maxReach = Math.max(maxReach, HarvestReach.getReach(targetState));
        }
        Set<BlockPos> stands = new LinkedHashSet<>();
        if (HarvestReach.needsSolidBlockReach(targetState)) {
            // The direct horizontal neighbours and the blocks one lower are tried first, so in the
            // insertion-ordered set they head the returned list.
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                BlockPos adjacent = target.relative(direction);
                tryAddApproachStand(level, stands, target, maxReach, adjacent);
                tryAddApproachStand(level, stands, target, maxReach, adjacent.below());
            }
        }
        int ty = target.getY();
        // Example: maxReach 4.5 gives a radius of 5, an 11 by 11 square, or 120 columns once the
        // target column is skipped; the squared-distance test in tryAddApproachStand trims the
        // corners.
        int searchRadius = (int) Math.ceil(maxReach);
        for (int ox = -searchRadius; ox <= searchRadius; ox++) {
            for (int oz = -searchRadius; oz <= searchRadius; oz++) {
                if (ox == 0 && oz == 0) {
                    continue;
                }
                int gx = target.getX() + ox;
                int gz = target.getZ() + oz;
                // In each column, tries the target's level and one block above and below it, then
                // the surface, which also catches stands on terrain well above or below the
                // target.
                for (int dy = -1; dy <= 1; dy++) {
                    tryAddApproachStand(level, stands, target, maxReach, new BlockPos(gx, ty + dy, gz));
                }
                BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        new BlockPos(gx, 0, gz));
                tryAddApproachStand(level, stands, target, maxReach, surface);
            }
        }
        return new ArrayList<>(stands);
    }

    private static void tryAddTreeApproachStand(ServerLevel level, Set<BlockPos> stands,
                                                BlockPos target, BlockPos feet) {
        if (!canStand(level, feet)) {
            return;
        }
        if (!HarvestReach.canReachTreeBlock(Vec3.atCenterOf(feet), target)) {
            return;
        }
        // immutable() keeps the set from holding a position that a caller could still change.
        stands.add(feet.immutable());
    }

    private static void tryAddApproachStand(ServerLevel level, Set<BlockPos> stands,
                                            BlockPos target, double maxReach, BlockPos feet) {
        if (!canStand(level, feet)) {
            return;
        }
        // Compares squared values, so no square root is needed; a feet centre at exactly maxReach
        // still counts.
        if (HarvestReach.distanceSqToBlock(Vec3.atCenterOf(feet), target) > maxReach * maxReach) {
            return;
        }
        stands.add(feet.immutable());
    }

    public static BlockPos findSurfaceFeet(ServerLevel level, BlockPos near) {
        return findSurfaceFeet(level, near.getX(), near.getZ(), 2);
    }

    public static BlockPos findSurfaceFeet(ServerLevel level, int nearX, int nearZ, int searchRadius) {
        // Walks square rings outward. Ring 0 is the centre column, and for radius > 0 only cells
        // on the ring's edge are visited, so radius 2 covers 1 + 8 + 16 = 25 columns, nearest
        // rings first.
        for (int radius = 0; radius <= searchRadius; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (radius > 0 && Math.abs(dx) != radius && Math.abs(dz) != radius) {
                        continue;
                    }
                    BlockPos probe = new BlockPos(nearX + dx, 0, nearZ + dz);
                    BlockPos feet = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, probe);
                    if (canStand(level, feet)) {
                        return feet;
                    }
                    // If the heightmap feet fail, the four horizontal neighbours at that same
                    // height are tried before moving on.
                    for (Direction direction : Direction.Plane.HORIZONTAL) {
                        BlockPos side = feet.relative(direction);
                        if (canStand(level, side)) {
                            return side;
                        }
                    }
                }
            }
        }
        // If nothing fits, this returns the centre column's heightmap position without checking
        // canStand, so the result may not be standable.
        BlockPos fallback = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                new BlockPos(nearX, 0, nearZ));
        return fallback;
    }

    public static boolean canStand(ServerLevel level, BlockPos feet) {
        // Loading is checked first, so the block and fluid reads below only happen for loaded
        // positions.
        if (!level.isLoaded(feet)) {
            return false;
        }
        BlockPos groundPos = feet.below();
        BlockState ground = level.getBlockState(groundPos);
        BlockState body = level.getBlockState(feet);
        BlockState head = level.getBlockState(feet.above());
        if (!ground.isFaceSturdy(level, groundPos, Direction.UP)) {
            return false;
        }
        if (body.blocksMotion() || head.blocksMotion()) {
            return false;
        }
        return level.getFluidState(feet).isEmpty() && level.getFluidState(feet.above()).isEmpty();
    }
}
