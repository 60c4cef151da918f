/*
 * Carries out single item moves for ItemPipeNetwork.tick: tryImport pulls one stack from a machine
 * slot into the terminal, and tryExport pushes one filtered stack from the terminal into a
 * machine. Both look up the machine's handler fresh through ItemPipeTargets on each call, and on
 * success call PipeNetworkRegistry.wakeMachine for that machine position. A false result makes the
 * caller back off that endpoint.
 */
package cz.bravafen.pipe;

import cz.bravafen.block.entity.AccessTerminalBlockEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

/**
 * Executes item moves between machine handlers and a network inventory terminal.
 *
 * <p>Exports are simulated against the destination before withdrawing from the
 * terminal, and leftovers of partial inserts are returned to where they came from.
 */
public final class ItemPipeTransfer {

    private ItemPipeTransfer() {
    }

    /**
     * Attempts to move one source stack from an extract endpoint into the network.
     */
    public static boolean tryImport(ServerLevel level, ItemPipeNetwork.Endpoint endpoint, AccessTerminalBlockEntity terminal, int maxAmount) {
        IItemHandler source = ItemPipeTargets.getHandler(level, endpoint.machinePos(), endpoint.machineFacing());
        if (source == null) {
            return false;
        }

        PipeEndpointConfig config = endpoint.config();
        // Slots are scanned from 0, and the first slot that moves anything ends the call, so at
        // most one stack moves per call.
        for (int slot = 0; slot < source.getSlots(); slot++) {
            ItemStack available = source.getStackInSlot(slot);
            if (available.isEmpty() || !config.allowsImport(available)) {
                continue;
            }
            if (transferImportSlot(source, slot, terminal, maxAmount)) {
                PipeNetworkRegistry.wakeMachine(level, endpoint.machinePos());
                return true;
            }
        }

        return false;
    }

    /**
     * Attempts to move one configured filter stack from the network to an insert endpoint.
     */
    public static boolean tryExport(ServerLevel level, ItemPipeNetwork.Endpoint endpoint, AccessTerminalBlockEntity terminal, ItemPipeEndpointState state, int maxAmount) {
        IItemHandler destination = ItemPipeTargets.getHandler(level, endpoint.machinePos(), endpoint.machineFacing());
        if (destination == null) {
            return false;
        }

        PipeEndpointConfig config = endpoint.config();
        int slotCount = PipeEndpointConfig.FILTER_SLOT_COUNT;
        if (slotCount <= 0) {
            return false;
        }
        // Scanning runs from the round-robin index to the last filter slot without wrapping, so
        // slots before the index wait until a failed call resets it to 0.
        int startIndex = state.exportRoundRobinIndex % slotCount;
        for (int filterSlot = startIndex; filterSlot < slotCount; filterSlot++) {
            ItemStack filterStack = config.getFilter().get(filterSlot);
            if (filterStack.isEmpty()) {
                continue;
            }
            if (transferExportFilter(terminal, destination, filterStack, maxAmount)) {
                // The index advances by one from its old value, not past the slot that succeeded:
                // with the index at 3, slots 3 and 4 empty and slot 5 moving items, the next call
                // starts at 4.
                state.exportRoundRobinIndex = (state.exportRoundRobinIndex + 1) % slotCount;
                PipeNetworkRegistry.wakeMachine(level, endpoint.machinePos());
                return true;
            }
        }

        state.exportRoundRobinIndex = 0;
        return false;
    }

    private static boolean transferImportSlot(IItemHandler source, int slot, AccessTerminalBlockEntity terminal, int maxAmount) {
        ItemStack available = source.getStackInSlot(slot);
        if (available.isEmpty()) {
            return false;
        }

        // With maxAmount 16 and a slot holding 64 of an item whose stack limit is 64, 16 are
        // requested.
        int toMove = Math.min(maxAmount, available.getMaxStackSize());
        // The simulated extract avoids a real extract when the slot refuses extraction.
        ItemStack simulatedExtract = source.extractItem(slot, toMove, true);
        if (simulatedExtract.isEmpty()) {
            return false;
        }

        ItemStack extracted = source.extractItem(slot, toMove, false);
        if (extracted.isEmpty()) {
            return false;
        }

        // Items the terminal rejects go back into the same slot, and anything that slot cannot
        // retake is deposited once more; the call still counts as a success.
        ItemStack remainder = terminal.deposit(extracted);
        if (!remainder.isEmpty()) {
            ItemStack returned = source.insertItem(slot, remainder, false);
            if (!returned.isEmpty()) {
                terminal.deposit(returned);
            }
        }
        return true;
    }

    private static boolean transferExportFilter(AccessTerminalBlockEntity terminal, IItemHandler destination, ItemStack filterStack, int maxAmount) {
        long stored = terminal.getStoredCount(filterStack);

        if (stored <= 0L) {
            return false;
        }

        // stored is a long, but the minimum with the int maxAmount keeps the cast in int range;
        // for example stored 5, maxAmount 64 and stack limit 16 give 5.
        int toMove = (int) Math.min(maxAmount, Math.min(stored, filterStack.getMaxStackSize()));

        ItemStack toExport = filterStack.copyWithCount(toMove);
        ItemStack leftover = ItemHandlerHelper.insertItem(destination, toExport, true);
        // Fails only when the simulated insert accepts nothing; a partial fit still withdraws the
        // full toMove.
        if (!leftover.isEmpty() && leftover.getCount() >= toExport.getCount()) {
            return false;
        }

        ItemStack withdrawn = terminal.withdraw(filterStack, toMove);
        if (withdrawn.isEmpty()) {
            return false;
        }

        ItemStack remaining = ItemHandlerHelper.insertItem(destination, withdrawn, false);
        // Items the destination refuses in the real insert are deposited back into the terminal.
        if (!remaining.isEmpty()) {
            terminal.deposit(remaining);
        }
        return true;
    }
}
