/*
 * Block entity for the cockroach trap, acting as both its two-slot container and its menu
 * provider. Each server tick checks for bait, room in the output and darkness; while all three
 * hold it advances a tick counter, and when the counter reaches the configured catch time it
 * spends one bait and adds one cockroach. Changes to the contents go through onContentsChanged,
 * which updates the VISUAL block state and pushes a full save to clients. The menu reads progress
 * and total through dataAccess, which serverTick refreshes on every tick.
 */
package cz.bravafen.block.entity;

import cz.bravafen.block.CockroachTrapBlock;
import cz.bravafen.block.TrapVisualState;
import cz.bravafen.config.SlavesConfig;
import cz.bravafen.menu.CockroachTrapMenu;
import cz.bravafen.registry.ModBlockEntities;
import cz.bravafen.registry.ModItems;
import cz.bravafen.util.SlaveMessages;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Trap with a bait slot for rotten flesh and an output slot for live cockroaches. In the dark
 * (light 7 or lower) it catches one cockroach per configured catch time, eating one bait each.
 * The catch is sent to clients, which draw up to eight cockroaches in a closed trap.
 */
public class CockroachTrapBlockEntity extends BlockEntity implements MenuProvider, Container {
    /**
     * BAIT_SLOT, OUTPUT_SLOT and SLOT_COUNT match the indices of items and the size the container
     * reports.
     */
    public static final int BAIT_SLOT = 0;
    public static final int OUTPUT_SLOT = 1;
    public static final int SLOT_COUNT = 2;
    /**
     * Indices into getDataAccess for the menu: catch progress and the time one catch takes, both in
     * seconds, so that the hour the config allows fits the menu's 16-bit data.
     */
    public static final int DATA_PROGRESS = 0;
    public static final int DATA_TOTAL = 1;
    public static final int DATA_COUNT = 2;
    /**
     * Caps the cockroaches the renderer draws, not how many the output slot holds.
     */
    private static final int MAX_VISIBLE_COCKROACHES = 8;
    private static final String TAG_PROGRESS = "Progress";

    private final NonNullList<ItemStack> items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
    private final ContainerData dataAccess = new SimpleContainerData(DATA_COUNT);
    /**
     * Ticks spent toward the current catch; it is saved with the trap so a reload keeps partial
     * progress.
     */
    private int progress;

    public CockroachTrapBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.COCKROACH_TRAP.get(), pos, state);
    }

    /**
     * Progress only advances while the trap can catch, and is kept while it cannot.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, CockroachTrapBlockEntity trap) {
        // The catch time in ticks, read from config on every tick, so a config change applies
        // right away.
        int total = SlavesConfig.getCockroachTrapCatchTimeTicks();
        ItemStack output = trap.items.get(OUTPUT_SLOT);
        // Bait must be rotten flesh, the output must be empty or below its stack limit, and the
        // block light level at the trap must be 7 or lower.
        boolean canCatch = trap.items.get(BAIT_SLOT).is(Items.ROTTEN_FLESH)
                && (output.isEmpty() || output.getCount() < output.getMaxStackSize())
                && level.getMaxLocalRawBrightness(pos) <= 7;
        if (canCatch) {
            trap.progress++;
            // With a total of 1200 ticks, ticks 1 to 1199 only mark the trap dirty, and the 1200th
            // tick resets the counter and catches.
            if (trap.progress >= total) {
                trap.progress = 0;
                trap.items.get(BAIT_SLOT).shrink(1);
                if (output.isEmpty()) {
                    // An empty output cannot be grown, so a new one-cockroach stack replaces it.
                    trap.items.set(OUTPUT_SLOT, new ItemStack(ModItems.LIVE_COCKROACH.get()));
                } else {
                    output.grow(1);
                }
                // Only a catch changes what the trap looks like, so the cheaper setChanged is
                // enough for progress alone.
                trap.onContentsChanged();
            } else {
                trap.setChanged();
            }
        }
        // Integer division truncates, so 1199 ticks shows as 59 seconds; the values are written
        // even when no catch is possible, so the menu stays current.
        trap.dataAccess.set(DATA_PROGRESS, trap.progress / 20);
        trap.dataAccess.set(DATA_TOTAL, total / 20);
    }

    public int getVisibleCockroachCount() {
        // An output of 20 shows 8 cockroaches, and an output of 3 shows 3.
        return Math.min(MAX_VISIBLE_COCKROACHES, items.get(OUTPUT_SLOT).getCount());
    }

    public ContainerData getDataAccess() {
        return dataAccess;
    }

    public void openMenu(ServerPlayer player) {
        // Writes the trap's position into the opening packet so the client-side menu can locate
        // this block entity.
        player.openMenu(this, buffer -> buffer.writeBlockPos(worldPosition));
    }

    public void dropContents(Level level, BlockPos pos) {
        // Drops both slots at pos.
        Containers.dropContents(level, pos, items);
    }

    /**
     * Saves, updates the trap's look and sends the contents to clients.
     */
    private void onContentsChanged() {
        setChanged();
        // Clients only mark the data dirty; the block state and sync are handled by the server.
        if (level == null || level.isClientSide()) {
            return;
        }
        BlockState state = getBlockState();
        // A catch takes priority: any cockroach gives CLOSED, otherwise bait gives INPUT,
        // otherwise EMPTY.
        TrapVisualState visual = !items.get(OUTPUT_SLOT).isEmpty() ? TrapVisualState.CLOSED
                : !items.get(BAIT_SLOT).isEmpty() ? TrapVisualState.INPUT
                : TrapVisualState.EMPTY;
        if (state.getValue(CockroachTrapBlock.VISUAL) != visual) {
            level.setBlock(worldPosition, state.setValue(CockroachTrapBlock.VISUAL, visual), Block.UPDATE_CLIENTS);
        }
        // Passing the same state as old and new still sends getUpdatePacket, so clients receive
        // the new slot counts that getVisibleCockroachCount reads.
        level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
    }

    @Override
    public Component getDisplayName() {
        return SlaveMessages.text("block.slaves.cockroach_trap");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new CockroachTrapMenu(containerId, playerInventory, this, worldPosition);
    }

    @Override
    public int getContainerSize() {
        return SLOT_COUNT;
    }

    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack result = ContainerHelper.removeItem(items, slot, amount);
        // Nothing is synced when the slot was already empty.
        if (!result.isEmpty()) {
            onContentsChanged();
        }
        return result;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        // Takes the stack without onContentsChanged, so neither the visual state nor clients are
        // updated by this call.
        return ContainerHelper.takeItem(items, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        // Clamps oversized stacks to the container's limit after storing them; the stored stack is
        // the same object, so the clamp applies to it.
        if (stack.getCount() > getMaxStackSize()) {
            stack.setCount(getMaxStackSize());
        }
        onContentsChanged();
    }

    /**
     * Only rotten flesh goes in, and only as bait; the catch is taken out, never put in.
     */
    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return slot == BAIT_SLOT && stack.is(Items.ROTTEN_FLESH);
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        items.clear();
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Empty slots are not saved, so the list is cleared first; clients load updates this way too.
        items.clear();
        ContainerHelper.loadAllItems(tag, items, registries);
        // getInt returns 0 for a missing key, so a save without progress starts a new catch.
        progress = tag.getInt(TAG_PROGRESS);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, items, registries);
        tag.putInt(TAG_PROGRESS, progress);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the full item list and progress, which the client loads through loadAdditional
        // after clearing its slots.
        return saveWithoutMetadata(registries);
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the tag from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
