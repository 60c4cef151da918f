/*
 * Finds dropped item entities that a tree harvest should pick up. The search covers the chunk
 * widened by a border, across the full build height. An item counts if its stack is in one of
 * several "c" fruit, food or crop tags or the sapling tag, or if PamHc2TreesFruitDropHelper
 * recognises it. Every public findNearest variant delegates to one private search. That search
 * keeps live, non-empty, collectible entities, can skip one UUID or items out of reach, and
 * returns the closest by squared distance.
 */
package cz.bravafen.farming;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Tree harvest: collect dropped fruit, fruit-blocks, and saplings on the ground.
 */
public final class TreeGroundLootHelper {
    /**
     * Tags in the shared "c" namespace. An item in any of them counts as tree loot.
     */
    private static final TagKey<Item> C_FRUITS = TagKey.create(
            Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", "fruits"));
    private static final TagKey<Item> C_FOODS = TagKey.create(
            Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", "foods"));
    private static final TagKey<Item> C_FOODS_FRUIT = TagKey.create(
            Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", "foods/fruit"));
    private static final TagKey<Item> C_CROPS = TagKey.create(
            Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", "crops"));

    private TreeGroundLootHelper() {}

    public static boolean isCollectibleTreeLoot(ItemStack stack) {
        if (stack.isEmpty()) return false;
        return stack.is(C_FRUITS)
                || stack.is(C_FOODS)
                || stack.is(C_FOODS_FRUIT)
                || stack.is(C_CROPS)
                || stack.is(ItemTags.SAPLINGS)
                || PamHc2TreesFruitDropHelper.isPamFruitBlockItem(stack);
    }

    /**
     * Conversion of the stack is delegated entirely to PamHc2TreesFruitDropHelper.
     */
    public static ItemStack normalizeCollectibleLoot(ItemStack stack) {
        return PamHc2TreesFruitDropHelper.normalizeHarvestStack(stack);
    }

    @Nullable
    public static ItemEntity findNearest(ServerLevel level, ChunkPos chunk, int border, Vec3 from) {
        // Applies no exclusion and no reach limit.
        return findNearest(level, chunk, border, from, null);
    }

    @Nullable
    public static ItemEntity findNearest(ServerLevel level, ChunkPos chunk, int border, Vec3 from,
                                         @Nullable UUID excludeId) {
        // A non-null excludeId skips the entity with that UUID; null skips nothing.
        return findNearest(level, chunk, border, from, false, excludeId);
    }

    @Nullable
    public static ItemEntity findNearestWithinReach(ServerLevel level, ChunkPos chunk, int border, Vec3 from) {
        // Only items that AnimalWorkHelper.isWithinCollectReach accepts from "from" are
        // considered.
        return findNearest(level, chunk, border, from, true, null);
    }

    @Nullable
    private static ItemEntity findNearest(ServerLevel level, ChunkPos chunk, int border, Vec3 from,
                                          boolean withinReachOnly, @Nullable UUID excludeId) {
        AABB bounds = chunkBounds(chunk, border, level.getMinBuildHeight(), level.getMaxBuildHeight());
        List<ItemEntity> items = level.getEntitiesOfClass(ItemEntity.class, bounds, e -> {
            // Dead or empty entities are dropped before the tag checks run.
            if (!e.isAlive() || e.getItem().isEmpty()) return false;
            if (excludeId != null && e.getUUID().equals(excludeId)) return false;
            if (!isCollectibleTreeLoot(e.getItem())) return false;
            return !withinReachOnly || AnimalWorkHelper.isWithinCollectReach(from, e.position());
        });
        // Squared distance gives the same order as true distance without a square root. An empty
        // result gives null.
        return items.stream()
                .min(Comparator.comparingDouble(e -> from.distanceToSqr(e.position())))
                .orElse(null);
    }

    private static AABB chunkBounds(ChunkPos chunk, int border, int minY, int maxY) {
        // The maximum X and Z get +1 because scanMax* returns the last included block, and the box
        // must cover that block's full width. For chunk 0 with border 1, the box spans x from -1
        // to 17.
        return new AABB(
                WorkChunkHelper.scanMinBlockX(chunk, border),
                minY,
                WorkChunkHelper.scanMinBlockZ(chunk, border),
                WorkChunkHelper.scanMaxBlockX(chunk, border) + 1,
                maxY,
                WorkChunkHelper.scanMaxBlockZ(chunk, border) + 1);
    }
}
