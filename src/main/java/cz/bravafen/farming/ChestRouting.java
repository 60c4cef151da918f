/*
 * Routes item stacks to storage chests labelled by an item frame hung beside them. findRoutes
 * scans every block column of a chunk across the full build height, keeps positions ChestFinder
 * accepts, and pairs each with the item shown in the nearest non-empty frame in reach. The public
 * lookups build that list again on each call rather than caching it. resolveRoutedChest picks the
 * matching chest whose centre lies nearest a given point, and resolveChest falls back to a
 * caller-supplied default when no chest matches.
 */
package cz.bravafen.farming;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ChestRouting {

    /**
     * Squared distance, so a frame links only if it lies within 3 blocks of the chest centre.
     */
    private static final double FRAME_LINK_DISTANCE_SQR = 9.0;

    /**
     * Only the label's Item is kept, so components on the displayed stack play no part in later
     * matching.
     */
    public record Route(Item labelItem, BlockPos chestPos) {
    }

    private ChestRouting() {
    }

    public static List<Route> findRoutes(ServerLevel level, ChunkPos chunk) {
        List<Route> routes = new ArrayList<>();
        Set<Long> seenChests = new HashSet<>();

        int minY = level.getMinBuildHeight();
        int maxY = level.getMaxBuildHeight();

        for (int x = chunk.getMinBlockX(); x <= chunk.getMaxBlockX(); x++) {
            for (int z = chunk.getMinBlockZ(); z <= chunk.getMaxBlockZ(); z++) {
                // getMaxBuildHeight is one above the top block, so the bound is exclusive; in a
                // world 384 blocks tall this loop checks 16 * 16 * 384 = 98,304 positions per
                // call.
                for (int y = minY; y < maxY; y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!ChestFinder.isValidStorageChest(level, pos)) {
                        continue;
                    }

                    long key = pos.asLong();
                    if (!seenChests.add(key)) {
                        continue;
                    }

                    // Valid chests without a labelled frame are left out, so every route has a
                    // non-null label.
                    Item labelItem = findFrameLabelItem(level, pos);
                    if (labelItem != null) {
                        routes.add(new Route(labelItem, pos.immutable()));
                    }
                }
            }
        }

        return routes;
    }

    @Nullable
    public static BlockPos resolveRoutedChest(ServerLevel level, ChunkPos chunk, Vec3 from, ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }

        List<Route> routes = findRoutes(level, chunk);
        BlockPos nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (Route route : routes) {
            if (!matchesRoute(stack, route.labelItem())) {
                continue;
            }

            double distance = from.distanceToSqr(Vec3.atCenterOf(route.chestPos()));
            // Ties keep the earlier route, which comes first in the x, then z, then y scan order
            // of findRoutes.
            if (distance >= nearestDistance) {
                continue;
            }

            nearest = route.chestPos();
            nearestDistance = distance;
        }

        return nearest;
    }

    public static boolean hasRouteFor(ServerLevel level, ChunkPos chunk, ItemStack stack) {
        // The origin only decides which chest is nearest, not whether one exists, so any point
        // serves here.
        return resolveRoutedChest(level, chunk, Vec3.ZERO, stack) != null;
    }

    @Nullable
    public static BlockPos resolveChest(ServerLevel level, ChunkPos chunk, Vec3 from, @Nullable BlockPos defaultChest, ItemStack stack) {
        if (stack.isEmpty()) {
            return defaultChest;
        }

        BlockPos routed = resolveRoutedChest(level, chunk, from, stack);
        return routed != null ? routed : defaultChest;
    }

    public static boolean matchesRoute(ItemStack stack, Item labelItem) {
        // The label is compared as a fresh stack with the item's default components, so a stack
        // whose components differ from those defaults does not match.
        return ItemStack.isSameItemSameComponents(stack, new ItemStack(labelItem));
    }

    public static boolean isRoutedChest(ServerLevel level, BlockPos chestPos) {
        // Only the frame lookup is made here; unlike findRoutes, the position is not checked with
        // ChestFinder.
        return findFrameLabelItem(level, chestPos) != null;
    }

    /**
     * Positions come out in findRoutes scan order, one per labelled chest.
     */
    public static List<BlockPos> collectRoutedChests(ServerLevel level, ChunkPos chunk) {
        List<BlockPos> chests = new ArrayList<>();
        for (Route route : findRoutes(level, chunk)) {
            chests.add(route.chestPos());
        }

        return chests;
    }

    // The item shown in the closest non-empty frame next to the chest labels it.
    @Nullable
    private static Item findFrameLabelItem(ServerLevel level, BlockPos chestPos) {
        // The unit box of the chest grown by 1.01 on every side catches frames on any face or edge
        // neighbour; the squared-distance cap below then narrows the pick.
        AABB searchArea = new AABB(chestPos).inflate(1.01D);
        ItemFrame closestFrame = null;
        double closestDistance = Double.MAX_VALUE;

        for (ItemFrame frame : level.getEntitiesOfClass(ItemFrame.class, searchArea, Entity::isAlive)) {
            ItemStack displayed = frame.getItem();
            if (displayed.isEmpty()) {
                continue;
            }

            double distance = frame.distanceToSqr(Vec3.atCenterOf(chestPos));
            // Frames at exactly the closest distance so far are skipped, so the first one returned
            // by the entity query wins a tie.
            if (distance > FRAME_LINK_DISTANCE_SQR || distance >= closestDistance) {
                continue;
            }

            closestFrame = frame;
            closestDistance = distance;
        }

        return closestFrame != null ? closestFrame.getItem().getItem() : null;
    }
}
