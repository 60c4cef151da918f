/*
 * Builds the list of craftable targets a terminal shows by merging fabricator offers with
 * processing offers. Each item id appears at most once, and every entry is rebuilt as a processing
 * request from the offered stack.
 */
package cz.bravafen.craft;

import cz.bravafen.block.entity.AccessTerminalBlockEntity;
import cz.bravafen.storage.StorageEntry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

/**
 * Merges fabricator and processing craft targets into one processing request entry per item,
 * keeping the first occurrence in order.
 */
public final class NetworkCraftOffers {
    private NetworkCraftOffers() {
    }

    public static List<StorageEntry> collectCraftTargets(ServerLevel level, AccessTerminalBlockEntity terminal) {
        // LinkedHashMap keeps first-insertion order, and fabricator offers go in first, so they
        // win over processing offers for the same item.
        Map<String, StorageEntry> byItem = new LinkedHashMap<>();

        for (StorageEntry entry : FabricatorCraftOffers.collectCraftTargets(level, terminal)) {
            putUnified(byItem, entry.stack());
        }
        for (StorageEntry entry : ProcessingCraftOffers.collectCraftTargets(level, terminal)) {
            putUnified(byItem, entry.stack());
        }
        return new ArrayList<>(byItem.values());
    }

    private static void putUnified(Map<String, StorageEntry> byItem, ItemStack stack) {
        if (stack.isEmpty()) {
            return;
        }
        // The key is the item registry id alone, so stacks of one item with different data
        // collapse into the first one seen.
        String key = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        byItem.putIfAbsent(key, StorageEntry.processingRequest(stack));
    }
}
