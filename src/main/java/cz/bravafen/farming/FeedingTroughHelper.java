/*
 * Finds feeding troughs and moves slops in and out of them. Searches come in two forms: around a
 * workplace, within a box clipped to 32 blocks of distance and limited to 16 blocks vertically, or
 * across one whole chunk column over the full build height. Both forms identify troughs by block
 * class and read their contents through FeedingTroughBlockEntity.at. Slops transfers go slot by
 * slot through the trough's inventory and return how many items moved. Escape-stand lookups pick a
 * standable spot near a trough that is at least a given distance from the caller, falling back to
 * FarmSurfaceLocator's approach stands.
 */
package cz.bravafen.farming;

import cz.bravafen.block.FeedingTroughBlock;
import cz.bravafen.block.entity.FeedingTroughBlockEntity;
import cz.bravafen.registry.ModItems;

import java.util.Comparator;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class FeedingTroughHelper {
    public static final int FULL_FOOD_STACK = 64;
    /**
     * SEARCH_RANGE is both the horizontal half-width of the scanned box and the radius of the
     * distance cut-off applied inside it.
     */
    public static final int SEARCH_RANGE = 32;
    /**
     * Vertical half-height of the workplace scan; together with SEARCH_RANGE it gives 65 × 65 × 33
     * = 139,425 positions per scan.
     */
    private static final int VERTICAL_RANGE = 16;

    private FeedingTroughHelper() {
    }

    public static boolean hasTroughNearby(Level level, BlockPos workplace) {
        return findNearestTrough(level, workplace, pos -> true) != null;
    }

    public static boolean hasTroughInChunk(Level level, ChunkPos chunk) {
        // The origin only matters for ranking, so Vec3.ZERO is enough when only presence is asked.
        return findNearestInChunk(level, chunk, Vec3.ZERO, pos -> true) != null;
    }

    /**
     * True only when at least one trough is in range and none of them has a total item count above
     * zero; no trough at all gives false.
     */
    public static boolean hasNearbyTroughWithoutFood(Level level, BlockPos workplace) {
        boolean foundTrough = false;
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        int rangeSqr = SEARCH_RANGE * SEARCH_RANGE;
        int minY = workplace.getY() - VERTICAL_RANGE;
        int maxY = workplace.getY() + VERTICAL_RANGE;
        for (int x = workplace.getX() - SEARCH_RANGE; x <= workplace.getX() + SEARCH_RANGE; x++) {
            for (int z = workplace.getZ() - SEARCH_RANGE; z <= workplace.getZ() + SEARCH_RANGE; z++) {
                for (int y = minY; y <= maxY; y++) {
                    mutable.set(x, y, z);
                    // distSqr uses block coordinates on all three axes, so the box is clipped to a
                    // sphere. dx 32 at the same height passes at 1024, while dx 30 with dy 16
                    // gives 1156 and is skipped.
                    if (workplace.distSqr(mutable) > rangeSqr) {
                        continue;
                    }
                    if (!isTroughAccessPos(level, mutable)) {
                        continue;
                    }
                    foundTrough = true;

                    FeedingTroughBlockEntity trough = FeedingTroughBlockEntity.at(level, mutable);
                    // A trough with items ends the scan at once with false, because the answer can
                    // no longer become true.
                    if (trough != null && trough.getTotalItemCount() > 0) {
                        return false;
                    }
                }
            }
        }
        return foundTrough;
    }

    public static boolean hasTroughWithoutFoodInChunk(Level level, ChunkPos chunk) {
        boolean foundTrough = false;
        // Covers every block of the chunk column, with getMaxBuildHeight exclusive, hence y <
        // maxY; that is 256 columns times the world height in block reads.
        int minY = level.getMinBuildHeight();
        int maxY = level.getMaxBuildHeight();
        for (int x = chunk.getMinBlockX(); x <= chunk.getMaxBlockX(); x++) {
            for (int z = chunk.getMinBlockZ(); z <= chunk.getMaxBlockZ(); z++) {
                for (int y = minY; y < maxY; y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!isTroughAccessPos(level, pos)) {
                        continue;
                    }
                    foundTrough = true;
                    FeedingTroughBlockEntity trough = FeedingTroughBlockEntity.at(level, pos);
                    if (trough != null && trough.getTotalItemCount() > 0) {
                        return false;
                    }
                }
            }
        }
        return foundTrough;
    }

    @javax.annotation.Nullable
    public static BlockPos findNearestWithFood(Level level, BlockPos workplace) {
        // A trough counts as having food when its block entity exists and its total item count is
        // above zero.
        return findNearestTrough(level, workplace, pos -> {
            FeedingTroughBlockEntity trough = FeedingTroughBlockEntity.at(level, pos);
            return trough != null && trough.getTotalItemCount() > 0;
        });
    }

    @javax.annotation.Nullable
    public static BlockPos findNearestWithFoodInChunk(Level level, ChunkPos chunk, Vec3 from) {
        return findNearestInChunk(level, chunk, from, pos -> {
            FeedingTroughBlockEntity trough = FeedingTroughBlockEntity.at(level, pos);
            return trough != null && trough.getTotalItemCount() > 0;
        });
    }

    @javax.annotation.Nullable
    public static BlockPos findNearestInChunk(Level level, ChunkPos chunk, Vec3 from) {
        return findNearestInChunk(level, chunk, from, pos -> true);
    }

    @javax.annotation.Nullable
    private static BlockPos findNearestInChunk(Level level, ChunkPos chunk, Vec3 from, java.util.function.Predicate<BlockPos> accept) {
        BlockPos nearest = null;
        double nearestDist = Double.MAX_VALUE;
        int minY = level.getMinBuildHeight();
        int maxY = level.getMaxBuildHeight();
        for (int x = chunk.getMinBlockX(); x <= chunk.getMaxBlockX(); x++) {
            for (int z = chunk.getMinBlockZ(); z <= chunk.getMaxBlockZ(); z++) {
                for (int y = minY; y < maxY; y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!isTroughAccessPos(level, pos)) {
                        continue;
                    }
                    if (!accept.test(pos)) {
                        continue;
                    }
                    double dist = from.distanceToSqr(Vec3.atCenterOf(pos));
                    if (dist < nearestDist) {
                        nearestDist = dist;
                        nearest = pos.immutable();
                    }
                }
            }
        }
        return nearest;
    }

    /**
     * Takes up to baseAmount slops from slots in index order, skipping other items, and returns
     * how many were removed. Example: baseAmount 10 with slops stacks of 4 and 20 takes 4 and then
     * 6, returning 10; zero or a negative amount removes nothing and returns 0.
     */
    public static int withdrawSlops(FeedingTroughBlockEntity trough, int baseAmount) {
        int remaining = baseAmount;
        for (int i = 0; i < trough.getSlotCount() && remaining > 0; i++) {
            ItemStack stack = trough.getItem(i);
            if (stack.isEmpty() || !stack.is(ModItems.SLOPS.get())) {
                continue;
            }
            int take = Math.min(remaining, stack.getCount());
            trough.removeItem(i, take);
            remaining -= take;
        }
        return baseAmount - remaining;
    }

    /**
     * Fills slots in index order: an empty slot gets up to the trough's getMaxStackSize, an
     * existing slops stack is topped up to the item's own stack limit, and other items are
     * skipped. Returns the amount placed, which is less than amount when space runs out. Example:
     * 70 into an empty trough with a limit of 64 places 64 and then 6.
     */
    public static int depositSlops(FeedingTroughBlockEntity trough, int amount) {
        if (amount <= 0) {
            return 0;
        }
        int remaining = amount;
        for (int i = 0; i < trough.getSlotCount() && remaining > 0; i++) {
            ItemStack slot = trough.getItem(i);
            if (slot.isEmpty()) {
                int place = Math.min(remaining, trough.getMaxStackSize());
                trough.setItem(i, new ItemStack(ModItems.SLOPS.get(), place));
                remaining -= place;
            } else if (slot.is(ModItems.SLOPS.get()) && slot.getCount() < slot.getMaxStackSize()) {
                int space = slot.getMaxStackSize() - slot.getCount();
                int place = Math.min(remaining, space);
                slot.grow(place);
                trough.setItem(i, slot);
                remaining -= place;
            }
        }
        return amount - remaining;
    }

    @javax.annotation.Nullable
    public static BlockPos findRefillEscapeStand(ServerLevel level, BlockPos trough, Vec3 selfPos, double minEscapeDistSq) {
        BlockPos abovePos = trough.above();
        if (FarmSurfaceLocator.canStand(level, abovePos) && isFarEnough(selfPos, abovePos, minEscapeDistSq)) {
            return abovePos;
        }
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            for (int dy = 0; dy >= -1; dy--) {
                BlockPos candidate = trough.relative(direction).offset(0, dy, 0);
                if (!FarmSurfaceLocator.canStand(level, candidate)) {
                    continue;
                }
                // Distance is measured to the bottom centre of the feet block, the same as
                // isFarEnough, so heights are compared at foot level.
                double dist = selfPos.distanceToSqr(candidate.getX() + 0.5, candidate.getY(), candidate.getZ() + 0.5);
                // Rejects stands too close to selfPos and keeps the nearest of the rest; a
                // threshold of zero or less accepts every stand, as in isFarEnough.
                if (dist < minEscapeDistSq || dist >= bestDist) {
                    continue;
                }
                bestDist = dist;
                best = candidate;
            }
        }
        if (best != null) {
            return best;
        }
        // The trough block's own HarvestReach reach bounds the fallback search.
        var stands = FarmSurfaceLocator.findApproachStands(level, trough, HarvestReach.getReach(level.getBlockState(trough)));
        return stands.stream()
                .filter(pos -> FarmSurfaceLocator.canStand(level, pos))
                .filter(pos -> isFarEnough(selfPos, pos, minEscapeDistSq))
                .min(Comparator.comparingDouble(pos -> selfPos.distanceToSqr(
                        pos.getX() + 0.5,
                        pos.getY(),
                        pos.getZ() + 0.5)))
                .orElse(null);
    }

    @javax.annotation.Nullable
    public static BlockPos findTroughEscapeStand(ServerLevel level, ChunkPos chunk, Vec3 selfPos, double minEscapeDistSq) {
        // Uses the trough in the chunk that is nearest to selfPos; if the chunk has no trough, the
        // result is null.
        BlockPos trough = findNearestInChunk(level, chunk, selfPos);
        if (trough == null) {
            return null;
        }
        return findRefillEscapeStand(level, trough, selfPos, minEscapeDistSq);
    }

    private static boolean isFarEnough(Vec3 selfPos, BlockPos stand, double minEscapeDistSq) {
        // A threshold of zero or less turns the check off.
        if (minEscapeDistSq <= 0.0D) {
            return true;
        }
        return selfPos.distanceToSqr(stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5) >= minEscapeDistSq;
    }

    @javax.annotation.Nullable
    private static BlockPos findNearestTrough(Level level, BlockPos workplace, java.util.function.Predicate<BlockPos> accept) {
        BlockPos nearest = null;
        double nearestDist = Double.MAX_VALUE;
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        int rangeSqr = SEARCH_RANGE * SEARCH_RANGE;
        int minY = workplace.getY() - VERTICAL_RANGE;
        int maxY = workplace.getY() + VERTICAL_RANGE;
        for (int x = workplace.getX() - SEARCH_RANGE; x <= workplace.getX() + SEARCH_RANGE; x++) {
            for (int z = workplace.getZ() - SEARCH_RANGE; z <= workplace.getZ() + SEARCH_RANGE; z++) {
                for (int y = minY; y <= maxY; y++) {
                    mutable.set(x, y, z);
                    if (workplace.distSqr(mutable) > rangeSqr) {
                        continue;
                    }
                    if (!isTroughAccessPos(level, mutable)) {
                        continue;
                    }
                    if (!accept.test(mutable)) {
                        continue;
                    }
                    // Ranking uses block centres while the cut-off above uses block coordinates;
                    // both shift by the same half block, so the ordering matches distSqr.
                    double dist = Vec3.atCenterOf(workplace).distanceToSqr(Vec3.atCenterOf(mutable));
                    if (dist < nearestDist) {
                        nearestDist = dist;
                        // immutable() is needed because mutable is reused for every later
                        // position.
                        nearest = mutable.immutable();
                    }
                }
            }
        }
        return nearest;
    }

    private static boolean isTroughAccessPos(Level level, BlockPos pos) {
        // Any block that is an instance of FeedingTroughBlock counts, subclasses included; the
        // block entity is not checked here.
        return level.getBlockState(pos).getBlock() instanceof FeedingTroughBlock;
    }
}
