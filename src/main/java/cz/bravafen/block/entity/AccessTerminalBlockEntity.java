/*
 * Runs a terminal block that ties a player's network together: one card slot holds an access card,
 * and a programmed card's owner identity selects the network inventory, while sets of block
 * positions record linked storage modules, doors, landmines and craft devices. Energy arrives only
 * through a receive-only handler and is drained each server tick by a cost built from a base
 * value, the linked storages and the linked craft devices. The terminal is active only with a
 * programmed card and enough energy. Card and energy changes recompute that, update the block's
 * HAS_CARD state, refresh linked devices, toggle chunk force-loading and resend block entity data
 * to clients. Swapping the card for one of another identity suspends storage links and restores
 * them when a card of that identity returns.
 */
package cz.bravafen.block.entity;

import cz.bravafen.block.AccessTerminalBlock;
import cz.bravafen.block.entity.door.AutomaticDoorBlockEntity;
import cz.bravafen.config.SlavesConfig;
import cz.bravafen.menu.AccessTerminalMenu;
import cz.bravafen.menu.StorageMenu;
import cz.bravafen.registry.ModBlockEntities;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.storage.AccessCardHelper;
import cz.bravafen.storage.IStorageProvider;
import cz.bravafen.storage.NetworkOwnership;
import cz.bravafen.storage.PlayerNetworkStorage;
import cz.bravafen.storage.StorageEntry;
import cz.bravafen.storage.StorageInventory;
import cz.bravafen.util.SlaveMessages;
import cz.bravafen.world.AccessTerminalPlacementData;
import cz.bravafen.world.NetworkChunkLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;

/**
 * Acts as block entity, menu provider, one-slot container and storage provider at once; the
 * container view is the card slot, and the storage view delegates to the network inventory of the
 * card's identity.
 */
public class AccessTerminalBlockEntity extends BlockEntity implements MenuProvider, Container, IStorageProvider {
    /**
     * Only slot 0 exists, and many methods read slot 0 directly as the card.
     */
    private static final int CARD_SLOT_COUNT = 1;

    private final NonNullList<ItemStack> cardItems = NonNullList.withSize(CARD_SLOT_COUNT, ItemStack.EMPTY);
    /**
     * Positions are stored immutable and checked against the live block entity whenever they are
     * counted, so an entry whose module no longer points back here adds no cost.
     */
    private final Set<BlockPos> linkedStorages = new HashSet<>();
    private final Set<BlockPos> linkedDoors = new HashSet<>();
    private final Set<BlockPos> linkedLandmines = new HashSet<>();
    private final Set<BlockPos> linkedCraftDevices = new HashSet<>();
    /**
     * Storages unlinked by a card swap, kept so they can be relinked when the same identity comes
     * back.
     */
    private final List<BlockPos> suspendedStorages = new ArrayList<>();
    private final TerminalEnergyStorage energyStorage = new TerminalEnergyStorage();
    /**
     * Identity whose card change caused the suspension; null when nothing is suspended and after a
     * restore or a permanent disconnect.
     */
    @Nullable
    private UUID suspendedIdentity;
    /**
     * The placer of the block, checked by openMenu; it is separate from the network identity,
     * which comes from the card.
     */
    private UUID ownerUuid = UUID.fromString("00000000-0000-0000-0000-000000000000");

    public AccessTerminalBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ACCESS_TERMINAL.get(), pos, state);
    }

    /**
     * Drains the full per-tick cost only while the terminal is active, and being active already
     * means the stored energy covers that cost. Example: a cost of 45 with 100 stored leaves 55;
     * with 40 stored the terminal is inactive and nothing is drained. The powered state is
     * refreshed on both paths, so the block follows card or energy changes even without a drain.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, AccessTerminalBlockEntity terminal) {
        int consumption = terminal.getTotalEnergyConsumption();
        if (consumption <= 0 || !terminal.isActive()) {
            terminal.updatePoweredState();
            return;
        }

        terminal.energyStorage.consumeEnergy(consumption);
        terminal.setChanged();
        terminal.updatePoweredState();
    }

    public void setOwner(UUID ownerUuid) {
        this.ownerUuid = ownerUuid;
        this.setChanged();
    }

    public boolean isOwner(Player player) {
        return this.ownerUuid.equals(player.getUUID());
    }

    public UUID getPlacerUuid() {
        return this.ownerUuid;
    }

    /**
     * Owner recorded on the card in slot 0; it can be null, for example with an empty slot, and is
     * passed on unchanged to the network storage lookup.
     */
    @Nullable
    public UUID getNetworkIdentity() {
        ItemStack card = cardItems.get(0);
        return AccessCardHelper.getOwner(card);
    }

    public boolean hasProgrammedCard() {
        return AccessCardHelper.isProgrammed(cardItems.get(0));
    }

    /**
     * With no programmed card the total cost is 0, so this holds even with an empty buffer;
     * isActive then fails on the card check instead.
     */
    public boolean hasSufficientEnergy() {
        return this.energyStorage.getEnergyStored() >= this.getTotalEnergyConsumption();
    }

    /**
     * Takes either the whole amount or nothing: a request larger than the stored energy returns
     * false without draining. Amounts of zero or less succeed without touching the buffer.
     */
    public boolean tryConsumeEnergy(int amount) {
        if (amount <= 0) {
            return true;
        }
        if (this.energyStorage.getEnergyStored() < amount) {
            return false;
        }
        this.energyStorage.consumeEnergy(amount);
        return true;
    }

    public boolean isActive() {
        return this.hasProgrammedCard() && this.hasSufficientEnergy();
    }

    /**
     * Returns a fresh receive-only wrapper around the shared buffer for sides the block state
     * allows. It returns null for a null side, for a disallowed side, or when the terminal has no
     * level. Neighbours can push energy in but never pull it out.
     */
    @Nullable
    public IEnergyStorage getEnergyHandler(@Nullable Direction side) {
        if (this.level == null || side == null) {
            return null;
        }

        BlockState state = this.getBlockState();
        if (!AccessTerminalBlock.isEnergySideAllowed(state, side)) {
            return null;
        }
        return new ReceiveOnlyEnergyStorage(this.energyStorage);
    }

    public int getStoredEnergy() {
        return this.energyStorage.getEnergyStored();
    }

    public int getEnergyCapacity() {
        return this.energyStorage.getMaxEnergyStored();
    }

    /**
     * The cost shown to players: the real total only while active, so an unpowered or cardless
     * terminal reports 0.
     */
    public int getCurrentEnergyConsumption() {
        return this.isActive() ? this.getTotalEnergyConsumption() : 0;
    }

    /**
     * Adds the base cost, a per-module cost times the storages whose link still points here, and
     * the running cost of each valid linked craft device. Example: with a base of 10, 5 per
     * module, 3 valid modules and one fabricator drawing 20, the total is 10 + 15 + 20 = 45.
     * Without a programmed card the cost is 0, whatever is linked.
     */
    public int getTotalEnergyConsumption() {
        if (!this.hasProgrammedCard()) {
            return 0;
        }

        return SlavesConfig.getAccessTerminalEnergyConsumption()
                + (this.countLinkedStorages() * SlavesConfig.getAccessTerminalStorageModuleEnergyConsumption())
                + this.getLinkedCraftDevicesEnergyConsumption();
    }

    /**
     * An entry counts only if a storage module block entity exists there, reports itself linked
     * and names this terminal's position; stale entries left in the set are skipped.
     */
    public int countLinkedStorages() {
        int count = 0;
        for (BlockPos storagePos : this.linkedStorages) {
            StorageModuleBlockEntity storage = this.getStorageAt(storagePos);
            if (storage != null && storage.isLinked() && this.worldPosition.equals(storage.getLinkedAccessTerminalPos())) {
                count++;
            }
        }
        return count;
    }

    /** Počet linknutých craft zařízení podle live BE instancí v levelu. */
    public int countLinkedCraftDevices() {
        int count = 0;
        for (BlockPos devicePos : this.linkedCraftDevices) {
            if (this.level == null) {
                continue;
            }
            BlockEntity blockEntity = this.level.getBlockEntity(devicePos);
            if (blockEntity instanceof LinkedNetworkDeviceBlockEntity device
                    && device.isLinked()
                    && this.worldPosition.equals(device.getLinkedAccessTerminalPos())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Skips any entry whose device is missing, unlinked or tied to another terminal. Fabricators
     * and processing interfaces report their own per-tick cost. A research terminal costs the
     * scanning or idle config value, depending on whether it is scanning. Any other linked device
     * type adds 0.
     */
    private int getLinkedCraftDevicesEnergyConsumption() {
        int total = 0;
        for (BlockPos devicePos : this.linkedCraftDevices) {
            if (this.level == null) {
                continue;
            }
            BlockEntity blockEntity = this.level.getBlockEntity(devicePos);
            if (!(blockEntity instanceof LinkedNetworkDeviceBlockEntity device)
                    || !device.isLinked()
                    || !this.worldPosition.equals(device.getLinkedAccessTerminalPos())) {
                continue;
            }
            if (blockEntity instanceof FabricatorBlockEntity fabricator) {
                total += fabricator.getEnergyConsumptionPerTick();
            } else if (blockEntity instanceof ProcessingInterfaceBlockEntity processing) {
                total += processing.getEnergyConsumptionPerTick();
            } else if (blockEntity instanceof ResearchTerminalBlockEntity research) {
                total += research.isScanning()
                        ? SlavesConfig.getResearchTerminalScanningEnergyConsumption()
                        : SlavesConfig.getResearchTerminalIdleEnergyConsumption();
            }
        }
        return total;
    }

    /**
     * Unlinks each kind of linked device on both sides before dropping the card, so no found
     * device keeps pointing at a terminal that is gone. Suspended storages are discarded too, so
     * they can never be restored.
     */
    public void dropCardOnBreak(Level level, BlockPos pos) {
        this.disconnectAllStoragesPermanently();
        this.disconnectAllLinkedDoorsPermanently();
        this.disconnectAllLinkedLandminesPermanently();
        this.disconnectAllLinkedCraftDevicesPermanently();
        Containers.dropContents(level, pos, this.cardItems);
        this.setChanged();
    }

    /**
     * Removing the position from the suspended list keeps a storage from being both linked and
     * waiting for a restore. Power and client energy data are refreshed because one more module
     * raises the per-tick cost.
     */
    public void registerLinkedStorage(BlockPos storagePos) {
        this.linkedStorages.add(storagePos.immutable());
        this.suspendedStorages.removeIf(pos -> pos.equals(storagePos));
        this.setChanged();
        this.updatePoweredState();
        this.syncEnergyToClient();
    }

    /**
     * Only an actual removal marks the entity dirty and recalculates power; unknown positions are
     * ignored.
     */
    public void unregisterLinkedStorage(BlockPos storagePos) {
        if (this.linkedStorages.remove(storagePos)) {
            this.setChanged();
            this.updatePoweredState();
            this.syncEnergyToClient();
        }
    }

    /**
     * Doors and landmines add nothing to the energy cost, so registering them only marks the
     * entity dirty.
     */
    public void registerLinkedDoor(BlockPos doorPos) {
        this.linkedDoors.add(doorPos.immutable());
        this.setChanged();
    }

    public void unregisterLinkedDoor(BlockPos doorPos) {
        if (this.linkedDoors.remove(doorPos)) {
            this.setChanged();
        }
    }

    public void registerLinkedLandmine(BlockPos landminePos) {
        this.linkedLandmines.add(landminePos.immutable());
        this.setChanged();
    }

    public void unregisterLinkedLandmine(BlockPos landminePos) {
        if (this.linkedLandmines.remove(landminePos)) {
            this.setChanged();
        }
    }

    public void registerLinkedCraftDevice(BlockPos devicePos) {
        this.linkedCraftDevices.add(devicePos.immutable());
        this.setChanged();
        this.updatePoweredState();
        this.syncEnergyToClient();
    }

    /**
     * Read-only live view: callers see later additions and removals but cannot change the set.
     */
    public java.util.Set<BlockPos> getLinkedCraftDevices() {
        return java.util.Collections.unmodifiableSet(this.linkedCraftDevices);
    }

    public void unregisterLinkedCraftDevice(BlockPos devicePos) {
        if (this.linkedCraftDevices.remove(devicePos)) {
            this.setChanged();
            this.updatePoweredState();
            this.syncEnergyToClient();
        }
    }

    /**
     * Iterates over a copy of the set; positions without a matching block entity get no call and
     * are dropped when the set is cleared.
     */
    public void disconnectAllLinkedCraftDevicesPermanently() {
        for (BlockPos devicePos : new ArrayList<>(this.linkedCraftDevices)) {
            BlockEntity blockEntity = this.level == null ? null : this.level.getBlockEntity(devicePos);
            if (blockEntity instanceof LinkedNetworkDeviceBlockEntity device) {
                device.clearLinkFromAccessTerminal();
            }
        }
        this.linkedCraftDevices.clear();
        this.setChanged();
    }

    /**
     * Same pattern for doors: each door found is told to clear its link, then the whole set is
     * emptied whether or not a door was found.
     */
    public void disconnectAllLinkedDoorsPermanently() {
        for (BlockPos doorPos : new ArrayList<>(this.linkedDoors)) {
            AutomaticDoorBlockEntity door = this.getDoorAt(doorPos);
            if (door != null) {
                door.clearLinkFromAccessTerminal();
            }
        }
        this.linkedDoors.clear();
        this.setChanged();
    }

    public void disconnectAllLinkedLandminesPermanently() {
        for (BlockPos landminePos : new ArrayList<>(this.linkedLandmines)) {
            LandmineBlockEntity landmine = this.getLandmineAt(landminePos);
            if (landmine != null) {
                landmine.clearLinkFromAccessTerminal();
            }
        }
        this.linkedLandmines.clear();
        this.setChanged();
    }

    /**
     * Unlike suspendLinkedStorages, this also forgets the suspended list and identity, so no later
     * card can bring these links back.
     */
    public void disconnectAllStoragesPermanently() {
        for (BlockPos storagePos : new ArrayList<>(this.linkedStorages)) {
            StorageModuleBlockEntity storage = this.getStorageAt(storagePos);
            if (storage != null) {
                storage.clearLinkFromAccessTerminal();
            }
        }
        this.linkedStorages.clear();
        this.suspendedStorages.clear();
        this.suspendedIdentity = null;
        this.setChanged();
    }

    /**
     * Each storage module still present is unlinked on its side and remembered; positions without
     * a module are dropped instead of remembered. Any earlier suspended list is replaced, so only
     * the most recent identity can be restored. Power and chunk state are not updated here;
     * handleCardSlotChange queues that afterwards.
     */
    private void suspendLinkedStorages(UUID identity) {
        this.suspendedIdentity = identity;
        this.suspendedStorages.clear();
        for (BlockPos storagePos : new ArrayList<>(this.linkedStorages)) {
            StorageModuleBlockEntity storage = this.getStorageAt(storagePos);
            if (storage != null) {
                storage.clearLinkFromAccessTerminal();
                this.suspendedStorages.add(storagePos.immutable());
            }
        }
        this.linkedStorages.clear();
        this.setChanged();
    }

    /**
     * Runs only for the identity that caused the suspension. The suspended state is cleared before
     * relinking, so each candidate gets one attempt: modules that have vanished or were linked
     * elsewhere in the meantime are skipped and forgotten. The relinking itself is done by
     * storage.linkTo.
     */
    private void tryRestoreSuspendedLinks(UUID identity) {
        if (this.suspendedIdentity == null || !this.suspendedIdentity.equals(identity)) {
            return;
        }

        List<BlockPos> candidates = new ArrayList<>(this.suspendedStorages);
        this.suspendedStorages.clear();
        this.suspendedIdentity = null;

        for (BlockPos storagePos : candidates) {
            StorageModuleBlockEntity storage = this.getStorageAt(storagePos);
            if (storage == null || storage.isLinked()) {
                continue;
            }
            storage.linkTo(this);
        }
        this.setChanged();
    }

    /**
     * Returns null outside a level or when the position holds no block entity or one of another
     * type; getDoorAt and getLandmineAt follow the same rule.
     */
    @Nullable
    private StorageModuleBlockEntity getStorageAt(BlockPos storagePos) {
        if (this.level == null) {
            return null;
        }
        BlockEntity blockEntity = this.level.getBlockEntity(storagePos);
        return blockEntity instanceof StorageModuleBlockEntity storage ? storage : null;
    }

    @Nullable
    private AutomaticDoorBlockEntity getDoorAt(BlockPos doorPos) {
        if (this.level == null) {
            return null;
        }
        BlockEntity blockEntity = this.level.getBlockEntity(doorPos);
        return blockEntity instanceof AutomaticDoorBlockEntity door ? door : null;
    }

    @Nullable
    private LandmineBlockEntity getLandmineAt(BlockPos landminePos) {
        if (this.level == null) {
            return null;
        }
        BlockEntity blockEntity = this.level.getBlockEntity(landminePos);
        return blockEntity instanceof LandmineBlockEntity landmine ? landmine : null;
    }

    /**
     * The previous identity is read from the card alone, but the next one counts only if the card
     * is programmed. Example: swapping identity A's card for B's suspends A's storages and then
     * tries to restore B's, which works only if B's were the ones suspended. Replacing a card with
     * another of the same identity leaves current links alone. Power and chunk loading are updated
     * in a task queued on the server, which is skipped if the block entity has been removed by
     * then.
     */
    private void handleCardSlotChange(ItemStack previous, ItemStack next) {
        UUID previousIdentity = AccessCardHelper.getOwner(previous);
        UUID nextIdentity = AccessCardHelper.isProgrammed(next) ? AccessCardHelper.getOwner(next) : null;

        if (previousIdentity != null && (nextIdentity == null || !previousIdentity.equals(nextIdentity))) {
            this.suspendLinkedStorages(previousIdentity);
        }

        if (nextIdentity != null) {
            this.tryRestoreSuspendedLinks(nextIdentity);
        }

        if (this.level instanceof ServerLevel serverLevel && !this.level.isClientSide()) {
            serverLevel.getServer().execute(() -> {
                if (this.isRemoved()) {
                    return;
                }
                this.updatePoweredState();
                this.updateChunkLoading();
            });
        }
    }

    /**
     * Does nothing on the client or without a level. The block is rewritten only when HAS_CARD
     * differs from the computed value, with a client-only update flag, and linked storages and
     * craft devices are then asked to refresh their operational state.
     */
    public void updatePoweredState() {
        if (this.level == null || this.level.isClientSide()) {
            return;
        }

        boolean active = this.isActive();
        BlockState state = this.getBlockState();
        // The HAS_CARD property mirrors isActive (programmed card and enough energy), not card
        // presence alone.
        if (state.is(ModBlocks.ACCESS_TERMINAL.get()) && state.getValue(AccessTerminalBlock.HAS_CARD) != active) {
            this.level.setBlock(this.worldPosition, state.setValue(AccessTerminalBlock.HAS_CARD, active), Block.UPDATE_CLIENTS);
        }

        this.updateLinkedStorageAppearance();
    }

    private void updateLinkedStorageAppearance() {
        for (BlockPos storagePos : this.linkedStorages) {
            StorageModuleBlockEntity storage = this.getStorageAt(storagePos);
            if (storage != null) {
                storage.refreshOperationalState();
            }
        }

        for (BlockPos devicePos : this.linkedCraftDevices) {
            if (this.level == null) {
                continue;
            }
            BlockEntity blockEntity = this.level.getBlockEntity(devicePos);
            if (blockEntity instanceof LinkedNetworkDeviceBlockEntity device) {
                device.refreshOperationalState();
            }
        }
    }

    /**
     * Called at the end of onLoad, so the saved HAS_CARD value is brought in line with the loaded
     * card and energy.
     */
    public void syncPoweredStateFromSavedState() {
        this.updatePoweredState();
    }

    /**
     * Only the placer or a player allowed to bypass protection may open the menu; others get a red
     * message. The block position is written to the open-menu buffer for the client side of the
     * menu.
     */
    public void openMenu(ServerPlayer player) {
        if (!NetworkOwnership.canBypassProtection(player) && !this.isOwner(player)) {
            player.sendSystemMessage(
                    SlaveMessages.text("block.slaves.access_terminal.not_owner").withStyle(ChatFormatting.RED)
            );
            return;
        }
        player.openMenu(this, buffer -> buffer.writeBlockPos(this.worldPosition));
    }

    /**
     * On the server, the terminal registers itself and updates cables, sets chunk loading, prunes
     * stale door, landmine and storage links, and only then recomputes power, so linked devices
     * are refreshed with the surviving storage links. A programmed card also has its display
     * refreshed for its identity.
     */
    @Override
    public void onLoad() {
        super.onLoad();
        if (this.level instanceof ServerLevel serverLevel && !this.level.isClientSide()) {
            AccessTerminalPlacementData.get(serverLevel).registerTerminal(this);
            AccessTerminalBlock.updateCableConnections(this.level, this.worldPosition, this.getBlockState());
            this.updateChunkLoading();
            this.reconcileLinkedStorages();
            this.reconcileLinkedDoors();
            this.reconcileLinkedLandmines();
            this.syncPoweredStateFromSavedState();
            if (this.hasProgrammedCard()) {
                UUID identity = this.getNetworkIdentity();
                if (identity != null) {
                    // Po načtení updatnout jmenovku karty
                    cz.bravafen.storage.AccessCardHelper.syncCardDisplay(this.cardItems.get(0), serverLevel, identity);
                }
            }
        }
    }

    /**
     * Removes the terminal from the per-level placement registry before the normal removal runs.
     */
    @Override
    public void setRemoved() {
        if (this.level instanceof ServerLevel serverLevel && !this.level.isClientSide()) {
            AccessTerminalPlacementData.get(serverLevel).unregisterTerminal(this.worldPosition);
        }
        super.setRemoved();
    }

    /**
     * Keeps a door only while a door block entity exists there, is linked and names this terminal;
     * the same check applies to landmines and storages below.
     */
    private void reconcileLinkedDoors() {
        this.linkedDoors.removeIf(pos -> {
            AutomaticDoorBlockEntity door = this.getDoorAt(pos);
            return door == null
                    || !door.isLinked()
                    || !this.worldPosition.equals(door.getLinkedAccessTerminalPos());
        });
    }

    private void reconcileLinkedLandmines() {
        this.linkedLandmines.removeIf(pos -> {
            LandmineBlockEntity landmine = this.getLandmineAt(pos);
            return landmine == null
                    || !landmine.isLinked()
                    || !this.worldPosition.equals(landmine.getLinkedAccessTerminalPos());
        });
    }

    /**
     * Suspended positions are kept as long as any storage module block entity is there, linked or
     * not, since a restore later skips modules that have become linked.
     */
    private void reconcileLinkedStorages() {
        this.linkedStorages.removeIf(pos -> {
            StorageModuleBlockEntity storage = this.getStorageAt(pos);
            return storage == null
                    || !storage.isLinked()
                    || !this.worldPosition.equals(storage.getLinkedAccessTerminalPos());
        });
        this.suspendedStorages.removeIf(pos -> this.getStorageAt(pos) == null);
    }

    /**
     * Force-loading follows activity, so a terminal without a programmed card or enough energy
     * lets its chunk go.
     */
    public boolean shouldForceLoadChunk() {
        return this.isActive();
    }

    /**
     * Called after each real energy change and after each card change, so the forced state keeps
     * tracking isActive.
     */
    private void updateChunkLoading() {
        if (this.shouldForceLoadChunk()) {
            this.enableChunkLoading();
        } else {
            this.disableChunkLoading();
        }
    }

    public void enableChunkLoading() {
        if (this.level instanceof ServerLevel serverLevel) {
            NetworkChunkLoader.force(serverLevel, this.worldPosition);
        }
    }

    public void disableChunkLoading() {
        if (this.level instanceof ServerLevel serverLevel) {
            NetworkChunkLoader.unforce(serverLevel, this.worldPosition);
        }
    }

    /**
     * Looked up on each call from the identity the card in slot 0 carries at that moment, so
     * swapping the card switches inventories at once. On the client the lookup gets a null level.
     */
    @Override
    public StorageInventory getInventory() {
        UUID identity = this.getNetworkIdentity();
        if (this.level instanceof ServerLevel serverLevel) {
            return PlayerNetworkStorage.getOrEmpty(serverLevel, identity);
        }
        return PlayerNetworkStorage.getOrEmpty(null, identity);
    }

    @Override
    public BlockPos getAccessTerminalPos() {
        return this.worldPosition;
    }

    @Override
    public net.minecraft.world.level.Level level() {
        return this.level;
    }

    /**
     * Marks the network storage dirty on the server, then broadcasts a storage sync for this
     * terminal's position.
     */
    @Override
    public void markStorageUpdated() {
        if (this.level instanceof ServerLevel serverLevel) {
            PlayerNetworkStorage.markDirty(serverLevel);
        }
        if (this.level != null && !this.level.isClientSide) {
            StorageMenu.broadcastStorageSync(this.level, this.worldPosition);
        }
    }

    public List<StorageEntry> getSortedEntries() {
        return this.getInventory().getSortedEntries();
    }

    public long getStoredCount(ItemStack template) {
        return this.getInventory().getStoredCount(template);
    }

    /**
     * Returns what could not be stored. The update is sent even when nothing was accepted, whereas
     * withdraw sends one only when items actually left.
     */
    public ItemStack deposit(ItemStack stack) {
        ItemStack remaining = this.getInventory().deposit(stack);
        this.markStorageUpdated();
        return remaining;
    }

    public ItemStack withdraw(ItemStack template, int amount) {
        ItemStack withdrawn = this.getInventory().withdraw(template, amount);
        if (!withdrawn.isEmpty()) {
            this.markStorageUpdated();
        }
        return withdrawn;
    }

    @Override
    public Component getDisplayName() {
        return SlaveMessages.text("block.slaves.access_terminal");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new AccessTerminalMenu(containerId, playerInventory, this, this.worldPosition);
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Sends the full saved data, including card, links and energy, to clients; this is how
     * syncEnergyToClient gets the energy value across.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return this.saveWithoutMetadata(registries);
    }

    private void syncEnergyToClient() {
        if (this.level == null || this.level.isClientSide()) {
            return;
        }
        BlockState state = this.getBlockState();
        // Old and new state are the same, so no block changes; the update only forces the block entity
        // data (energy included) to be resent.
        this.level.sendBlockUpdated(this.worldPosition, state, state, Block.UPDATE_ALL);
    }

    /**
     * Stops after the first player found with this terminal's menu open and syncs the card into
     * that menu. Only when no such player exists is the entity marked dirty and a client block
     * update sent.
     */
    public void notifyCardDisplayChanged() {
        if (this.level == null || this.level.isClientSide()) {
            return;
        }
        if (this.level instanceof ServerLevel serverLevel) {
            for (ServerPlayer player : serverLevel.getServer().getPlayerList().getPlayers()) {
                if (player.containerMenu instanceof AccessTerminalMenu menu && menu.getController() == this) {
                    menu.syncCardFromTerminal();
                    player.containerMenu.broadcastChanges();
                    return;
                }
            }
            this.setChanged();
            BlockState state = this.getBlockState();
            serverLevel.sendBlockUpdated(this.worldPosition, state, state, Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Each link set is cleared before reading, so a reload never merges with stale positions, and
     * a missing tag leaves a set empty. A missing Owner keeps the current owner, and a missing
     * Energy reads as 0. Item migration runs last because it needs the card loaded above.
     */
    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        ContainerHelper.loadAllItems(tag, this.cardItems, registries);
        if (tag.hasUUID("Owner")) {
            this.ownerUuid = tag.getUUID("Owner");
        }
        this.linkedStorages.clear();
        if (tag.contains("LinkedStorages", net.minecraft.nbt.Tag.TAG_LONG_ARRAY)) {
            for (long encoded : tag.getLongArray("LinkedStorages")) {
                this.linkedStorages.add(BlockPos.of(encoded));
            }
        }
        this.linkedDoors.clear();
        if (tag.contains("LinkedDoors", net.minecraft.nbt.Tag.TAG_LONG_ARRAY)) {
            for (long encoded : tag.getLongArray("LinkedDoors")) {
                this.linkedDoors.add(BlockPos.of(encoded));
            }
        }
        this.linkedLandmines.clear();
        if (tag.contains("LinkedLandmines", net.minecraft.nbt.Tag.TAG_LONG_ARRAY)) {
            for (long encoded : tag.getLongArray("LinkedLandmines")) {
                this.linkedLandmines.add(BlockPos.of(encoded));
            }
        }
        this.linkedCraftDevices.clear();
        if (tag.contains("LinkedCraftDevices", net.minecraft.nbt.Tag.TAG_LONG_ARRAY)) {
            for (long encoded : tag.getLongArray("LinkedCraftDevices")) {
                this.linkedCraftDevices.add(BlockPos.of(encoded));
            }
        }
        this.suspendedStorages.clear();
        if (tag.contains("SuspendedStorages", net.minecraft.nbt.Tag.TAG_LONG_ARRAY)) {
            for (long encoded : tag.getLongArray("SuspendedStorages")) {
                this.suspendedStorages.add(BlockPos.of(encoded));
            }
        }
        this.suspendedIdentity = tag.hasUUID("SuspendedIdentity") ? tag.getUUID("SuspendedIdentity") : null;
        this.energyStorage.energyStored = tag.getInt("Energy");
        this.migrateLegacyInventory(tag, registries);
    }

    /**
     * Moves items saved under an "Items" list in this block's tag into the network storage of the
     * card's identity. It does nothing unless the tag has that list, the level is a server level
     * and the card has an identity. Counts are deposited in stacks no larger than the item's max
     * stack size: 150 of an item that stacks to 64 goes in as 64, 64 and 22.
     */
    private void migrateLegacyInventory(CompoundTag tag, HolderLookup.Provider registries) {
        if (!tag.contains("Items", net.minecraft.nbt.Tag.TAG_LIST) || !(this.level instanceof ServerLevel serverLevel)) {
            return;
        }

        UUID identity = this.getNetworkIdentity();
        if (identity == null) {
            return;
        }

        StorageInventory legacy = new StorageInventory();
        legacy.load(tag, registries);
        if (legacy.isEmpty()) {
            return;
        }

        StorageInventory current = PlayerNetworkStorage.get(serverLevel, identity);
        for (var entry : legacy.getSortedEntries()) {
            long remaining = entry.count();
            while (remaining > 0L) {
                int batch = (int) Math.min(remaining, entry.stack().getMaxStackSize());
                current.deposit(entry.stack().copyWithCount(batch));
                remaining -= batch;
            }
        }
        PlayerNetworkStorage.markDirty(serverLevel);
    }

    /**
     * Link positions are written as packed long arrays via BlockPos.asLong, matching BlockPos.of
     * in loadAdditional; SuspendedIdentity is left out when null, and it then loads back as null.
     */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, this.cardItems, registries);
        tag.putUUID("Owner", this.ownerUuid);
        tag.put("LinkedStorages", new LongArrayTag(this.linkedStorages.stream()
                .mapToLong(BlockPos::asLong)
                .toArray()));
        tag.put("LinkedDoors", new LongArrayTag(this.linkedDoors.stream()
                .mapToLong(BlockPos::asLong)
                .toArray()));
        tag.put("LinkedLandmines", new LongArrayTag(this.linkedLandmines.stream()
                .mapToLong(BlockPos::asLong)
                .toArray()));
        tag.put("LinkedCraftDevices", new LongArrayTag(this.linkedCraftDevices.stream()
                .mapToLong(BlockPos::asLong)
                .toArray()));
        tag.put("SuspendedStorages", new LongArrayTag(this.suspendedStorages.stream()
                .mapToLong(BlockPos::asLong)
                .toArray()));
        if (this.suspendedIdentity != null) {
            tag.putUUID("SuspendedIdentity", this.suspendedIdentity);
        }
        tag.putInt("Energy", this.energyStorage.energyStored);
    }

    @Override
    public int getContainerSize() {
        return CARD_SLOT_COUNT;
    }

    @Override
    public boolean isEmpty() {
        return this.cardItems.get(0).isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        return this.cardItems.get(slot);
    }

    /**
     * For slot 0 the card is copied before removal so the change handler can compare old and new
     * identities; the new value is whatever stays in the slot, which is empty once the whole stack
     * is taken.
     */
    @Override
    public ItemStack removeItem(int slot, int amount) {
        if (slot == 0) {
            ItemStack previous = this.cardItems.get(0).copy();
            ItemStack removed = ContainerHelper.removeItem(this.cardItems, slot, amount);
            if (!removed.isEmpty()) {
                this.handleCardSlotChange(previous, this.cardItems.get(0));
                this.setChanged();
            }
            return removed;
        }
        return ContainerHelper.removeItem(this.cardItems, slot, amount);
    }

    /**
     * Makes the same comparison as removeItem, but the slot is always treated as emptied and the
     * entity is not marked dirty here.
     */
    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        if (slot == 0) {
            ItemStack previous = this.cardItems.get(0).copy();
            ItemStack removed = ContainerHelper.takeItem(this.cardItems, slot);
            if (!removed.isEmpty()) {
                this.handleCardSlotChange(previous, ItemStack.EMPTY);
            }
            return removed;
        }
        return ContainerHelper.takeItem(this.cardItems, slot);
    }

    /**
     * The stack is placed first and then capped at the container's max stack size, so the handler
     * sees the capped stack that is actually in the slot. For a programmed card with an identity,
     * syncing all cards of that identity is queued on the server and skipped if the terminal has
     * been removed by then.
     */
    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot == 0) {
            ItemStack previous = this.cardItems.get(0).copy();
            this.cardItems.set(slot, stack);
            if (stack.getCount() > this.getMaxStackSize()) {
                stack.setCount(this.getMaxStackSize());
            }
            this.handleCardSlotChange(previous, stack);
            this.setChanged();
            // Při přiřazení programované karty synchronizovat info napříč všemi kartami
            if (this.level instanceof ServerLevel serverLevel) {
                if (cz.bravafen.storage.AccessCardHelper.isProgrammed(stack)) {
                    java.util.UUID identity = cz.bravafen.storage.AccessCardHelper.getOwner(stack);
                    if (identity != null) {
                        serverLevel.getServer().execute(() -> {
                            if (this.isRemoved()) {
                                return;
                            }
                            cz.bravafen.storage.AccessCardHelper.syncAllCardsForIdentity(serverLevel.getServer(), identity);
                        });
                    }
                }
            }
        } else {
            this.cardItems.set(slot, stack);
            if (stack.getCount() > this.getMaxStackSize()) {
                stack.setCount(this.getMaxStackSize());
            }
            this.setChanged();
        }
    }

    /**
     * The same rule as the menu's card slot: only access cards that are already programmed.
     */
    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return AccessCardHelper.isAccessCard(stack) && AccessCardHelper.isProgrammed(stack);
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    /**
     * Empties the slot directly, without the card-change handling, so storage links are neither
     * suspended nor restored and power is not recalculated.
     */
    @Override
    public void clearContent() {
        this.cardItems.clear();
    }

    /**
     * Holds the terminal's energy buffer; energyStored is read and written directly by loading and
     * saving. Capacity comes from config on each call rather than being stored. Each real
     * insertion or drain runs the same chain: dirty mark, powered state, chunk loading and client
     * sync.
     */
    private final class TerminalEnergyStorage implements IEnergyStorage {
        private int energyStored;

        /**
         * Accepts at most the free space: with a capacity of 1000, 950 stored and 100 offered, 50
         * is inserted. A simulated call reports the same amount without changing anything.
         */
        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            int capacity = SlavesConfig.getAccessTerminalEnergyCapacity();
            int inserted = Math.min(maxReceive, capacity - this.energyStored);
            if (!simulate && inserted > 0) {
                this.energyStored += inserted;
                AccessTerminalBlockEntity.this.setChanged();
                AccessTerminalBlockEntity.this.updatePoweredState();
                AccessTerminalBlockEntity.this.updateChunkLoading();
                AccessTerminalBlockEntity.this.syncEnergyToClient();
            }
            return inserted;
        }

        /**
         * Energy never leaves through the capability; it is used up only by consumeEnergy.
         */
        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            return 0;
        }

        /**
         * Drains at most what is stored, never going below zero: asking for 45 with 30 stored
         * leaves 0. Nothing is refreshed when nothing would be consumed.
         */
        private void consumeEnergy(int amount) {
            int consumed = Math.min(amount, this.energyStored);
            if (consumed > 0) {
                this.energyStored -= consumed;
                AccessTerminalBlockEntity.this.setChanged();
                AccessTerminalBlockEntity.this.updatePoweredState();
                AccessTerminalBlockEntity.this.updateChunkLoading();
                AccessTerminalBlockEntity.this.syncEnergyToClient();
            }
        }

        @Override
        public int getEnergyStored() {
            return this.energyStored;
        }

        @Override
        public int getMaxEnergyStored() {
            return SlavesConfig.getAccessTerminalEnergyCapacity();
        }

        @Override
        public boolean canExtract() {
            return false;
        }

        @Override
        public boolean canReceive() {
            return true;
        }
    }

    /**
     * The handler given to neighbours: receiving and reading pass through to the terminal's
     * buffer, extraction is always refused, and consumeEnergy cannot be reached through it.
     */
    private record ReceiveOnlyEnergyStorage(TerminalEnergyStorage storage) implements IEnergyStorage {
        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            return this.storage.receiveEnergy(maxReceive, simulate);
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            return 0;
        }

        @Override
        public int getEnergyStored() {
            return this.storage.getEnergyStored();
        }

        @Override
        public int getMaxEnergyStored() {
            return this.storage.getMaxEnergyStored();
        }

        @Override
        public boolean canExtract() {
            return false;
        }

        @Override
        public boolean canReceive() {
            return true;
        }
    }
}
