/*
 * Finds what an access terminal's linked processing interfaces can produce and routes production
 * orders to them. collectCraftTargets walks the linked devices and keeps interfaces that are
 * operational and have at least one adjacent machine. It turns each product they can process into
 * a processing-request entry, one per item type. collectMissingCraftTargets narrows that list to
 * items a storage inventory lacks. enqueueOnNetwork picks one matching interface and hands it the
 * order.
 */
package cz.bravafen.craft;

import cz.bravafen.block.entity.AccessTerminalBlockEntity;
import cz.bravafen.block.entity.ProcessingInterfaceBlockEntity;
import cz.bravafen.processing.ProcessingMachineAccess;
import cz.bravafen.storage.StorageEntry;
import cz.bravafen.storage.StorageInventory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class ProcessingCraftOffers {
    private ProcessingCraftOffers() {
    }

    public static List<StorageEntry> collectCraftTargets(ServerLevel level, AccessTerminalBlockEntity terminal) {
        List<StorageEntry> offers = new ArrayList<>();
        // The key is only the item's registry id, so two products of the same item with different
        // components count as one offer, and the first one found wins.
        Set<String> seen = new HashSet<>();

        for (BlockPos devicePos : terminal.getLinkedCraftDevices()) {
            BlockEntity blockEntity = level.getBlockEntity(devicePos);
            if (!(blockEntity instanceof ProcessingInterfaceBlockEntity processing)
                    || !processing.isOperational()
                    || ProcessingMachineAccess.findAllAdjacent(level, processing.getBlockPos()).isEmpty()) {
                continue;
            }

            for (ItemStack product : processing.getFilledProducts()) {
                if (!processing.canProcessProduct(level, product)) {
                    continue;
                }

                String key = BuiltInRegistries.ITEM.getKey(product.getItem()).toString();
                if (!seen.add(key)) {
                    continue;
                }

                offers.add(StorageEntry.processingRequest(product));
            }
        }

        return offers;
    }

    @Deprecated
    public static List<StorageEntry> collectMissingCraftTargets(
            ServerLevel level,
            AccessTerminalBlockEntity terminal,
            StorageInventory inventory
    ) {
        List<StorageEntry> offers = new ArrayList<>();
        for (StorageEntry entry : collectCraftTargets(level, terminal)) {
            // A product is kept only when none of it is stored; any stored units drop the offer.
            if (inventory.getStoredCount(entry.stack()) <= 0L) {
                offers.add(entry);
            }
        }
        return offers;
    }

    public static boolean enqueueOnNetwork(
            ServerLevel level,
            AccessTerminalBlockEntity terminal,
            ItemStack product,
            int amount
    ) {
        long gameTime = level.getGameTime();
        ProcessingInterfaceBlockEntity bestIdle = null;
        ProcessingInterfaceBlockEntity bestAny = null;

        // Scans devices in link order. The first matching interface with no open work is taken at
        // once. Otherwise the last matching one seen becomes the fallback: with A and B both busy,
        // B is used; with A busy and B idle, B is used.
        for (BlockPos devicePos : terminal.getLinkedCraftDevices()) {
            BlockEntity blockEntity = level.getBlockEntity(devicePos);
            if (!(blockEntity instanceof ProcessingInterfaceBlockEntity processing)
                    || !processing.isOperational()
                    || !processing.offersProduct(product)
                    || !processing.canProcessProduct(level, product)) {
                continue;
            }

            bestAny = processing;
            if (!processing.hasOpenWork()) {
                bestIdle = processing;
                break;
            }
        }

        ProcessingInterfaceBlockEntity target = bestIdle != null ? bestIdle : bestAny;
        // Returns false when no linked interface fits or when the chosen one's enqueue refuses the
        // order.
        return target != null && target.enqueue(product, amount, gameTime);
    }
}
