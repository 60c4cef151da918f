/*
 * Finds storage module blocks in a chunk whose linked access terminal has a given network
 * identity, then forwards deposits, withdrawals and counts to that terminal. The module is two
 * blocks tall, and every method keys on the position of its lower half, which getLowerPos yields
 * from either half. Each operation goes through getLinkedAccessTerminal: it reads the block entity
 * at that position, requires it to be operational and takes its linked terminal. When any step
 * fails, the operation does nothing and returns the stack unchanged, 0, false or null.
 */
package cz.bravafen.farming;

import cz.bravafen.block.StorageModuleBlock;
import cz.bravafen.block.entity.AccessTerminalBlockEntity;
import cz.bravafen.block.entity.StorageModuleBlockEntity;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.storage.AccessCardHelper;
import cz.bravafen.storage.StorageEntry;
import cz.bravafen.storage.StorageInventory;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class NetworkModuleStorage {
    private NetworkModuleStorage() {
    }

    /**
     * Scans every block of the chunk's 16 by 16 columns from the minimum to the maximum build
     * height, so its cost grows with world height. Either half of a module passes the block check,
     * and both map to the same lower position before the ownership test. Returns the first owned
     * module in x, then z, then y order, or null when none is owned by ownerUuid.
     */
    @Nullable
    public static BlockPos findStorageModuleInChunk(ServerLevel level, ChunkPos chunk, UUID ownerUuid) {
        int minY = level.getMinBuildHeight();
        int maxY = level.getMaxBuildHeight();
        for (int x = chunk.getMinBlockX(); x <= chunk.getMaxBlockX(); x++) {
            for (int z = chunk.getMinBlockZ(); z <= chunk.getMaxBlockZ(); z++) {
                for (int y = minY; y < maxY; y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    if (state.is(ModBlocks.STORAGE_MODULE.get())) {
                        BlockPos lowerPos = StorageModuleBlock.getLowerPos(state, pos);
                        if (isOwnedStorageModule(level, lowerPos, ownerUuid)) {
                            return lowerPos;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Runs the same full scan but does not stop at the first match; it keeps the owned module
     * whose lower-half center has the smallest squared distance to from. The comparison is strict,
     * so on a tie the module met earlier in scan order wins. An upper half maps to the same lower
     * position and is only compared again. Returns null when nothing in the chunk is owned by
     * ownerUuid.
     */
    @Nullable
    public static BlockPos findNearestStorageModule(ServerLevel level, ChunkPos chunk, net.minecraft.world.phys.Vec3 from, UUID ownerUuid) {
        BlockPos nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        int minY = level.getMinBuildHeight();
        int maxY = level.getMaxBuildHeight();
        for (int x = chunk.getMinBlockX(); x <= chunk.getMaxBlockX(); x++) {
            for (int z = chunk.getMinBlockZ(); z <= chunk.getMaxBlockZ(); z++) {
                for (int y = minY; y < maxY; y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    if (state.is(ModBlocks.STORAGE_MODULE.get())) {
                        BlockPos lowerPos = StorageModuleBlock.getLowerPos(state, pos);
                        if (isOwnedStorageModule(level, lowerPos, ownerUuid)) {
                            double distance = from.distanceToSqr(net.minecraft.world.phys.Vec3.atCenterOf(lowerPos));
                            if (distance < nearestDistance) {
                                nearestDistance = distance;
                                nearest = lowerPos;
                            }
                        }
                    }
                }
            }
        }

        return nearest;
    }

    public static boolean hasStorageModuleInChunk(ServerLevel level, ChunkPos chunk, @Nullable UUID ownerUuid) {
        // A null owner returns false before the costly chunk scan runs.
        return ownerUuid != null && findStorageModuleInChunk(level, chunk, ownerUuid) != null;
    }

    /**
     * Ownership is a chain: an operational storage module entity at lowerPos, a linked access
     * terminal, and a terminal network identity equal to ownerUuid. A break anywhere in it,
     * including a null owner or a null identity, gives false.
     */
    public static boolean isOwnedStorageModule(ServerLevel level, BlockPos lowerPos, UUID ownerUuid) {
        if (ownerUuid == null) {
            return false;
        }

        BlockEntity blockEntity = level.getBlockEntity(lowerPos);
        if (!(blockEntity instanceof StorageModuleBlockEntity storage) || !storage.isOperational()) {
            return false;
        }

        AccessTerminalBlockEntity controller = storage.getLinkedAccessTerminal();
        if (controller == null) {
            return false;
        }

        UUID identity = controller.getNetworkIdentity();
        return identity != null && identity.equals(ownerUuid);
    }

    /**
     * Returns null when the position holds no storage module entity, the module is not
     * operational, or it has no link. Every operation below treats null as "no storage here".
     */
    @Nullable
    public static AccessTerminalBlockEntity getLinkedAccessTerminal(ServerLevel level, BlockPos lowerPos) {
        BlockEntity blockEntity = level.getBlockEntity(lowerPos);
        if (!(blockEntity instanceof StorageModuleBlockEntity storage) || !storage.isOperational()) {
            return null;
        }

        return storage.getLinkedAccessTerminal();
    }

    /**
     * An empty stack gives EMPTY at once. Without a reachable terminal, the same stack object
     * comes back, so the caller keeps all of its items. Otherwise the result is whatever the
     * terminal's deposit returns.
     */
    public static ItemStack deposit(ServerLevel level, BlockPos lowerPos, ItemStack stack) {
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }

        AccessTerminalBlockEntity controller = getLinkedAccessTerminal(level, lowerPos);
        if (controller == null) {
            return stack;
        }

        return controller.deposit(stack);
    }

    /**
     * Returns how many items the terminal actually handed out, or 0 for a non-positive cap, an
     * empty template or no terminal. The long stored count is clamped to int before
     * SeedStorage.maxWithdrawable applies maxAmount and reserveInStorage. For example,
     * 3,000,000,000 stored is passed as 2,147,483,647.
     */
    public static int withdrawMatching(ServerLevel level, BlockPos lowerPos, ItemStack template, int maxAmount, int reserveInStorage) {
        if (maxAmount <= 0 || template.isEmpty()) {
            return 0;
        }

        AccessTerminalBlockEntity controller = getLinkedAccessTerminal(level, lowerPos);
        if (controller == null) {
            return 0;
        }

        long stored = controller.getStoredCount(template);
        int allowed = SeedStorage.maxWithdrawable((int)Math.min(stored, Integer.MAX_VALUE), maxAmount, reserveInStorage);
        if (allowed <= 0) {
            return 0;
        }

        ItemStack withdrawn = controller.withdraw(template, allowed);
        return withdrawn.getCount();
    }

    public static int countMatching(ServerLevel level, BlockPos lowerPos, ItemStack template) {
        if (template.isEmpty()) {
            return 0;
        }

        AccessTerminalBlockEntity controller = getLinkedAccessTerminal(level, lowerPos);
        if (controller == null) {
            return 0;
        }

        long stored = controller.getStoredCount(template);
        return (int)Math.min(stored, Integer.MAX_VALUE);
    }

    /**
     * Adds up the counts of all entries whose stack is in the tag, not only the first one. It
     * returns 0 when no terminal is linked.
     */
    public static int countFirstMatchingTag(ServerLevel level, BlockPos lowerPos, TagKey<Item> tag) {
        AccessTerminalBlockEntity controller = getLinkedAccessTerminal(level, lowerPos);
        if (controller == null) {
            return 0;
        }

        int count = 0;
        for (StorageEntry entry : controller.getInventory().getSortedEntries()) {
            if (entry.stack().is(tag)) {
                // Each addition is capped at the room left below Integer.MAX_VALUE, so the total
                // saturates instead of wrapping. For example, with count at MAX_VALUE - 5, an
                // entry of 10 adds only 5.
                count += (int)Math.min(entry.count(), Integer.MAX_VALUE - count);
            }
        }
        return count;
    }

    /**
     * Walks the entries in getSortedEntries order and withdraws from the first tagged entry for
     * which maxWithdrawable allows a positive amount. An entry whose reserve leaves nothing is
     * skipped, so a later tagged item can be used instead. At most one entry is drawn from per
     * call, and the method returns right after the withdrawal rather than iterating further over
     * the inventory it just changed.
     */
    public static int withdrawFirstMatchingTag(ServerLevel level, BlockPos lowerPos, TagKey<Item> tag, int maxAmount, int reserveInStorage) {
        if (maxAmount <= 0) {
            return 0;
        }

        AccessTerminalBlockEntity controller = getLinkedAccessTerminal(level, lowerPos);
        if (controller == null) {
            return 0;
        }

        StorageInventory inventory = controller.getInventory();
        for (StorageEntry entry : inventory.getSortedEntries()) {
            if (!entry.stack().is(tag)) {
                continue;
            }

            // The template passed to withdraw is a copy, detached from the entry stack that the
            // loop is iterating over.
            ItemStack template = entry.stack().copy();
            long stored = entry.count();
            int allowed = SeedStorage.maxWithdrawable((int)Math.min(stored, Integer.MAX_VALUE), maxAmount, reserveInStorage);
            if (allowed <= 0) {
                continue;
            }

            ItemStack withdrawn = controller.withdraw(template, allowed);
            return withdrawn.getCount();
        }

        return 0;
    }

    /**
     * Stricter than isOwnedStorageModule, because the terminal must also hold a programmed access
     * card in slot 0. A null ownerUuid gives false, since identity.equals(null) is false.
     */
    public static boolean isProgrammedOwnerMatch(ServerLevel level, BlockPos lowerPos, UUID ownerUuid) {
        AccessTerminalBlockEntity controller = getLinkedAccessTerminal(level, lowerPos);
        if (controller == null) {
            return false;
        }

        ItemStack card = controller.getItem(0);
        if (!AccessCardHelper.isProgrammed(card)) {
            return false;
        }

        UUID identity = controller.getNetworkIdentity();
        return identity != null && identity.equals(ownerUuid);
    }

    /**
     * True only for the storage module block with its HALF property set to LOWER. Any other block,
     * or the upper half, gives false.
     */
    public static boolean isLowerHalf(BlockState state) {
        return state.is(ModBlocks.STORAGE_MODULE.get()) && state.getValue(StorageModuleBlock.HALF) == net.minecraft.world.level.block.state.properties.DoubleBlockHalf.LOWER;
    }
}
