/*
 * Builds the craft-request entries an access terminal can offer by walking its linked craft
 * devices, keeping only operational fabricators, and turning each filled, selected crafting recipe
 * into one entry carrying the fabricator's computed result. The deprecated method reuses that list
 * and keeps only the entries whose item the given storage holds none of.
 */
package cz.bravafen.craft;

import cz.bravafen.block.entity.AccessTerminalBlockEntity;
import cz.bravafen.block.entity.FabricatorBlockEntity;
import cz.bravafen.storage.StorageEntry;
import cz.bravafen.storage.StorageInventory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Craftable targets currently served by a linked, operational fabricator with filled crafting slots.
 */
public final class FabricatorCraftOffers {
    private FabricatorCraftOffers() {}

    public static List<StorageEntry> collectCraftTargets(ServerLevel level, AccessTerminalBlockEntity terminal) {
        List<StorageEntry> offers = new ArrayList<>();
        // Recipe ids already handled, so a recipe selected on several linked fabricators yields
        // one offer, taken from the first fabricator in link order.
        Set<ResourceLocation> seen = new HashSet<>();

        for (BlockPos devicePos : terminal.getLinkedCraftDevices()) {
            BlockEntity blockEntity = level.getBlockEntity(devicePos);
            // Positions whose block entity is missing, is not a fabricator, or is not operational
            // are skipped without error.
            if (!(blockEntity instanceof FabricatorBlockEntity fabricator) || !fabricator.isOperational()) {
                continue;
            }
            for (ResourceLocation recipeId : fabricator.getFilledSelectedRecipes()) {
                // The id is marked as seen before it is validated, so a later fabricator is not
                // consulted again for the same id.
                if (!seen.add(recipeId)) {
                    continue;
                }
                Optional<RecipeHolder<?>> optional = level.getRecipeManager().byKey(recipeId);
                // Drops ids the recipe manager no longer knows and ids that resolve to a
                // non-crafting recipe.
                if (optional.isEmpty() || !(optional.get().value() instanceof CraftingRecipe)) {
                    continue;
                }
                ItemStack result = fabricator.getResultForRecipe(level, recipeId);
                if (result == null || result.isEmpty()) {
                    continue;
                }
                offers.add(StorageEntry.craftRequest(result, recipeId));
            }
        }
        return offers;
    }

    /** @deprecated Use {@link #collectCraftTargets}. */
    @Deprecated
    public static List<StorageEntry> collectMissingCraftTargets(ServerLevel level, AccessTerminalBlockEntity terminal, StorageInventory inventory) {
        List<StorageEntry> offers = new ArrayList<>();
        for (StorageEntry entry : collectCraftTargets(level, terminal)) {
            // A count of zero or below keeps the entry: with 0 stored the offer stays, and with 3
            // stored it is dropped.
            if (inventory.getStoredCount(entry.stack()) <= 0L) {
                offers.add(entry);
            }
        }
        return offers;
    }
}
