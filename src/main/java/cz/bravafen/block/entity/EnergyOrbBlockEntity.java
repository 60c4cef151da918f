/*
 * Stores energy for a network-linkable orb block, moves it between neighbouring blocks and charges
 * the item in its single slot. serverTick runs the work in a fixed order: it charges the held
 * item, pulls energy in through INPUT faces, pushes it out through OUTPUT faces, settles the
 * input-rate tracker, then copies energy and rate into the menu's data slots. Each of the six
 * absolute directions has its own side mode. Relative sides are mapped to directions through the
 * block's FACING, and capability lookups get a wrapper restricted by that face's mode. Energy,
 * items and side modes are saved to NBT, while the update tag mirrors energy, side modes and last
 * input rate to clients.
 */
package cz.bravafen.block.entity;

import cz.bravafen.block.EnergyCableBlock;
import cz.bravafen.block.EnergyOrbBlock;
import cz.bravafen.config.SlavesConfig;
import cz.bravafen.energy.EnergyOrbRelativeSide;
import cz.bravafen.energy.EnergyOrbSideMode;
import cz.bravafen.energy.LastEnergyTracker;
import cz.bravafen.menu.EnergyOrbMenu;
import cz.bravafen.registry.ModBlockEntities;
import cz.bravafen.registry.ModItems;
import cz.bravafen.util.SlaveMessages;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;

/**
 * Acts as a one-slot Container for the item being charged and as the MenuProvider for
 * EnergyOrbMenu, which receives this object as its container.
 */
public class EnergyOrbBlockEntity extends LinkedNetworkDeviceBlockEntity implements MenuProvider, Container {
    private static final String TAG_ENERGY = "Energy";
    private static final String TAG_SIDES = "Sides";
    /**
     * This key is written only into the client update tag, so saved data normally lacks it and
     * both readers check for it first.
     */
    private static final String TAG_LAST_INPUT = "LastInput";

    /**
     * These are indices into dataAccess, whose size comes from DATA_SLOT_COUNT, so adding a slot
     * means raising that count too.
     */
    public static final int DATA_ENERGY = 0;
    public static final int DATA_INPUT_RATE = 1;
    public static final int DATA_SLOT_COUNT = 2;

    private final NonNullList<ItemStack> chargeItems = NonNullList.withSize(1, ItemStack.EMPTY);
    /**
     * Modes are keyed by absolute direction, not relative side, so turning the block changes which
     * relative side each stored mode applies to.
     */
    private final EnumMap<Direction, EnergyOrbSideMode> sideModes = new EnumMap<>(Direction.class);
    private final OrbEnergyStorage energyStorage = new OrbEnergyStorage();
    private final LastEnergyTracker lastEnergyTracker = new LastEnergyTracker();
    private final ContainerData dataAccess = new SimpleContainerData(DATA_SLOT_COUNT);
    /**
     * Set to true once side modes are loaded from a tag or cycled by a player; while it is false,
     * onLoad replaces the modes with defaults derived from the current facing.
     */
    private boolean customSideConfig;

    public EnergyOrbBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ENERGY_ORB.get(), pos, state);
        // Falls back to NORTH when the state lacks FACING, so the map always holds all six
        // directions before any load.
        Direction facing = state.hasProperty(EnergyOrbBlock.FACING)
            ? state.getValue(EnergyOrbBlock.FACING)
            : Direction.NORTH;
        applyDefaultSideModes(facing);
    }

    @Override
    protected BooleanProperty linkedProperty() {
        return EnergyOrbBlock.LINKED;
    }

    @Override
    protected void onRegistered(AccessTerminalBlockEntity controller) {
        controller.registerLinkedCraftDevice(this.worldPosition);
    }

    @Override
    protected void onUnregistered(AccessTerminalBlockEntity controller) {
        controller.unregisterLinkedCraftDevice(this.worldPosition);
    }

    @Override
    public boolean ensureCanUse(ServerPlayer player) {
        if (!this.isLinked()) {
            return true;
        }
        return super.ensureCanUse(player);
    }

    /**
     * For example, facing NORTH gives OUTPUT on north and INPUT on the other five faces; the
     * facing entry is written last so it overrides the loop.
     */
    public static void applyDefaultSideModes(EnumMap<Direction, EnergyOrbSideMode> sideModes, Direction facing) {
        for (Direction direction : Direction.values()) {
            sideModes.put(direction, EnergyOrbSideMode.INPUT);
        }

        sideModes.put(facing, EnergyOrbSideMode.OUTPUT);
    }

    public Direction getFacing() {
        BlockState state = this.getBlockState();
        return state.hasProperty(EnergyOrbBlock.FACING)
            ? state.getValue(EnergyOrbBlock.FACING)
            : Direction.NORTH;
    }

    /**
     * The relative side is resolved against the current facing on every call, so the answer
     * follows the block if it is rotated.
     */
    public EnergyOrbSideMode getSideMode(EnergyOrbRelativeSide side) {
        return this.getSideMode(side.toDirection(this.getFacing()));
    }

    public void cycleSideMode(EnergyOrbRelativeSide side) {
        this.cycleSideMode(side.toDirection(this.getFacing()));
    }

    /**
     * Charging runs before the pull and push, so the held item draws on stored energy ahead of
     * output neighbours, and data is synced last so the menu sees this tick's totals.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, EnergyOrbBlockEntity orb) {
        orb.chargeHeldItem();
        orb.transferEnergy(level, pos, state);
        orb.finalizeInputRateTracking(level);
        orb.syncContainerData();
    }

    public int getStoredEnergy() {
        return this.energyStorage.getEnergyStored();
    }

    public int getEnergyCapacity() {
        return this.energyStorage.getMaxEnergyStored();
    }

    public int getMaxOutput() {
        return SlavesConfig.getEnergyOrbMaxOutput();
    }

    public int getInputRate() {
        return getDisplayInputRate();
    }

    public ContainerData getDataAccess() {
        return this.dataAccess;
    }

    /**
     * Prefers energy received so far in the current tick; when that is zero it shows the last
     * recorded value. For example, 40 received this tick shows 40, and none yet shows the previous
     * figure.
     */
    public int getDisplayInputRate() {
        int current = this.lastEnergyTracker.getCurrentEnergyReceived();
        if (current > 0) {
            return current;
        }
        return this.lastEnergyTracker.getLastEnergyReceived();
    }

    /**
     * Reports a zero amount at the current game time so the tracker can settle its per-tick
     * figure, and pushes a block update only when the last received value changed, because that
     * value travels in the update tag.
     */
    private void finalizeInputRateTracking(Level level) {
        int previous = this.lastEnergyTracker.getLastEnergyReceived();
        this.lastEnergyTracker.received(level.getGameTime(), 0L);
        if (previous != this.lastEnergyTracker.getLastEnergyReceived()) {
            this.syncToClient();
        }
    }

    /**
     * Runs every tick and after each real insert or extract, so an open menu tracks energy without
     * waiting for the next tick.
     */
    private void syncContainerData() {
        this.dataAccess.set(DATA_ENERGY, this.getStoredEnergy());
        this.dataAccess.set(DATA_INPUT_RATE, this.getDisplayInputRate());
    }

    /**
     * Non-positive amounts are dropped, as are calls made before the entity has a level, since the
     * tracker needs the game time.
     */
    private void trackEnergyReceived(int amount) {
        if (amount <= 0 || this.level == null) {
            return;
        }
        this.lastEnergyTracker.received(this.level.getGameTime(), amount);
    }

    private void applyDefaultSideModes(Direction facing) {
        applyDefaultSideModes(this.sideModes, facing);
    }

    // A configuration with every side disabled is treated as unset.
    private boolean isLegacyDisabledConfig() {
        return this.sideModes.values().stream().allMatch(mode -> mode == EnergyOrbSideMode.DISABLED);
    }

    /**
     * Runs after side tags are read; an all-disabled result clears the custom flag and restores
     * defaults, so onLoad will later recompute them from the facing.
     */
    private void finalizeSideConfigAfterLoad() {
        if (this.isLegacyDisabledConfig()) {
            this.customSideConfig = false;
            this.applyDefaultSideModes(this.getFacing());
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (!this.customSideConfig) {
            this.applyDefaultSideModes(this.getFacing());
        }
    }

    public EnergyOrbSideMode getSideMode(Direction direction) {
        // INPUT is the fallback for a direction missing from the map, matching the non-facing
        // default.
        return this.sideModes.getOrDefault(direction, EnergyOrbSideMode.INPUT);
    }

    /**
     * Marks the config as custom so onLoad no longer overwrites it. Neighbouring cables and access
     * terminals are refreshed on the server only.
     */
    public void cycleSideMode(Direction direction) {
        // The map and flag are updated before syncToClient, so the update tag that goes out
        // already carries the new mode.
        EnergyOrbSideMode next = this.getSideMode(direction).next();
        this.sideModes.put(direction, next);
        this.customSideConfig = true;
        this.setChanged();
        this.syncToClient();

        if (this.level != null && !this.level.isClientSide()) {
            EnergyCableBlock.refreshNeighborCables(this.level, this.worldPosition);
        }
    }

    public boolean tryCycleSideMode(ServerPlayer player, EnergyOrbRelativeSide side) {
        // Returns false with no change when the permission check rejects the player.
        if (!this.ensureCanUse(player)) {
            return false;
        }
        this.cycleSideMode(side);
        return true;
    }

    @Nullable
    public IEnergyStorage getEnergyHandler(@Nullable Direction side) {
        if (side == null) {
            return this.energyStorage;
        }

        return switch (this.getSideMode(side)) {
            case INPUT -> new SidedEnergyStorage(this.energyStorage, true, false);
            case OUTPUT -> new SidedEnergyStorage(this.energyStorage, false, true);
            case DISABLED -> null;
        };
    }

    public void openMenu(ServerPlayer player) {
        if (!this.ensureCanUse(player)) {
            return;
        }
        // The block position is written to the extra open data so the client can build its menu
        // against this orb.
        player.openMenu(this, buffer -> buffer.writeBlockPos(this.worldPosition));
    }

    public ItemStack createDropStack(HolderLookup.Provider registries) {
        // The drop carries this entity's saved data through saveToItem, and loadFromStack applies
        // it back from the stack's components.
        ItemStack stack = new ItemStack(ModItems.ENERGY_ORB.get());
        this.saveToItem(stack, registries);
        return stack;
    }

    public void loadFromStack(ItemStack stack) {
        this.applyComponentsFromItemStack(stack);
    }

    /**
     * Offers min(stored energy, configured charge rate) and removes only what the item reports
     * taking. For example, with 500 stored and a rate of 1000, 500 is offered; if the item takes
     * 300, the orb keeps 200.
     */
    private void chargeHeldItem() {
        ItemStack stack = this.chargeItems.get(0);
        if (stack.isEmpty() || this.energyStorage.getEnergyStored() <= 0) {
            return;
        }

        IEnergyStorage itemStorage = stack.getCapability(Capabilities.EnergyStorage.ITEM);
        // Items without an energy capability, or ones that refuse input, leave the orb untouched.
        if (itemStorage == null || !itemStorage.canReceive()) {
            return;
        }

        int transferable = Math.min(this.energyStorage.getEnergyStored(), SlavesConfig.getEnergyOrbItemChargeRate());
        int received = itemStorage.receiveEnergy(transferable, false);
        if (received > 0) {
            this.energyStorage.extractEnergy(received, false);
            this.setChanged();
            this.syncContainerData();
            this.syncToClient();
        }
    }

    private void transferEnergy(Level level, BlockPos pos, BlockState state) {
        // Energy moves only on a server level, so client copies never change stored energy by
        // themselves.
        if (!(level instanceof ServerLevel)) {
            return;
        }

        this.pullEnergy(level, pos);
        this.pushEnergy(level, pos);
    }

    /**
     * One budget, the configured max output, limits total input per tick across all faces. Faces
     * are visited in Direction.values() order, so earlier faces are drained first.
     */
    private void pullEnergy(Level level, BlockPos pos) {
        int remainingInput = SlavesConfig.getEnergyOrbMaxOutput();
        for (Direction direction : Direction.values()) {
            if (remainingInput <= 0) {
                break;
            }
            if (this.getSideMode(direction) != EnergyOrbSideMode.INPUT) {
                continue;
            }

            BlockPos neighborPos = pos.relative(direction);
            // The neighbour is asked for its capability on the face pointing back at this orb,
            // hence the opposite direction.
            IEnergyStorage neighbor = level.getCapability(
                Capabilities.EnergyStorage.BLOCK,
                neighborPos,
                level.getBlockState(neighborPos),
                level.getBlockEntity(neighborPos),
                direction.getOpposite()
            );
            if (neighbor == null || !neighbor.canExtract()) {
                continue;
            }

            // Takes no more than the remaining budget or the free space. For example, with a
            // budget of 1000, capacity 10000 and 9500 stored, it asks for 500.
            int needed = Math.min(remainingInput, this.energyStorage.getMaxEnergyStored() - this.energyStorage.getEnergyStored());
            if (needed <= 0) {
                // A full orb stops the whole pull, since no later face could add anything.
                return;
            }

            int extracted = neighbor.extractEnergy(needed, false);
            if (extracted <= 0) {
                continue;
            }

            // Going through the inner storage also records the amount for the input rate and syncs
            // the menu and client.
            this.energyStorage.receiveEnergy(extracted, false);
            remainingInput -= extracted;
            this.setChanged();
        }
    }

    /**
     * Each face is first asked, in simulation, how much it would take; only that much is
     * extracted, and then the extracted amount is delivered. For example, with a budget of 1000
     * and 600 stored, 600 is offered; if the neighbour accepts 400, 400 moves and 600 budget
     * remains for later faces.
     */
    private void pushEnergy(Level level, BlockPos pos) {
        if (this.energyStorage.getEnergyStored() <= 0) {
            return;
        }

        int remainingOutput = SlavesConfig.getEnergyOrbMaxOutput();
        for (Direction direction : Direction.values()) {
            if (remainingOutput <= 0) {
                break;
            }
            if (this.getSideMode(direction) != EnergyOrbSideMode.OUTPUT) {
                continue;
            }

            BlockPos neighborPos = pos.relative(direction);
            IEnergyStorage neighbor = level.getCapability(
                Capabilities.EnergyStorage.BLOCK,
                neighborPos,
                level.getBlockState(neighborPos),
                level.getBlockEntity(neighborPos),
                direction.getOpposite()
            );
            if (neighbor == null || !neighbor.canReceive()) {
                continue;
            }

            int toSend = Math.min(remainingOutput, this.energyStorage.getEnergyStored());
            int simulated = neighbor.receiveEnergy(toSend, true);
            if (simulated <= 0) {
                continue;
            }

            int extracted = this.energyStorage.extractEnergy(simulated, false);
            if (extracted <= 0) {
                continue;
            }

            neighbor.receiveEnergy(extracted, false);
            remainingOutput -= extracted;
            this.setChanged();
        }
    }

    private void syncToClient() {
        // Block updates are sent only from the server; on the client this does nothing.
        if (this.level != null && !this.level.isClientSide()) {
            BlockState state = this.getBlockState();
            // The block update sent to clients triggers getUpdatePacket.
            this.level.sendBlockUpdated(this.worldPosition, state, state, Block.UPDATE_ALL);
        }
    }

    @Override
    public Component getDisplayName() {
        return SlaveMessages.text("block.slaves.energy_orb");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new EnergyOrbMenu(containerId, inventory, this, this.worldPosition);
    }

    @Override
    public int getContainerSize() {
        return this.chargeItems.size();
    }

    @Override
    public boolean isEmpty() {
        // The container holds exactly one slot, so only index 0 is checked.
        return this.chargeItems.get(0).isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        return this.chargeItems.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack result = ContainerHelper.removeItem(this.chargeItems, slot, amount);
        if (!result.isEmpty()) {
            this.setChanged();
        }
        return result;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return ContainerHelper.takeItem(this.chargeItems, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // The stack is stored first and then clamped in place, so the stored stack itself is
        // trimmed to the max stack size.
        this.chargeItems.set(slot, stack);
        if (stack.getCount() > this.getMaxStackSize()) {
            stack.setCount(this.getMaxStackSize());
        }
        this.setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        // Clearing a NonNullList resets the slot to ItemStack.EMPTY rather than removing it, so
        // the size stays one.
        this.chargeItems.clear();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt(TAG_ENERGY, this.energyStorage.energyStored);
        ContainerHelper.saveAllItems(tag, this.chargeItems, registries);

        CompoundTag sides = new CompoundTag();
        for (Map.Entry<Direction, EnergyOrbSideMode> entry : this.sideModes.entrySet()) {
            sides.putString(entry.getKey().getSerializedName(), entry.getValue().name());
        }
        tag.put(TAG_SIDES, sides);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing Energy key reads as zero.
        this.energyStorage.energyStored = tag.getInt(TAG_ENERGY);
        ContainerHelper.loadAllItems(tag, this.chargeItems, registries);
        if (tag.contains(TAG_LAST_INPUT, Tag.TAG_INT)) {
            this.lastEnergyTracker.setLastEnergyReceived(tag.getInt(TAG_LAST_INPUT));
        }

        // Names that match no mode become DISABLED, and directions absent from the compound keep
        // their current mode. An all-disabled result is then reset to defaults.
        if (tag.contains(TAG_SIDES, Tag.TAG_COMPOUND)) {
            this.customSideConfig = true;
            CompoundTag sides = tag.getCompound(TAG_SIDES);
            for (Direction direction : Direction.values()) {
                String key = direction.getSerializedName();
                if (sides.contains(key, Tag.TAG_STRING)) {
                    try {
                        this.sideModes.put(direction, EnergyOrbSideMode.valueOf(sides.getString(key)));
                    } catch (IllegalArgumentException ignored) {
                        this.sideModes.put(direction, EnergyOrbSideMode.DISABLED);
                    }
                }
            }
            this.finalizeSideConfigAfterLoad();
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        tag.putInt(TAG_ENERGY, this.energyStorage.energyStored);
        tag.putInt(TAG_LAST_INPUT, this.lastEnergyTracker.getLastEnergyReceived());

        CompoundTag sides = new CompoundTag();
        for (Map.Entry<Direction, EnergyOrbSideMode> entry : this.sideModes.entrySet()) {
            sides.putString(entry.getKey().getSerializedName(), entry.getValue().name());
        }
        tag.put(TAG_SIDES, sides);
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        this.energyStorage.energyStored = tag.getInt(TAG_ENERGY);
        if (tag.contains(TAG_LAST_INPUT, Tag.TAG_INT)) {
            this.lastEnergyTracker.setLastEnergyReceived(tag.getInt(TAG_LAST_INPUT));
        }

        if (tag.contains(TAG_SIDES, Tag.TAG_COMPOUND)) {
            this.customSideConfig = true;
            CompoundTag sides = tag.getCompound(TAG_SIDES);
            for (Direction direction : Direction.values()) {
                String key = direction.getSerializedName();
                if (sides.contains(key, Tag.TAG_STRING)) {
                    try {
                        this.sideModes.put(direction, EnergyOrbSideMode.valueOf(sides.getString(key)));
                    } catch (IllegalArgumentException ignored) {
                        this.sideModes.put(direction, EnergyOrbSideMode.DISABLED);
                    }
                }
            }
            this.finalizeSideConfigAfterLoad();
        }
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag, which is what the block update in syncToClient
        // causes to be sent.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * The single energy store behind every face. Capacity is read from config on each call instead
     * of being kept here, and every real change marks the entity dirty and syncs the menu and
     * client.
     */
    private final class OrbEnergyStorage implements IEnergyStorage {
        private int energyStored;

        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            int capacity = SlavesConfig.getEnergyOrbCapacity();
            // Insertion is limited by the free space left under the configured capacity.
            int inserted = Math.min(maxReceive, capacity - this.energyStored);
            if (!simulate && inserted > 0) {
                this.energyStored += inserted;
                // Only non-simulated inserts count toward the input rate, so the simulated offers
                // made by other blocks are not tracked.
                EnergyOrbBlockEntity.this.trackEnergyReceived(inserted);
                EnergyOrbBlockEntity.this.setChanged();
                EnergyOrbBlockEntity.this.syncContainerData();
                EnergyOrbBlockEntity.this.syncToClient();
            }
            return inserted;
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            // Extraction is limited by the energy currently stored, so the stored amount never
            // drops below zero.
            int extracted = Math.min(maxExtract, this.energyStored);
            if (!simulate && extracted > 0) {
                this.energyStored -= extracted;
                EnergyOrbBlockEntity.this.setChanged();
                EnergyOrbBlockEntity.this.syncContainerData();
                EnergyOrbBlockEntity.this.syncToClient();
            }
            return extracted;
        }

        @Override
        public int getEnergyStored() {
            return this.energyStored;
        }

        @Override
        public int getMaxEnergyStored() {
            return SlavesConfig.getEnergyOrbCapacity();
        }

        @Override
        public boolean canExtract() {
            return true;
        }

        @Override
        public boolean canReceive() {
            return true;
        }
    }

    /**
     * The record components canReceive and canExtract generate accessors that also implement the
     * matching IEnergyStorage methods, so the flags both gate the calls and report what this face
     * permits.
     */
    private record SidedEnergyStorage(OrbEnergyStorage storage, boolean canReceive, boolean canExtract)
        implements IEnergyStorage {
        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            return this.canReceive ? this.storage.receiveEnergy(maxReceive, simulate) : 0;
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            return this.canExtract ? this.storage.extractEnergy(maxExtract, simulate) : 0;
        }

        @Override
        public int getEnergyStored() {
            return this.storage.getEnergyStored();
        }

        @Override
        public int getMaxEnergyStored() {
            return this.storage.getMaxEnergyStored();
        }
    }
}
