/*
 * Chooses a block where a stuck farmer can stand to recover, either next to work it can do or
 * within reach of storage. The harvest and plant searches take the candidate stand nearest to
 * from, and minDistanceSq rejects stands that are too close. The deposit search instead tries
 * storage in a fixed order: the owner's network module, then the linked chest, then the nearest
 * drawer. Standability comes from FarmSurfaceLocator, a null result means no stand was found, and
 * no state is kept between calls.
 */
package cz.bravafen.farming;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

/**
 * Najde stojný bod pro útěk při zaseknutí — u rostliny, stromu nebo úložiště.
 */
public final class FarmEscapeLocator {
    private FarmEscapeLocator() {
    }

    /**
     * A minimum distance of 0 accepts even stands right at from.
     */
    @Nullable
    public static BlockPos findHarvestEscapeStand(ServerLevel level, ChunkPos chunk, Vec3 from, boolean includeTrees, int treeHarvestBorder) {
        return findHarvestEscapeStand(level, chunk, from, includeTrees, treeHarvestBorder, 0.0);
    }

    /**
     * Crops are checked first, then choppable tree blocks when enabled; both share the running
     * best, so a tree stand replaces a crop stand only when it is strictly closer.
     */
    @Nullable
    public static BlockPos findHarvestEscapeStand(ServerLevel level, ChunkPos chunk, Vec3 from, boolean includeTrees, int treeHarvestBorder, double minDistanceSq) {
        BlockPos nearestStand = null;
        double nearestDistance = Double.MAX_VALUE;

        List<BlockPos> crops = CropScanner.findMatureCrops(level, chunk, BlockPos.containing(from), 48);
        for (BlockPos crop : crops) {
            BlockPos stand = findStandBeside(level, crop);
            // A target with no stand gets Double.MAX_VALUE, which never passes the
            // strictly-smaller test, so it is never chosen.
            double distance = distanceToStand(from, stand);
            // Stands closer than minDistanceSq are skipped; e.g. with 4.0, a stand 1.5 blocks away
            // (2.25) is rejected.
            if (distance < minDistanceSq || distance >= nearestDistance) {
                continue;
            }
            nearestDistance = distance;
            nearestStand = stand;
        }

        if (includeTrees) {
            for (BlockPos treeBlock : TreeScanner.findChoppableBlocks(level, chunk, treeHarvestBorder)) {
                BlockPos stand = findStandBeside(level, treeBlock);
                double distance = distanceToStand(from, stand);
                if (distance < minDistanceSq || distance >= nearestDistance) {
                    continue;
                }
                nearestDistance = distance;
                nearestStand = stand;
            }
        }

        return nearestStand;
    }

    /**
     * Without an owner id, the network-module step is skipped.
     */
    @Nullable
    public static BlockPos findDepositEscapeStand(ServerLevel level, ChunkPos chunk, Vec3 from,
                                                  @Nullable BlockPos linkedChest, double storageReach) {
        return findDepositEscapeStand(level, chunk, from, linkedChest, storageReach, 0.0, null);
    }

    @Nullable
    public static BlockPos findDepositEscapeStand(ServerLevel level, ChunkPos chunk, Vec3 from,
                                                  @Nullable BlockPos linkedChest, double storageReach, double minDistanceSq) {
        return findDepositEscapeStand(level, chunk, from, linkedChest, storageReach, minDistanceSq, null);
    }

    @Nullable
    public static BlockPos findDepositEscapeStand(ServerLevel level, ChunkPos chunk, Vec3 from,
                                                  @Nullable BlockPos linkedChest, double storageReach, double minDistanceSq,
                                                  @Nullable UUID slaveOwnerUuid) {
        // The owner's storage module goes first; if it yields no stand, the search falls through
        // to the chest.
        if (slaveOwnerUuid != null) {
            BlockPos terminal = NetworkModuleStorage.findNearestStorageModule(level, chunk, from, slaveOwnerUuid);
            if (terminal != null) {
                BlockPos terminalStand = findStandNearStorage(level, terminal, from, storageReach, minDistanceSq);
                if (terminalStand != null) {
                    return terminalStand;
                }
            }
        }

        // The linked chest counts only while it still has an inventory.
        if (linkedChest != null && ChestFinder.hasInventory(level, linkedChest)) {
            BlockPos chestStand = findStandNearStorage(level, linkedChest, from, storageReach, minDistanceSq);
            if (chestStand != null) {
                return chestStand;
            }
        }

        // This is the last fallback, and its result is returned even when it is null.
        if (DrawerStorage.isEnabled()) {
            BlockPos drawer = DrawerStorage.findNearestDrawer(level, chunk, from);
            if (drawer != null) {
                return findStandNearStorage(level, drawer, from, storageReach, minDistanceSq);
            }
        }

        return null;
    }

    @Nullable
    public static BlockPos findStandNearStorage(ServerLevel level, BlockPos storage, Vec3 from, double storageReach) {
        return findStandNearStorage(level, storage, from, storageReach, 0.0);
    }

    /**
     * Tries quick spots in a fixed order, first on top of the storage and then beside it on each
     * horizontal side, returning the first standable spot that is far enough away. Only after that
     * does it search the approach stands within storageReach and pick the one nearest to from's
     * bottom-centre distance.
     */
    @Nullable
    public static BlockPos findStandNearStorage(ServerLevel level, BlockPos storage, Vec3 from, double storageReach,
                                                double minDistanceSq) {
        level.getBlockState(storage);

        BlockPos onTop = storage.above();
        if (FarmSurfaceLocator.canStand(level, onTop) && isFarEnough(from, onTop, minDistanceSq)) {
            return onTop;
        }

        for (Direction direction : Direction.Plane.HORIZONTAL) {
            // dy runs 0 and then -1, so a side spot at storage level is preferred over the one
            // below it.
            for (int dy = 0; dy >= -1; dy--) {
                BlockPos candidate = storage.relative(direction).offset(0, dy, 0);
                if (FarmSurfaceLocator.canStand(level, candidate) && isFarEnough(from, candidate, minDistanceSq)) {
                    return candidate;
                }
            }
        }

        return FarmSurfaceLocator.findApproachStands(level, storage, storageReach).stream()
            .filter(pos -> FarmSurfaceLocator.canStand(level, pos))
            .filter(pos -> isFarEnough(from, pos, minDistanceSq))
            .min(Comparator.comparingDouble(pos -> from.distanceToSqr(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5)))
            .orElse(null);
    }

    /**
     * Applies the same nearest-stand rule as the harvest search to the given planting spots.
     */
    @Nullable
    public static BlockPos findPlantEscapeStand(ServerLevel level, List<BlockPos> plantSpots, Vec3 from, double minDistanceSq) {
        BlockPos nearestStand = null;
        double nearestDistance = Double.MAX_VALUE;

        for (BlockPos spot : plantSpots) {
            BlockPos stand = findStandBeside(level, spot);
            double distance = distanceToStand(from, stand);
            if (distance < minDistanceSq || distance >= nearestDistance) {
                continue;
            }
            nearestDistance = distance;
            nearestStand = stand;
        }

        return nearestStand;
    }

    /**
     * Prefers the surface in the target's own column; failing that, it takes the first standable
     * horizontal neighbour in Direction's horizontal order, testing each neighbour at the target's
     * own height.
     */
    @Nullable
    private static BlockPos findStandBeside(ServerLevel level, BlockPos target) {
        BlockPos surface = FarmSurfaceLocator.findSurfaceFeet(level, target);
        if (FarmSurfaceLocator.canStand(level, surface)) {
            return surface;
        }

        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos adjacent = target.relative(direction);
            BlockPos feet = adjacent.getY() == target.getY() ? adjacent : FarmSurfaceLocator.findSurfaceFeet(level, adjacent);
            if (FarmSurfaceLocator.canStand(level, feet)) {
                return feet;
            }
        }

        return null;
    }

    /**
     * Measures to the bottom centre of the stand block; a null stand maps to Double.MAX_VALUE so
     * that callers skip it.
     */
    private static double distanceToStand(Vec3 from, @Nullable BlockPos stand) {
        if (stand == null) {
            return Double.MAX_VALUE;
        }
        return from.distanceToSqr(stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5);
    }

    /**
     * A limit of zero or less disables the check; otherwise the comparison is inclusive, so e.g.
     * 4.0 accepts a stand exactly 2 blocks away.
     */
    private static boolean isFarEnough(Vec3 from, BlockPos stand, double minDistanceSq) {
        return minDistanceSq <= 0.0 || from.distanceToSqr(stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5) >= minDistanceSq;
    }
}
