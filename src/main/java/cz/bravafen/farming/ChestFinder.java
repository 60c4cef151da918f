/*
 * Moves harvested items into nearby storage and takes items back out of it, for one chunk and a
 * reference point. Storage is used in tiers: when an owner UUID is given and NetworkModuleStorage
 * finds a storage module for that owner, that module handles everything. Otherwise items go to a
 * drawer from DrawerStorage, then to a chest picked by ChestRouting, then to a default chest.
 * getContainer turns a position into a Container for every chest-side step, and moveStack does the
 * slot-level transfer. Nothing is cached, so every call scans the world again.
 */
package cz.bravafen.farming;

import cz.bravafen.registry.ModBlocks;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * A holder for static methods only; the private constructor stops anyone creating an instance.
 */
public final class ChestFinder {
    /**
     * Labels which storage tier a position or a deposit would use.
     */
    public enum DepositDestination {
        STORAGE_MODULE,
        DRAWER,
        CHEST;

        /**
         * Checks the block at pos: a storage module block wins, then a position DrawerStorage
         * recognises as a drawer. Anything else is reported as CHEST, even when no container is
         * there at all.
         */
        public static DepositDestination at(ServerLevel level, BlockPos pos) {
            if (level.getBlockState(pos).is(ModBlocks.STORAGE_MODULE.get())) {
                return STORAGE_MODULE;
            }
            if (DrawerStorage.isItemDrawer(level, pos)) {
                return DRAWER;
            }
            return CHEST;
        }

        /**
         * Follows the same tier order as depositRouted. One non-empty slot with an accepting
         * drawer is enough to return DRAWER, even if other slots would end up in chests.
         */
        public static DepositDestination forHarvest(ServerLevel level, ChunkPos chunk, Vec3 from, @Nullable BlockPos defaultChest,
                                                    Container source, @Nullable UUID slaveOwnerUuid) {
            // A storage module found for the owner replaces the other tiers, so the inventory is
            // not examined.
            if (resolveExclusiveStorageModule(level, chunk, from, slaveOwnerUuid) != null) {
                return STORAGE_MODULE;
            }

            for (int slot = 0; slot < source.getContainerSize(); slot++) {
                ItemStack stack = source.getItem(slot);
                if (!stack.isEmpty() && DrawerStorage.findNearestAcceptingDrawer(level, chunk, from, stack) != null) {
                    return DRAWER;
                }
            }

            // CHEST is the fallback label here and does not promise that any chest exists or has
            // room.
            return CHEST;
        }
    }

    private ChestFinder() {
    }

    /**
     * Delegates directly to findMainChestInChunk.
     */
    @Nullable
    public static BlockPos findChestInChunk(ServerLevel level, ChunkPos chunk, Vec3 from) {
        return findMainChestInChunk(level, chunk, from);
    }

    /**
     * Scans every block column of the 16x16 chunk over the whole build height, checking each
     * position. With a build height of 384 that is 98,304 positions per call. Chests claimed by
     * ChestRouting are skipped. The nearest remaining container to from is returned, or null if
     * there is none.
     */
    @Nullable
    public static BlockPos findMainChestInChunk(ServerLevel level, ChunkPos chunk, Vec3 from) {
        BlockPos nearest = null;
        double nearestDistance = Double.MAX_VALUE;

        // The lower bound is inclusive and the upper bound is exclusive, matching the y < maxY
        // loop.
        int minY = level.getMinBuildHeight();
        int maxY = level.getMaxBuildHeight();
        for (int x = chunk.getMinBlockX(); x <= chunk.getMaxBlockX(); x++) {
            for (int z = chunk.getMinBlockZ(); z <= chunk.getMaxBlockZ(); z++) {
                for (int y = minY; y < maxY; y++) {
                    BlockPos candidate = new BlockPos(x, y, z);
                    if (!isValidStorageChest(level, candidate)) {
                        continue;
                    }
                    if (ChestRouting.isRoutedChest(level, candidate)) {
                        continue;
                    }

                    // Squared distance to the block centre orders candidates the same way as true
                    // distance, without a square root.
                    double distance = from.distanceToSqr(Vec3.atCenterOf(candidate));
                    // The comparison is strict, so on a tie the position scanned first keeps the
                    // place. Scan order is lowest x, then z, then y.
                    if (distance < nearestDistance) {
                        nearestDistance = distance;
                        nearest = candidate;
                    }
                }
            }
        }

        return nearest;
    }

    /**
     * Delegates to isValidStorageChest.
     */
    public static boolean hasInventory(ServerLevel level, BlockPos pos) {
        return isValidStorageChest(level, pos);
    }

    /**
     * Despite its name, this returns true for any position where getContainer returns a Container,
     * not only for chests.
     */
    public static boolean isValidStorageChest(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.is(Blocks.ENDER_CHEST)) {
            // Ender chests are never used as storage.
            return false;
        }
        // Feeding troughs are excluded here, as they are in getContainer.
        if (state.is(ModBlocks.FEEDING_TROUGH.get())) {
            return false;
        }

        return getContainer(level, pos) != null;
    }

    /**
     * Resolves a position into its inventory. Ender chests and feeding troughs give null; chests
     * and trapped chests go through the ChestBlock helper; any other block entity that implements
     * Container is returned as is.
     */
    @Nullable
    public static Container getContainer(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.is(Blocks.ENDER_CHEST)) {
            return null;
        }
        if (state.is(ModBlocks.FEEDING_TROUGH.get())) {
            return null;
        }

        BlockEntity blockEntity = level.getBlockEntity(pos);
        // The vanilla helper joins a double chest into one CompoundContainer. The true argument
        // asks for the container even when the chest is blocked from opening. The cast holds
        // because trapped chests also use a ChestBlock subclass.
        if ((state.is(Blocks.CHEST) || state.is(Blocks.TRAPPED_CHEST))) {
            return ChestBlock.getContainer((ChestBlock) state.getBlock(), state, level, pos, true);
        }
        if (blockEntity instanceof BarrelBlockEntity barrel) {
            return barrel;
        }
        if (blockEntity instanceof ChestBlockEntity chest) {
            return chest;
        }
        // This catches every other inventory block entity, for example hoppers and furnaces, so
        // they count as storage too.
        if (blockEntity instanceof Container container) {
            return container;
        }

        return null;
    }

    /**
     * Empties every non-empty source slot into the single container at chestPos. Each slot is
     * written back with its leftover. Returns true when at least one item moved. Returns false
     * straight away when the position has no container.
     */
    public static boolean deposit(ServerLevel level, BlockPos chestPos, Container source) {
        Container destination = getContainer(level, chestPos);
        if (destination == null) {
            return false;
        }

        boolean movedAnything = false;
        for (int slot = 0; slot < source.getContainerSize(); slot++) {
            ItemStack stack = source.getItem(slot);
            if (stack.isEmpty()) {
                continue;
            }

            // The copy is needed because moveStack can put the instance it receives straight into
            // an empty destination slot. Passing the source's own stack would leave one ItemStack
            // shared by two inventories.
            ItemStack remaining = moveStack(destination, stack.copy());
            if (remaining.getCount() != stack.getCount()) {
                movedAnything = true;
            }
            source.setItem(slot, remaining);
        }

        // The CompoundContainer case is tested first because a double chest's compound view is not
        // a BlockEntity. Calling setChanged on it marks both halves. The destination is marked
        // even when nothing moved.
        if (destination instanceof CompoundContainer compoundContainer) {
            compoundContainer.setChanged();
        } else if (destination instanceof BlockEntity blockEntity) {
            blockEntity.setChanged();
        }

        return movedAnything;
    }

    /**
     * Deposits slave harvest items in tiers:
     * <ol>
     *   <li>Exclusive network storage module, when {@code slaveOwnerUuid} is set and one is found</li>
     *   <li>Item drawers that accept the stack</li>
     *   <li>Chests resolved by {@link ChestRouting}, given the default chest</li>
     * </ol>
     */
    public static boolean depositRouted(
            ServerLevel level,
            ChunkPos chunk,
            @Nullable BlockPos defaultChest,
            Vec3 from,
            Container source,
            @Nullable UUID slaveOwnerUuid
    ) {
        // A storage module found for the owner takes the whole inventory. Items it refuses stay in
        // the source and are not offered to drawers or chests.
        BlockPos terminal = resolveExclusiveStorageModule(level, chunk, from, slaveOwnerUuid);
        if (terminal != null) {
            return depositToStorageModule(level, terminal, source);
        }

        boolean movedAnything = false;
        // Collects the chest containers seen during the loop, so each one is marked changed only
        // once, after all slots are done. Drawers are left to DrawerStorage.deposit.
        Set<Container> touched = new HashSet<>();

        for (int slot = 0; slot < source.getContainerSize(); slot++) {
            ItemStack stack = source.getItem(slot);
            if (stack.isEmpty()) {
                continue;
            }

            // Work on a copy, so the source slot is only changed by the setItem at the end of this
            // iteration.
            ItemStack remaining = stack.copy();
            BlockPos drawerPos = DrawerStorage.findNearestAcceptingDrawer(level, chunk, from, remaining);
            if (drawerPos != null) {
                remaining = DrawerStorage.deposit(level, drawerPos, remaining);
                // Compares against the count the slot started with. For example, 64 seeds with a
                // drawer taking 20 leaves 44, so movedAnything becomes true.
                if (remaining.getCount() != stack.getCount()) {
                    movedAnything = true;
                }
            }

            // Whatever the drawer could not take, or the whole stack when no drawer accepts it, is
            // offered to the chest that ChestRouting picks, possibly falling back to defaultChest.
            if (!remaining.isEmpty()) {
                BlockPos destinationPos = ChestRouting.resolveChest(level, chunk, from, defaultChest, remaining);
                if (destinationPos != null) {
                    Container destination = getContainer(level, destinationPos);
                    if (destination != null) {
                        remaining = moveStack(destination, remaining);
                        // This also compares against the starting count. In the 64/20 example, the
                        // chest is added to touched even if it took nothing, because 44 differs
                        // from 64.
                        if (remaining.getCount() != stack.getCount()) {
                            movedAnything = true;
                            touched.add(destination);
                        }
                    }
                }
            }

            // The slot gets the leftover, which is EMPTY when drawers and chests took everything.
            source.setItem(slot, remaining);
        }

        markContainersChanged(touched);
        return movedAnything;
    }

    /**
     * Same per-slot loop as deposit, but each copy is handed to NetworkModuleStorage.deposit and
     * the returned leftover is written back.
     */
    private static boolean depositToStorageModule(ServerLevel level, BlockPos terminalPos, Container source) {
        boolean movedAnything = false;
        for (int slot = 0; slot < source.getContainerSize(); slot++) {
            ItemStack stack = source.getItem(slot);
            if (stack.isEmpty()) {
                continue;
            }

            ItemStack before = stack.copy();
            ItemStack remaining = NetworkModuleStorage.deposit(level, terminalPos, before);
            if (remaining.getCount() != before.getCount()) {
                movedAnything = true;
            }
            source.setItem(slot, remaining);
        }
        return movedAnything;
    }

    /**
     * Returns null without an owner UUID, which switches off the storage module tier. Otherwise it
     * asks for the nearest module belonging to that owner. Every routed public method calls this
     * first.
     */
    @Nullable
    private static BlockPos resolveExclusiveStorageModule(
            ServerLevel level,
            ChunkPos chunk,
            Vec3 from,
            @Nullable UUID slaveOwnerUuid
    ) {
        if (slaveOwnerUuid == null) {
            return null;
        }
        return NetworkModuleStorage.findNearestStorageModule(level, chunk, from, slaveOwnerUuid);
    }

    /**
     * True when some harvest item has nowhere to be stored.
     */
    public static boolean hasUnstorableHarvestItems(
            ServerLevel level,
            ChunkPos chunk,
            Vec3 from,
            @Nullable BlockPos defaultChest,
            Container harvestInventory,
            @Nullable UUID slaveOwnerUuid
    ) {
        // When a storage module is available, no item counts as unstorable, whatever the module's
        // free space.
        if (resolveExclusiveStorageModule(level, chunk, from, slaveOwnerUuid) != null) {
            return false;
        }

        for (int slot = 0; slot < harvestInventory.getContainerSize(); slot++) {
            ItemStack stack = harvestInventory.getItem(slot);
            if (stack.isEmpty()) {
                continue;
            }
            // Returns on the first stack with nowhere to go. An empty inventory gives false.
            if (!canStoreHarvestItem(level, chunk, from, defaultChest, stack, slaveOwnerUuid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks one stack against the tiers in order: an owner's storage module, any accepting drawer
     * in the chunk, the routed chest for the stack if it has room, then the default chest. An
     * empty stack always counts as storable.
     */
    public static boolean canStoreHarvestItem(
            ServerLevel level,
            ChunkPos chunk,
            Vec3 from,
            @Nullable BlockPos defaultChest,
            ItemStack stack,
            @Nullable UUID slaveOwnerUuid
    ) {
        if (stack.isEmpty()) {
            return true;
        }

        if (resolveExclusiveStorageModule(level, chunk, from, slaveOwnerUuid) != null) {
            return true;
        }

        if (DrawerStorage.hasAcceptingDrawer(level, chunk, stack)) {
            return true;
        }

        BlockPos routedChest = ChestRouting.resolveRoutedChest(level, chunk, from, stack);
        // hasSpaceFor only shows that at least one item fits. A chest whose only gap is a 63/64
        // matching stack passes for a 64-item stack.
        if (routedChest != null && hasSpaceFor(level, routedChest, stack)) {
            return true;
        }

        // The default chest counts only if it is a usable container, ChestRouting does not claim
        // it as a routed chest, and it has room.
        return defaultChest != null
                && isValidStorageChest(level, defaultChest)
                && !ChestRouting.isRoutedChest(level, defaultChest)
                && hasSpaceFor(level, defaultChest, stack);
    }

    /**
     * Legacy helper without storage modules or a default chest. Prefer {@link #hasUnstorableHarvestItems}.
     */
    @Deprecated
    public static boolean harvestNeedsDefaultChest(ServerLevel level, ChunkPos chunk, Container harvestInventory) {
        // Uses the world origin as the reference point and passes no default chest and no owner.
        // Only drawers and routed chests are therefore considered.
        return hasUnstorableHarvestItems(level, chunk, Vec3.ZERO, null, harvestInventory, null);
    }

    /**
     * Picks where to walk before depositing. The owner's storage module is chosen outright when
     * there is one. Otherwise each non-empty stack proposes either its nearest accepting drawer or
     * its resolved chest, and the closest proposal to from wins. Returns null when nothing is held
     * or no stack has a destination. Chest space is not checked here.
     */
    @Nullable
    public static BlockPos findDepositApproachPos(
            ServerLevel level,
            ChunkPos chunk,
            @Nullable BlockPos defaultChest,
            Vec3 from,
            Container source,
            @Nullable UUID slaveOwnerUuid
    ) {
        BlockPos terminal = resolveExclusiveStorageModule(level, chunk, from, slaveOwnerUuid);
        if (terminal != null) {
            return terminal;
        }

        BlockPos nearest = null;
        double nearestDistance = Double.MAX_VALUE;

        for (int slot = 0; slot < source.getContainerSize(); slot++) {
            ItemStack stack = source.getItem(slot);
            if (stack.isEmpty()) {
                continue;
            }

            BlockPos drawerPos = DrawerStorage.findNearestAcceptingDrawer(level, chunk, from, stack);
            if (drawerPos != null) {
                double distance = from.distanceToSqr(Vec3.atCenterOf(drawerPos));
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearest = drawerPos;
                }
                // A stack with an accepting drawer never proposes a chest, even if the drawer
                // cannot take all of it.
                continue;
            }

            BlockPos destinationPos = ChestRouting.resolveChest(level, chunk, from, defaultChest, stack);
            if (destinationPos == null) {
                continue;
            }
            double distance = from.distanceToSqr(Vec3.atCenterOf(destinationPos));
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = destinationPos;
            }
        }

        return nearest;
    }

    /** True when some harvest item has no destination with free space, or when there is nothing to deposit. */
    public static boolean isStorageExhausted(
            ServerLevel level,
            ChunkPos chunk,
            @Nullable BlockPos defaultChest,
            Vec3 from,
            Container harvestInventory,
            @Nullable UUID slaveOwnerUuid
    ) {
        // With a storage module the module's capacity is never checked, so storage counts as
        // exhausted only when the inventory is empty.
        if (resolveExclusiveStorageModule(level, chunk, from, slaveOwnerUuid) != null) {
            for (int slot = 0; slot < harvestInventory.getContainerSize(); slot++) {
                if (!harvestInventory.getItem(slot).isEmpty()) {
                    return false;
                }
            }
            return true;
        }

        boolean hasHarvestItems = false;
        for (int slot = 0; slot < harvestInventory.getContainerSize(); slot++) {
            ItemStack stack = harvestInventory.getItem(slot);
            if (stack.isEmpty()) {
                continue;
            }
            hasHarvestItems = true;

            // A stack with an accepting drawer is treated as placeable, with no further space
            // check.
            BlockPos drawerPos = DrawerStorage.findNearestAcceptingDrawer(level, chunk, from, stack);
            if (drawerPos != null) {
                continue;
            }

            BlockPos destinationPos = ChestRouting.resolveChest(level, chunk, from, defaultChest, stack);
            // Without a drawer, the stack's resolved chest must exist and have room for at least
            // one item, otherwise storage is exhausted.
            if (destinationPos == null || !hasSpaceFor(level, destinationPos, stack)) {
                return true;
            }
        }

        // Reached only when every non-empty stack has a destination. An empty inventory returns
        // true, which is how nothing to deposit is reported.
        return !hasHarvestItems;
    }

    /**
     * Takes up to maxAmount items matching template in tier order: drawers, then the routed chest,
     * then the default chest. Each later tier is asked only for the shortfall, and each applies
     * reserveInContainer to its own contents. For example, with maxAmount 32, drawers giving 10
     * and the routed chest giving 15, the default chest is asked for 7.
     */
    public static int withdrawMatchingRouted(
            ServerLevel level,
            ChunkPos chunk,
            Vec3 from,
            @Nullable BlockPos defaultChest,
            @Nullable UUID slaveOwnerUuid,
            ItemStack template,
            int maxAmount,
            int reserveInContainer
    ) {
        // A non-positive amount or an empty template withdraws nothing and leaves every tier
        // untouched.
        if (maxAmount <= 0 || template.isEmpty()) {
            return 0;
        }

        BlockPos terminal = resolveExclusiveStorageModule(level, chunk, from, slaveOwnerUuid);
        if (terminal != null) {
            // The storage module answers alone; its shortfall is not made up from drawers or
            // chests.
            return NetworkModuleStorage.withdrawMatching(level, terminal, template, maxAmount, reserveInContainer);
        }

        int withdrawn = DrawerStorage.withdrawMatching(level, chunk, from, template, maxAmount, reserveInContainer);
        if (withdrawn >= maxAmount) {
            return withdrawn;
        }

        int needed = maxAmount - withdrawn;
        int routedWithdrawn = withdrawMatchingFromRoutedChests(level, chunk, from, template, needed, reserveInContainer);
        withdrawn += routedWithdrawn;

        // Stops once the request is met, or when there is no default chest to fall back on.
        if (withdrawn >= maxAmount || defaultChest == null) {
            return withdrawn;
        }

        Container chest = getContainer(level, defaultChest);
        if (chest == null) {
            return withdrawn;
        }

        needed = maxAmount - withdrawn;
        withdrawn += withdrawMatchingItems(chest, template, needed, reserveInContainer);
        return withdrawn;
    }

    /**
     * Returns true at the first empty slot or the first non-full stack of the same item and
     * components. That means room for at least one item, not for the whole stack. Only counts and
     * components are checked; canPlaceItem is not consulted.
     */
    public static boolean hasSpaceFor(ServerLevel level, BlockPos chestPos, ItemStack stack) {
        Container destination = getContainer(level, chestPos);
        if (destination == null) {
            return false;
        }

        for (int slot = 0; slot < destination.getContainerSize(); slot++) {
            ItemStack existing = destination.getItem(slot);
            if (existing.isEmpty()) {
                return true;
            }
            if (ItemStack.isSameItemSameComponents(existing, stack)
                    && existing.getCount() < existing.getMaxStackSize()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Uses the same CompoundContainer-before-BlockEntity order as deposit, so double chests are
     * marked through their compound view.
     */
    private static void markContainersChanged(Set<Container> containers) {
        for (Container destination : containers) {
            if (destination instanceof CompoundContainer compoundContainer) {
                compoundContainer.setChanged();
            } else if (destination instanceof BlockEntity blockEntity) {
                blockEntity.setChanged();
            }
        }
    }

    /**
     * A position without a container is reported as not full. Otherwise the result is true only
     * when every slot holds a stack at its own maximum size, whatever the item. A container with
     * zero slots also reports full.
     */
    public static boolean isFull(ServerLevel level, BlockPos chestPos) {
        Container destination = getContainer(level, chestPos);
        if (destination == null) {
            return false;
        }

        for (int slot = 0; slot < destination.getContainerSize(); slot++) {
            ItemStack existing = destination.getItem(slot);
            if (existing.isEmpty()) {
                return false;
            }
            if (existing.getCount() < existing.getMaxStackSize()) {
                return false;
            }
        }

        return true;
    }

    /**
     * The total that may be taken is decided up front by SeedStorage.maxWithdrawable, from the
     * container's whole matching count, maxAmount and the reserve. The loop then drains matching
     * slots in order until that total is reached. Stacks are shrunk in place and written back, and
     * setChanged is not called.
     */
    public static int withdrawMatchingItems(Container container, ItemStack template, int maxAmount, int reserveInContainer) {
        if (maxAmount <= 0 || template.isEmpty()) {
            return 0;
        }

        int allowed = SeedStorage.maxWithdrawable(
                SeedStorage.countMatchingItems(container, template),
                maxAmount,
                reserveInContainer
        );
        if (allowed <= 0) {
            return 0;
        }

        int withdrawn = 0;
        for (int slot = 0; slot < container.getContainerSize() && withdrawn < allowed; slot++) {
            ItemStack chestStack = container.getItem(slot);
            if (chestStack.isEmpty() || !ItemStack.isSameItemSameComponents(chestStack, template)) {
                continue;
            }

            // For example, with allowed 10 and matching stacks of 4 and 8, the first slot gives 4
            // and empties, then 6 is taken from the second, leaving 2.
            int moved = Math.min(allowed - withdrawn, chestStack.getCount());
            chestStack.shrink(moved);
            container.setItem(slot, chestStack.isEmpty() ? ItemStack.EMPTY : chestStack);
            withdrawn += moved;
        }

        return withdrawn;
    }

    /**
     * Withdraws only from the one chest ChestRouting resolves for template, and returns 0 when
     * there is none or it has no container.
     */
    public static int withdrawMatchingFromRoutedChests(
            ServerLevel level,
            ChunkPos chunk,
            Vec3 from,
            ItemStack template,
            int maxAmount,
            int reserveInContainer
    ) {
        if (maxAmount <= 0 || template.isEmpty()) {
            return 0;
        }

        BlockPos routedChest = ChestRouting.resolveRoutedChest(level, chunk, from, template);
        if (routedChest == null) {
            return 0;
        }

        Container container = getContainer(level, routedChest);
        if (container == null) {
            return 0;
        }

        return withdrawMatchingItems(container, template, maxAmount, reserveInContainer);
    }

    /**
     * With an owner's storage module only the module's count is returned. Otherwise it adds the
     * counts of drawers, the routed chest for template and the default chest.
     */
    public static int countMatchingRouted(
            ServerLevel level,
            ChunkPos chunk,
            Vec3 from,
            @Nullable BlockPos defaultChest,
            @Nullable UUID slaveOwnerUuid,
            ItemStack template
    ) {
        if (template.isEmpty()) {
            return 0;
        }

        BlockPos terminal = resolveExclusiveStorageModule(level, chunk, from, slaveOwnerUuid);
        if (terminal != null) {
            return NetworkModuleStorage.countMatching(level, terminal, template);
        }

        int count = DrawerStorage.countMatching(level, chunk, template);
        count += countMatchingInRoutedChests(level, chunk, from, template);

        if (defaultChest != null) {
            Container chest = getContainer(level, defaultChest);
            if (chest != null) {
                count += SeedStorage.countMatchingItems(chest, template);
            }
        }

        return count;
    }

    /**
     * Same tier layout as countMatchingRouted, but the count is by item tag. Routed chests
     * contribute only the first of them that holds any tagged item.
     */
    public static int countFirstMatchingTagRouted(
            ServerLevel level,
            ChunkPos chunk,
            Vec3 from,
            @Nullable BlockPos defaultChest,
            @Nullable UUID slaveOwnerUuid,
            TagKey<Item> tag
    ) {
        BlockPos terminal = resolveExclusiveStorageModule(level, chunk, from, slaveOwnerUuid);
        if (terminal != null) {
            return NetworkModuleStorage.countFirstMatchingTag(level, terminal, tag);
        }

        int count = DrawerStorage.countFirstMatchingTag(level, chunk, tag);
        count += countFirstMatchingTagInRoutedChests(level, chunk, from, tag);
        if (defaultChest != null) {
            Container chest = getContainer(level, defaultChest);
            if (chest != null) {
                count += countFirstMatchingTagItems(chest, tag);
            }
        }
        return count;
    }

    /**
     * Tag-based counterpart of withdrawMatchingRouted with the same shortfall chaining. Unlike
     * that method, there is no empty-template guard because a tag is used instead.
     */
    public static int withdrawFirstMatchingTagRouted(
            ServerLevel level,
            ChunkPos chunk,
            Vec3 from,
            @Nullable BlockPos defaultChest,
            @Nullable UUID slaveOwnerUuid,
            TagKey<Item> tag,
            int maxAmount,
            int reserveInContainer
    ) {
        if (maxAmount <= 0) {
            return 0;
        }

        BlockPos terminal = resolveExclusiveStorageModule(level, chunk, from, slaveOwnerUuid);
        if (terminal != null) {
            return NetworkModuleStorage.withdrawFirstMatchingTag(level, terminal, tag, maxAmount, reserveInContainer);
        }

        int withdrawn = DrawerStorage.withdrawFirstMatchingTag(level, chunk, from, tag, maxAmount, reserveInContainer);
        if (withdrawn >= maxAmount) {
            return withdrawn;
        }

        int needed = maxAmount - withdrawn;
        withdrawn += withdrawFirstMatchingTagFromRoutedChests(level, chunk, from, tag, needed, reserveInContainer);
        if (withdrawn >= maxAmount || defaultChest == null) {
            return withdrawn;
        }

        Container chest = getContainer(level, defaultChest);
        if (chest == null) {
            return withdrawn;
        }

        needed = maxAmount - withdrawn;
        withdrawn += withdrawFirstMatchingTagItems(chest, tag, needed, reserveInContainer);
        return withdrawn;
    }

    /**
     * Adds up every stack in the tag, even when they are different items, so mixed seed types are
     * counted together.
     */
    public static int countFirstMatchingTagItems(Container container, TagKey<Item> tag) {
        int count = 0;
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            ItemStack stack = container.getItem(slot);
            if (!stack.isEmpty() && stack.is(tag)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /**
     * The reserve applies to each stack on its own, not to the container total as in
     * withdrawMatchingItems. For example, with a reserve of 2 and tagged stacks of 5 and 1, this
     * takes 3 from the first stack and skips the second.
     */
    public static int withdrawFirstMatchingTagItems(Container container, TagKey<Item> tag, int maxAmount, int reserveInContainer) {
        if (maxAmount <= 0) {
            return 0;
        }

        int withdrawn = 0;
        for (int slot = 0; slot < container.getContainerSize() && withdrawn < maxAmount; slot++) {
            ItemStack stack = container.getItem(slot);
            if (stack.isEmpty() || !stack.is(tag)) {
                continue;
            }
            int allowed = Math.max(0, stack.getCount() - reserveInContainer);
            if (allowed <= 0) {
                continue;
            }
            int moved = Math.min(maxAmount - withdrawn, allowed);
            stack.shrink(moved);
            container.setItem(slot, stack.isEmpty() ? ItemStack.EMPTY : stack);
            withdrawn += moved;
        }
        return withdrawn;
    }

    /**
     * Counts only the single chest ChestRouting resolves for template, and gives 0 when there is
     * none.
     */
    private static int countMatchingInRoutedChests(ServerLevel level, ChunkPos chunk, Vec3 from, ItemStack template) {
        BlockPos routedChest = ChestRouting.resolveRoutedChest(level, chunk, from, template);
        if (routedChest == null) {
            return 0;
        }
        Container container = getContainer(level, routedChest);
        return container != null ? SeedStorage.countMatchingItems(container, template) : 0;
    }

    /**
     * Goes through the routed chests in the order ChestRouting returns them and reports only the
     * first one holding any tagged item. Later chests are not added.
     */
    private static int countFirstMatchingTagInRoutedChests(ServerLevel level, ChunkPos chunk, Vec3 from, TagKey<Item> tag) {
        for (BlockPos chestPos : ChestRouting.collectRoutedChests(level, chunk)) {
            Container container = getContainer(level, chestPos);
            if (container == null) {
                continue;
            }
            int count = countFirstMatchingTagItems(container, tag);
            if (count > 0) {
                return count;
            }
        }
        return 0;
    }

    /**
     * Stops after the first routed chest that gives anything, even when that is less than
     * maxAmount. The caller then asks the default chest for the rest.
     */
    private static int withdrawFirstMatchingTagFromRoutedChests(
            ServerLevel level,
            ChunkPos chunk,
            Vec3 from,
            TagKey<Item> tag,
            int maxAmount,
            int reserveInContainer
    ) {
        for (BlockPos chestPos : ChestRouting.collectRoutedChests(level, chunk)) {
            Container container = getContainer(level, chestPos);
            if (container == null) {
                continue;
            }
            int withdrawn = withdrawFirstMatchingTagItems(container, tag, maxAmount, reserveInContainer);
            if (withdrawn > 0) {
                return withdrawn;
            }
        }
        return 0;
    }

    /**
     * Walks slots in order, skipping those the destination refuses the stack. The first empty slot
     * receives the passed stack instance itself, so callers must pass a copy. A matching partial
     * stack only gets topped up if it comes before the first empty slot. Returns the shrunk
     * leftover, or EMPTY when everything fit.
     */
    private static ItemStack moveStack(Container destination, ItemStack stack) {
        for (int slot = 0; slot < destination.getContainerSize(); slot++) {
            if (!destination.canPlaceItem(slot, stack)) {
                continue;
            }
            ItemStack existing = destination.getItem(slot);
            if (existing.isEmpty()) {
                // The received instance itself becomes the slot's stack. That is why callers pass
                // a copy.
                destination.setItem(slot, stack);
                return ItemStack.EMPTY;
            }

            if (ItemStack.isSameItemSameComponents(existing, stack)
                    && existing.getCount() < existing.getMaxStackSize()) {
                // For example, an existing 60/64 stack and an incoming 10 gives a transfer of 4,
                // leaving 64 in the slot and 6 to place further on.
                int transferable = Math.min(stack.getCount(), existing.getMaxStackSize() - existing.getCount());
                existing.grow(transferable);
                stack.shrink(transferable);
                destination.setItem(slot, existing);

                if (stack.isEmpty()) {
                    return ItemStack.EMPTY;
                }
            }
        }

        // This is the same instance, shrunk by any top-ups. It is unchanged when no slot would
        // take it.
        return stack;
    }
}
