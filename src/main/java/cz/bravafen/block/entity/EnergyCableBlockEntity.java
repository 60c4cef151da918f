/*
 * Cable segment whose energy handlers route to the shared CableEnergyNetwork that the level's
 * CableNetworkRegistry assigns. While no network is assigned, it falls back to a small per-cable
 * orphan buffer. It announces itself to the registry on server load and keeps a six-bit mask of
 * disabled faces. It persists that mask and its share of the network's energy.
 */
package cz.bravafen.block.entity;

import cz.bravafen.block.EnergyCableBlock;
import cz.bravafen.config.SlavesConfig;
import cz.bravafen.energy.CableEnergyNetwork;
import cz.bravafen.energy.CableNetworkRegistry;
import cz.bravafen.energy.EnergyCableHost;
import cz.bravafen.energy.NetworkEnergyHandler;
import cz.bravafen.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;

/**
 * Passive cable segment that delegates FE storage and transport to {@link CableEnergyNetwork}.
 */
public class EnergyCableBlockEntity extends BlockEntity implements EnergyCableHost {
	/**
	 * Holds energy only while no network is assigned; its contents are not written to NBT.
	 */
	private final OrphanEnergyStorage orphanStorage = new OrphanEnergyStorage();
	@Nullable
	private CableEnergyNetwork network;
	/**
	 * This cable's portion of network energy, stored under "EnergyShare" and never negative after
	 * setSavedShare.
	 */
	private long savedShare;
	/**
	 * One bit per Direction, keyed by get3DDataValue from 0 to 5. A face with value 2 uses bit 1
	 * << 2 = 4.
	 */
	private byte disabledConnections;

	public EnergyCableBlockEntity(BlockPos pos, BlockState blockState) {
		super(ModBlockEntities.ENERGY_CABLE.get(), pos, blockState);
	}

	@Override
	public long getSegmentCapacity() {
		return SlavesConfig.getEnergyCableSegmentCapacity();
	}

	@Override
	public long getSavedShare() {
		return this.savedShare;
	}

	@Override
	public void setSavedShare(long savedShare) {
		this.savedShare = Math.max(0L, savedShare);
	}

	@Nullable
	@Override
	public CableEnergyNetwork getNetwork() {
		return this.network;
	}

	@Override
	public void setNetwork(@Nullable CableEnergyNetwork network) {
		this.network = network;
	}

	@Override
	public BlockState getCableBlockState() {
		return this.getBlockState();
	}

	@Override
	public boolean isConnectionDisabled(Direction direction) {
		return (this.disabledConnections & (1 << direction.get3DDataValue())) != 0;
	}

	@Override
	public void setConnectionDisabled(Direction direction, boolean disabled) {
		byte bit = (byte) (1 << direction.get3DDataValue());
		byte updated = disabled
				? (byte) (this.disabledConnections | bit)
				: (byte) (this.disabledConnections & ~bit);
		// An unchanged mask does not mark the entity changed.
		if (updated == this.disabledConnections) return;
		this.disabledConnections = updated;
		this.setChanged();
	}

	public byte getDisabledConnectionsMask() {
		return this.disabledConnections;
	}

	/**
	 * Replaces the whole mask and marks the entity changed even when the value is the same.
	 */
	public void setDisabledConnectionsMask(byte mask) {
		this.disabledConnections = mask;
		this.setChanged();
	}

	/**
	 * Assigns this cable to a network through the level's {@link CableNetworkRegistry}.
	 */
	public void joinNetwork(ServerLevel level) {
		CableNetworkRegistry.get(level).assignNetwork(this);
	}

	public int getOrphanEnergyStored() {
		return this.orphanStorage.getEnergyStored();
	}

	@Override
	public void onLoad() {
		super.onLoad();
		// Registers this position with the level's registry, on the server only.
		if (this.level instanceof ServerLevel serverLevel && !serverLevel.isClientSide()) {
			CableNetworkRegistry.get(serverLevel).onCableAdded(this.worldPosition);
		}
	}

	@Override
	@Nullable
	public IEnergyStorage getEnergyHandler(@Nullable Direction direction) {
		// A null direction always gets a handler. A sided query needs the block's connection
		// property for that face to be true.
		if (direction == null) {
			return this.getOrCreateHandler(direction);
		}
		if (!this.getBlockState().getValue(EnergyCableBlock.getConnectionProperty(direction))) {
			return null;
		}
		return this.getOrCreateHandler(direction);
	}

	/**
	 * On a server level, every call asks the registry to assign a network first. It then wraps
	 * either the network or the orphan buffer in a new handler object.
	 */
	private IEnergyStorage getOrCreateHandler(@Nullable Direction direction) {
		if (this.level instanceof ServerLevel serverLevel) {
			this.joinNetwork(serverLevel);
		}
		if (this.network != null) {
			return new NetworkEnergyHandler(this.network, true, false);
		}
		return new NetworkEnergyHandler(this.orphanStorage, true, false);
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		// Missing keys read as 0, matching what saveAdditional omits.
		this.savedShare = tag.getLong("EnergyShare");
		this.disabledConnections = tag.getByte("DisabledConnections");
	}

	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		long share = this.savedShare;
		// When networked on the server, the share to save is computed by the network for this
		// position rather than taken from savedShare.
		if (this.level instanceof ServerLevel serverLevel && this.network != null) {
			share = this.network.getSaveShareForCable(serverLevel, this.worldPosition);
		}
		// A zero share and an empty mask are left out, and loading reads them back as 0.
		if (share > 0L) {
			tag.putLong("EnergyShare", share);
		}
		if (this.disabledConnections != 0) {
			tag.putByte("DisabledConnections", this.disabledConnections);
		}
	}

	/**
	 * Fallback storage used while the cable has no network.
	 */
	private class OrphanEnergyStorage implements NetworkEnergyHandler.StorageDelegate {
		private int energy;

		@Override
		public int getEnergyStored() {
			return this.energy;
		}

		@Override
		public int getMaxEnergyStored() {
			return SlavesConfig.getEnergyCableSegmentCapacity();
		}

		@Override
		public int receiveEnergy(int maxReceive, boolean simulate) {
			// For example, with a capacity of 1000 and 900 stored, an offer of 250 accepts 100.
			int accepted = Math.min(maxReceive, this.getMaxEnergyStored() - this.energy);
			if (!simulate && accepted > 0) {
				this.energy += accepted;
			}
			return accepted;
		}

		@Override
		public int extractEnergy(int maxExtract, boolean simulate) {
			int removed = Math.min(maxExtract, this.energy);
			if (!simulate && removed > 0) {
				this.energy -= removed;
			}
			return removed;
		}
	}
}
