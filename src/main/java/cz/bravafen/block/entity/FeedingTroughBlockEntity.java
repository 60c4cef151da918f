/*
 * A nine-slot container that accepts only slops items and shows its fill on the block as a level
 * from 0 to 4. Every item mutation, as well as loading and refreshFillVisual, goes through
 * pushSizeToState. That method marks the entity dirty and, on the server while the entity is not
 * being removed, turns the total item count into a fill level passed to
 * FeedingTroughBlock.applyFillVisual. The removing flag, set by markRemoving or setRemoved, stops
 * those block-state writes during teardown. dropStoredContents spills every stack into the world
 * at a given position.
 */
package cz.bravafen.block.entity;

import cz.bravafen.block.FeedingTroughBlock;
import cz.bravafen.menu.FeedingTroughMenu;
import cz.bravafen.registry.ModBlockEntities;
import cz.bravafen.registry.ModItems;
import cz.bravafen.util.SlaveMessages;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class FeedingTroughBlockEntity extends BlockEntity implements MenuProvider, Container {
    public static final int SLOT_COUNT = 9;
    /**
     * Number of items per fill step in fillLevelFromTotal.
     */
    public static final int FILL_CYCLE_SIZE = 16;

    private final NonNullList<ItemStack> items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
    /**
     * Once set, pushSizeToState stops writing the fill visual. Nothing clears it again.
     */
    private boolean removing;

    public FeedingTroughBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.FEEDING_TROUGH.get(), pos, state);
    }

    @Nullable
    public static FeedingTroughBlockEntity at(Level level, BlockPos pos) {
        // Returns null when there is no block entity at the position or it is another type.
        BlockEntity blockEntity = level.getBlockEntity(pos);
        return blockEntity instanceof FeedingTroughBlockEntity trough ? trough : null;
    }

    public int getSlotCount() {
        return SLOT_COUNT;
    }

    public int getTotalItemCount() {
        int total = 0;
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            total += items.get(slot).getCount();
        }
        return total;
    }

    /**
     * Ceiling division of the total by 16, capped at 4. For example, 1 gives 1, 16 gives 1, 17
     * gives 2, and anything from 49 up, including a full 9 × 64 = 576, gives 4.
     */
    public static int fillLevelFromTotal(int total) {
        if (total <= 0) {
            return 0;
        }
        return Math.min(4, (total + FILL_CYCLE_SIZE - 1) / FILL_CYCLE_SIZE);
    }

    public void markRemoving() {
        this.removing = true;
    }

    public boolean isRemoving() {
        return removing;
    }

    public void dropStoredContents(Level level, BlockPos dropPos) {
        // Drops each stack object itself and then empties the slot. Only setChanged runs
        // afterward, not pushSizeToState, so the fill visual is not updated here.
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            ItemStack stack = items.get(slot);
            if (!stack.isEmpty()) {
                Containers.dropItemStack(level, dropPos.getX(), dropPos.getY(), dropPos.getZ(), stack);
                items.set(slot, ItemStack.EMPTY);
            }
        }
        setChanged();
    }

    public void openMenu(ServerPlayer player, BlockPos accessPos) {
        // accessPos goes into the buffer for the client side of the menu, while createMenu on the
        // server uses worldPosition.
        player.openMenu(this, buffer -> buffer.writeBlockPos(accessPos));
    }

    @Override
    public Component getDisplayName() {
        return SlaveMessages.text("block.slaves.feeding_trough");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new FeedingTroughMenu(containerId, playerInventory, this, worldPosition);
    }

    @Override
    public int getContainerSize() {
        return SLOT_COUNT;
    }

    @Override
    public boolean isEmpty() {
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            if (!items.get(slot).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        // Out-of-range slots read as empty. In-range slots return the stored stack itself, not a
        // copy.
        if (slot < 0 || slot >= SLOT_COUNT) {
            return ItemStack.EMPTY;
        }
        return items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        // pushSizeToState runs even when nothing was removed.
        ItemStack stack = ContainerHelper.removeItem(items, slot, amount);
        pushSizeToState();
        return stack;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = ContainerHelper.takeItem(items, slot);
        pushSizeToState();
        return stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // Out-of-range slots are ignored. A non-empty stack is copied and clamped to 64 items
        // before it is stored.
        if (slot < 0 || slot >= SLOT_COUNT) {
            return;
        }
        if (stack.isEmpty()) {
            items.set(slot, ItemStack.EMPTY);
        } else {
            ItemStack copy = stack.copy();
            copy.setCount(Math.min(getMaxStackSize(), stack.getCount()));
            items.set(slot, copy);
        }
        pushSizeToState();
    }

    @Override
    public int getMaxStackSize() {
        return 64;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void clearContent() {
        for (int slot = 0; slot < items.size(); slot++) {
            items.set(slot, ItemStack.EMPTY);
        }
        pushSizeToState();
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Does not depend on the slot: any slot accepts slops and nothing else.
        return stack.is(ModItems.SLOPS.get());
    }

    public void refreshFillVisual() {
        pushSizeToState();
    }

    private void pushSizeToState() {
        setChanged();
        // setChanged has already run above. The fill visual is skipped without a level, on the
        // client, or while removing.
        if (level == null || level.isClientSide || removing) {
            return;
        }
        BlockState state = level.getBlockState(worldPosition);
        // Guards against a different block now occupying this position.
        if (!(state.getBlock() instanceof FeedingTroughBlock)) {
            return;
        }
        int fillLevel = fillLevelFromTotal(getTotalItemCount());
        FeedingTroughBlock.applyFillVisual(level, worldPosition, fillLevel);
    }

    @Override
    public void setRemoved() {
        // Sets the flag before super.setRemoved so later mutations do not write block state for a
        // removed entity.
        markRemoving();
        super.setRemoved();
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        ContainerHelper.loadAllItems(tag, items, registries);
        // Recomputes the fill visual from the loaded items. If the level is not yet set, only
        // setChanged takes effect.
        pushSizeToState();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, items, registries);
    }
}
