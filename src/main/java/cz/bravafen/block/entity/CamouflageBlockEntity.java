/*
 * Backs a camouflage block that can hide at most one conduit, either an item pipe or an energy
 * cable, and can also show another block's look. Covering resets any earlier conduit data, loads
 * the conduit's saved settings from its entity tag, then on the server registers the position with
 * the pipe or cable network registry and refreshes connection states here and at neighbours.
 * Clearing the conduit does these steps in reverse. The energy share and disabled-connection keys
 * are written in one layout by captureRestoreData and saveAdditional, and read back in that layout
 * by coverEnergyCable and loadAdditional. Every state change goes through setChangedAndSync, which
 * pushes the full saved data to clients.
 */
package cz.bravafen.block.entity;

import cz.bravafen.block.EnergyCableBlock;
import cz.bravafen.block.ItemPipeBlock;
import cz.bravafen.block.camouflage.CoveredConduitType;
import cz.bravafen.config.SlavesConfig;
import cz.bravafen.energy.CableEnergyNetwork;
import cz.bravafen.energy.CableNetworkRegistry;
import cz.bravafen.energy.EnergyCableHost;
import cz.bravafen.energy.NetworkEnergyHandler;
import cz.bravafen.menu.ItemPipeEndpointMenu;
import cz.bravafen.pipe.ItemPipeHost;
import cz.bravafen.pipe.ItemPipeNetworkAccess;
import cz.bravafen.pipe.PipeEndpointConfig;
import cz.bravafen.pipe.PipeEndpointMode;
import cz.bravafen.pipe.PipeFilterMode;
import cz.bravafen.pipe.PipeNetworkRegistry;
import cz.bravafen.registry.ModBlockEntities;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.util.SlaveMessages;

import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;

public class CamouflageBlockEntity extends BlockEntity implements ItemPipeHost, EnergyCableHost, MenuProvider {
  /**
   * Snapshot returned by captureRestoreData: the conduit kind, its block state and a tag in the
   * same layout that coverItemPipe and coverEnergyCable read.
   */
  public record RestoreData(CoveredConduitType type, BlockState state, CompoundTag entityData) {}

  /**
   * NONE means no conduit is hidden; the other fields describing the conduit are then at their
   * cleared defaults.
   */
  private CoveredConduitType coveredType = CoveredConduitType.NONE;
  /**
   * Air while no conduit is covered; for a cable its connection properties decide which sides
   * expose an energy handler.
   */
  private BlockState coveredState = Blocks.AIR.defaultBlockState();
  /**
   * Air means no mimic; clearCoveredData leaves this field alone, so the look survives removing
   * the conduit.
   */
  private BlockState mimicState = Blocks.AIR.defaultBlockState();
  /**
   * Per-side pipe settings, created on first access and only saved for item pipes.
   */
  private final EnumMap<Direction, PipeEndpointConfig> endpointConfigs = new EnumMap<>(Direction.class);
  /**
   * Fallback energy buffer used by getEnergyHandler while no cable network is assigned; its energy
   * is not written by saveAdditional.
   */
  private final OrphanEnergyStorage orphanStorage = new OrphanEnergyStorage();
  /**
   * Set by the cable network registry through setNetwork and dropped by clearCoveredData.
   */
  private @Nullable CableEnergyNetwork network;
  /**
   * Share loaded from NBT; when saving, a live share from the network is used instead if one is
   * assigned on the server.
   */
  private long savedShare;
  /**
   * Bit i is set when the direction whose 3D data value is i is disabled; for example, disabling
   * only the direction with value 2 gives 0b100.
   */
  private byte disabledConnections;
  /**
   * True only for the duration of clearCoveredConduit, so code running during the neighbour
   * refresh can tell the conduit is going away.
   */
  private boolean removingCoveredConduit;
  private boolean restoringConduit;

  public CamouflageBlockEntity(BlockPos pos, BlockState state) {
    super(ModBlockEntities.CAMOUFLAGE_BLOCK.get(), pos, state);
  }

  public CoveredConduitType getCoveredType() {
    return coveredType;
  }

  public boolean hasCoveredConduit() {
    return coveredType != CoveredConduitType.NONE;
  }

  public boolean hasItemPipe() {
    return coveredType == CoveredConduitType.ITEM_PIPE;
  }

  public boolean hasEnergyCable() {
    return coveredType == CoveredConduitType.ENERGY_CABLE;
  }

  public BlockState getCoveredState() {
    return coveredState;
  }

  /**
   * The camouflage block itself is treated as no mimic, so it can never be told to look like
   * itself.
   */
  public boolean hasMimic() {
    return !mimicState.isAir() && mimicState.getBlock() != ModBlocks.CAMOUFLAGE_BLOCK.get();
  }

  public BlockState getMimicState() {
    // Without a mimic the plain camouflage block state is shown.
    return hasMimic() ? mimicState : ModBlocks.CAMOUFLAGE_BLOCK.get().defaultBlockState();
  }

  public BlockState getRenderAppearanceState() {
    return getMimicState();
  }

  public boolean isRemovingCoveredConduit() {
    return removingCoveredConduit;
  }

  public boolean isRestoringConduit() {
    return restoringConduit;
  }

  public void setMimicState(BlockState state) {
    // Air, the camouflage block and any state carrying a fluid are silently ignored and leave the
    // current mimic unchanged.
    if (state.isAir() || state.getBlock() == ModBlocks.CAMOUFLAGE_BLOCK.get() || !state.getFluidState().isEmpty()) {
      return;
    }
    mimicState = state;
    setChangedAndSync();
  }

  public void clearMimic() {
    mimicState = Blocks.AIR.defaultBlockState();
    setChangedAndSync();
  }

  public void coverItemPipe(BlockState coveredState, CompoundTag entityData, HolderLookup.Provider registries) {
    // Clearing first keeps endpoint settings, energy share or a network link from an earlier
    // conduit from leaking into the new one.
    clearCoveredData();
    coveredType = CoveredConduitType.ITEM_PIPE;
    this.coveredState = coveredState;
    loadPipeEndpoints(entityData, registries);
    setChangedAndSync();
    if (level instanceof ServerLevel serverLevel) {
      // The registry is told only after the type and state are set, so it sees this position as a
      // pipe before the connection refresh runs.
      PipeNetworkRegistry.get(serverLevel).onPipeAdded(worldPosition);
      refreshCoveredItemPipeConnections();
      ItemPipeBlock.refreshNeighborPipes(serverLevel, worldPosition);
    }
  }

  public void coverEnergyCable(BlockState coveredState, CompoundTag entityData, HolderLookup.Provider registries) {
    clearCoveredData();
    coveredType = CoveredConduitType.ENERGY_CABLE;
    this.coveredState = coveredState;
    // Absent keys read as zero, so a fresh cable starts with no share and every side enabled.
    savedShare = entityData.getLong("EnergyShare");
    disabledConnections = entityData.getByte("DisabledConnections");
    setChangedAndSync();
    if (level instanceof ServerLevel serverLevel) {
      CableNetworkRegistry.get(serverLevel).onCableAdded(worldPosition);
      refreshCoveredEnergyCableConnections();
      EnergyCableBlock.refreshNeighborCables(serverLevel, worldPosition);
    }
  }

  public Optional<RestoreData> captureRestoreData(HolderLookup.Provider registries) {
    // Returns empty when there is nothing to restore, including a conduit type whose covered state
    // is still air.
    if (!hasCoveredConduit() || coveredState.isAir()) {
      return Optional.empty();
    }
    CompoundTag tag = new CompoundTag();
    if (hasItemPipe()) {
      savePipeEndpoints(tag, registries);
    } else if (hasEnergyCable()) {
      long share = savedShare;
      // On the server a live share from the assigned network wins over the share last loaded from
      // NBT.
      if (level instanceof ServerLevel serverLevel && network != null) {
        share = network.getSaveShareForCable(serverLevel, worldPosition);
      }
      // Zero share and an all-clear mask are left out, matching the defaults coverEnergyCable
      // reads for missing keys.
      if (share > 0L) {
        tag.putLong("EnergyShare", share);
      }
      if (disabledConnections != 0) {
        tag.putByte("DisabledConnections", disabledConnections);
      }
    }
    return Optional.of(new RestoreData(coveredType, coveredState, tag));
  }

  public void clearCoveredConduit() {
    if (!hasCoveredConduit()) {
      return;
    }
    // The try/finally resets the flag even if a registry call throws.
    removingCoveredConduit = true;
    try {
      if (level instanceof ServerLevel serverLevel) {
        // The registry is notified while coveredType still names the conduit; clearCoveredData
        // runs only afterwards.
        if (hasItemPipe()) {
          PipeNetworkRegistry.get(serverLevel).onPipeRemoved(worldPosition);
          ItemPipeBlock.refreshNeighborPipes(serverLevel, worldPosition);
        } else if (hasEnergyCable()) {
          CableNetworkRegistry.get(serverLevel).onCableRemoved(worldPosition);
          EnergyCableBlock.refreshNeighborCables(serverLevel, worldPosition);
        }
      }
      clearCoveredData();
      setChangedAndSync();
    } finally {
      removingCoveredConduit = false;
    }
  }

  public void markRestoringConduit() {
    restoringConduit = true;
  }

  /**
   * Resets every conduit field and empties the orphan buffer, but keeps the mimic.
   */
  private void clearCoveredData() {
    coveredType = CoveredConduitType.NONE;
    coveredState = Blocks.AIR.defaultBlockState();
    endpointConfigs.clear();
    savedShare = 0L;
    disabledConnections = 0;
    network = null;
    orphanStorage.clear();
  }

  public void refreshCoveredConnections() {
    if (hasItemPipe()) {
      refreshCoveredItemPipeConnections();
    } else if (hasEnergyCable()) {
      refreshCoveredEnergyCableConnections();
    }
  }

  private void refreshCoveredItemPipeConnections() {
    if (level == null || level.isClientSide() || !hasItemPipe()) {
      return;
    }
    // The refresh can return the same instance; the reference check below means sync and registry
    // notification happen only on a real change.
    BlockState refreshed = ItemPipeBlock.refreshConnectionStatesFor(level, worldPosition, coveredState);
    if (refreshed != coveredState) {
      coveredState = refreshed;
      setChangedAndSync();
      if (level instanceof ServerLevel serverLevel) {
        PipeNetworkRegistry.get(serverLevel).onPipeChanged(worldPosition);
      }
    }
  }

  private void refreshCoveredEnergyCableConnections() {
    if (level == null || level.isClientSide() || !hasEnergyCable()) {
      return;
    }
    // Same pattern as the pipe refresh, but tells the cable registry that the position changed.
    BlockState refreshed = EnergyCableBlock.refreshConnectionStatesFor(level, worldPosition, coveredState);
    if (refreshed != coveredState) {
      coveredState = refreshed;
      setChangedAndSync();
      if (level instanceof ServerLevel serverLevel) {
        CableNetworkRegistry.get(serverLevel).onCableChanged(worldPosition);
      }
    }
  }

  @Override
  public BlockState getCableBlockState() {
    // Without a cable, the camouflage block's own state is reported.
    return hasEnergyCable() ? coveredState : getBlockState();
  }

  @Override
  public boolean isConnectionDisabled(Direction direction) {
    // Always false without a cable, whatever bits remain in the mask.
    return hasEnergyCable() && (disabledConnections & (1 << direction.get3DDataValue())) != 0;
  }

  @Override
  public void setConnectionDisabled(Direction direction, boolean disabled) {
    if (!hasEnergyCable()) {
      return;
    }
    byte bit = (byte) (1 << direction.get3DDataValue());
    // Sets or clears the single bit; if the mask is unchanged the method returns early and no sync
    // is sent.
    byte next = disabled ? (byte) (disabledConnections | bit) : (byte) (disabledConnections & ~bit);
    if (next == disabledConnections) {
      return;
    }
    disabledConnections = next;
    setChangedAndSync();
  }

  @Override
  public PipeEndpointConfig getEndpointConfig(Direction side) {
    // The created default config is kept in the map, so changes made by callers persist; defaults
    // are skipped again when saving.
    return endpointConfigs.computeIfAbsent(side, ignored -> new PipeEndpointConfig());
  }

  @Override
  public void refreshVisualState() {
    refreshCoveredItemPipeConnections();
  }

  @Override
  public void openEndpointMenu(ServerPlayer player, Direction side) {
    if (!hasItemPipe()) {
      return;
    }
    // The access check runs only on a server level; a denied player gets a red message and no
    // menu.
    if (level instanceof ServerLevel serverLevel && !ItemPipeNetworkAccess.canPlayerManage(serverLevel, player, worldPosition)) {
      player.sendSystemMessage(SlaveMessages.text("block.slaves.item_pipe.access_denied")
          .withStyle(ChatFormatting.RED));
      return;
    }
    player.openMenu(new MenuProvider() {
      @Override
      public Component getDisplayName() {
        return CamouflageBlockEntity.this.getDisplayName();
      }

      @Override
      public AbstractContainerMenu createMenu(int containerId,
          Inventory inventory,
          Player ignored) {
        return CamouflageBlockEntity.this.createEndpointMenu(containerId, inventory, side);
      }
    }, buffer -> {
      // The client reads the position and then the side byte to build its copy of the endpoint
      // menu.
      buffer.writeBlockPos(worldPosition);
      buffer.writeByte(side.get3DDataValue());
    });
  }

  @Override
  public Component getDisplayName() {
    return SlaveMessages.text("block.slaves.item_pipe");
  }

  @Override
  public AbstractContainerMenu createMenu(int containerId,
      Inventory inventory,
      Player player) {
    // The generic menu-provider path has no side to go on, so it opens the north endpoint.
    return createEndpointMenu(containerId, inventory, Direction.NORTH);
  }

  @Override
  public ItemPipeEndpointMenu createEndpointMenu(int containerId,
      Inventory inventory,
      Direction side) {
    return new ItemPipeEndpointMenu(containerId, inventory, this, side);
  }

  @Override
  public long getSegmentCapacity() {
    return SlavesConfig.getEnergyCableSegmentCapacity();
  }

  @Override
  public long getSavedShare() {
    return savedShare;
  }

  @Override
  public void setSavedShare(long share) {
    // Negative shares are stored as zero.
    savedShare = Math.max(0L, share);
  }

  @Override
  public @Nullable CableEnergyNetwork getNetwork() {
    return network;
  }

  @Override
  public void setNetwork(@Nullable CableEnergyNetwork network) {
    this.network = network;
  }

  @Override
  public @Nullable IEnergyStorage getEnergyHandler(@Nullable Direction side) {
    if (!hasEnergyCable()) {
      return null;
    }
    // A request for a specific side is refused when the covered cable has no connection on that
    // side; a null side skips this check.
    if (side != null && !coveredState.getValue(EnergyCableBlock.getConnectionProperty(side))) {
      return null;
    }
    if (level instanceof ServerLevel serverLevel) {
      // Assigning here lets the network field be filled on demand before choosing what the handler
      // wraps.
      CableNetworkRegistry.get(serverLevel).assignNetwork(this);
    }
    // The handler wraps the network when one is assigned and the per-entity orphan buffer
    // otherwise.
    return network != null
        ? new NetworkEnergyHandler(network, true, false)
        : new NetworkEnergyHandler(orphanStorage, true, false);
  }

  @Override
  public void onLoad() {
    super.onLoad();
    // Registration happens only on a server level; after that, connection states are refreshed
    // against the neighbours now loaded.
    if (!(level instanceof ServerLevel serverLevel) || serverLevel.isClientSide()) {
      return;
    }
    if (hasItemPipe()) {
      PipeNetworkRegistry.get(serverLevel).onPipeAdded(worldPosition);
      refreshCoveredItemPipeConnections();
    } else if (hasEnergyCable()) {
      CableNetworkRegistry.get(serverLevel).onCableAdded(worldPosition);
      refreshCoveredEnergyCableConnections();
    }
  }

  @Override
  public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
    CompoundTag tag = new CompoundTag();
    // The update tag is the full saved data, so clients receive the covered state, mimic and
    // endpoint settings.
    saveAdditional(tag, registries);
    return tag;
  }

  @Override
  public @Nullable ClientboundBlockEntityDataPacket getUpdatePacket() {
    return ClientboundBlockEntityDataPacket.create(this);
  }

  @Override
  protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    super.loadAdditional(tag, registries);
    // Clearing first makes any field missing from the tag fall back to its default; the mimic is
    // reset separately in the else branch because clearCoveredData does not touch it.
    clearCoveredData();
    coveredType = CoveredConduitType.byName(tag.getString("CoveredType"));
    if (tag.contains("CoveredState", Tag.TAG_COMPOUND)) {
      coveredState = NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), tag.getCompound("CoveredState"));
    }
    if (tag.contains("MimicState", Tag.TAG_COMPOUND)) {
      mimicState = NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), tag.getCompound("MimicState"));
    } else {
      mimicState = Blocks.AIR.defaultBlockState();
    }
    if (hasItemPipe() && tag.contains("Endpoints", Tag.TAG_COMPOUND)) {
      loadPipeEndpoints(tag, registries);
    }
    if (hasEnergyCable()) {
      // Read only for cables; a pipe tag's energy keys, if any, are ignored.
      savedShare = tag.getLong("EnergyShare");
      disabledConnections = tag.getByte("DisabledConnections");
    }
  }

  @Override
  protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    super.saveAdditional(tag, registries);
    tag.putString("CoveredType", coveredType.getSerializedName());
    if (!coveredState.isAir()) {
      tag.put("CoveredState", NbtUtils.writeBlockState(coveredState));
    }
    if (hasMimic()) {
      tag.put("MimicState", NbtUtils.writeBlockState(mimicState));
    }
    if (hasItemPipe()) {
      savePipeEndpoints(tag, registries);
    }
    if (hasEnergyCable()) {
      // Same share choice as captureRestoreData, so restore data and saved data agree.
      long share = savedShare;
      if (level instanceof ServerLevel serverLevel && network != null) {
        share = network.getSaveShareForCable(serverLevel, worldPosition);
      }
      if (share > 0L) {
        tag.putLong("EnergyShare", share);
      }
      if (disabledConnections != 0) {
        tag.putByte("DisabledConnections", disabledConnections);
      }
    }
  }

  /**
   * Keys are the directions' serialized names; sides with no entry get a default config lazily
   * through getEndpointConfig.
   */
  private void loadPipeEndpoints(CompoundTag tag, HolderLookup.Provider registries) {
    endpointConfigs.clear();
    if (!tag.contains("Endpoints", Tag.TAG_COMPOUND)) {
      return;
    }
    CompoundTag endpointsTag = tag.getCompound("Endpoints");
    for (Direction side : Direction.values()) {
      String key = side.getSerializedName();
      if (endpointsTag.contains(key, Tag.TAG_COMPOUND)) {
        PipeEndpointConfig config = new PipeEndpointConfig();
        config.load(endpointsTag.getCompound(key), registries);
        endpointConfigs.put(side, config);
      }
    }
  }

  private void savePipeEndpoints(CompoundTag tag, HolderLookup.Provider registries) {
    // With no configs at all the Endpoints key is omitted, and loading then leaves the map empty.
    if (endpointConfigs.isEmpty()) {
      return;
    }
    CompoundTag endpointsTag = new CompoundTag();
    for (Map.Entry<Direction, PipeEndpointConfig> entry : endpointConfigs.entrySet()) {
      PipeEndpointConfig config = entry.getValue();
      // Endpoints still at their default settings are not written.
      if (config.getMode() == PipeEndpointMode.DISABLED
          && !config.isIoEnabled()
          && config.getFilterMode() == PipeFilterMode.BLOCK
          && config.getFilter().stream().allMatch(ItemStack::isEmpty)) {
        continue;
      }
      CompoundTag endpointTag = new CompoundTag();
      config.save(endpointTag, registries);
      endpointsTag.put(entry.getKey().getSerializedName(), endpointTag);
    }
    // If every endpoint was at its defaults the key is left out entirely.
    if (!endpointsTag.isEmpty()) {
      tag.put("Endpoints", endpointsTag);
    }
  }

  /**
   * setChanged marks the entity for saving; on the server, sendBlockUpdated with identical old and
   * new states and UPDATE_CLIENTS makes the client receive getUpdatePacket.
   */
  private void setChangedAndSync() {
    setChanged();
    if (level != null && !level.isClientSide()) {
      BlockState state = getBlockState();
      level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
    }
  }

  /**
   * Simple bounded buffer for a cable that has no network yet; its capacity follows the configured
   * segment capacity.
   */
  private class OrphanEnergyStorage implements NetworkEnergyHandler.StorageDelegate {
    private int energy;

    @Override
    public int getEnergyStored() {
      return energy;
    }

    @Override
    public int getMaxEnergyStored() {
      return SlavesConfig.getEnergyCableSegmentCapacity();
    }

    @Override
    public int receiveEnergy(int toReceive, boolean simulate) {
      // Accepts only what fits: with capacity 1000 and 900 stored, a request for 250 accepts 100.
      int accepted = Math.min(toReceive, getMaxEnergyStored() - energy);
      if (!simulate && accepted > 0) {
        energy += accepted;
      }
      return accepted;
    }

    @Override
    public int extractEnergy(int toExtract, boolean simulate) {
      // Gives at most what is stored: with 60 stored, a request for 100 extracts 60, and simulate
      // leaves the stored amount untouched.
      int extracted = Math.min(toExtract, energy);
      if (!simulate && extracted > 0) {
        energy -= extracted;
      }
      return extracted;
    }

    private void clear() {
      energy = 0;
    }
  }
}
