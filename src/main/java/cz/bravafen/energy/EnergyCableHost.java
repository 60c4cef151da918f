/*
 * Contract that lets any block entity carrying a cable take part in networks: it exposes its
 * position, capacity and saved share, the network it belongs to, per-side energy handlers and
 * per-side connection toggles.
 */
package cz.bravafen.energy;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;

public interface EnergyCableHost {
	BlockPos getBlockPos();

	BlockState getCableBlockState();

	long getSegmentCapacity();

	/**
	 * Energy held by this cable outside any network; a rebuild adds it to the pool and resets it
	 * to zero.
	 */
	long getSavedShare();

	void setSavedShare(long savedShare);

	@Nullable
	CableEnergyNetwork getNetwork();

	void setNetwork(@Nullable CableEnergyNetwork network);

	@Nullable
	IEnergyStorage getEnergyHandler(@Nullable Direction side);

	boolean isConnectionDisabled(Direction side);

	void setConnectionDisabled(Direction side, boolean disabled);
}
