/*
 * Keeps one fluid tank inside a block, stores it in the block's saved data and mirrors it to
 * clients. Any change to the tank marks the block for saving and, on the server side, requests a
 * client update. That update carries the full saved tag through getUpdatePacket, so clients
 * rebuild the tank through the same loadAdditional path used when loading from disk. Other code
 * fills and drains the tank through getFluidHandler.
 */
package cz.bravafen.block.entity;

import cz.bravafen.registry.ModBlockEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

/**
 * One 64,000 mB tank of any single fluid, saved under "Tank" as the tank item reads it. Every
 * change is sent to clients, which draw the fluid level.
 */
public class FluidTankBlockEntity extends BlockEntity {
    private static final String TAG_TANK = "Tank";

    /**
     * The anonymous subclass hooks every fill and drain. setChanged flags the block entity for
     * saving. The side check keeps the client copy, which is refreshed from packets, from sending
     * block updates of its own.
     */
    private final FluidTank tank = new FluidTank(64000) {
        @Override
        protected void onContentsChanged() {
            setChanged();
            if (level != null && !level.isClientSide()) {
                // The old and new states are passed as the same value because only the block
                // entity data changed. UPDATE_CLIENTS makes the server send the packet built by
                // getUpdatePacket.
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
            }
        }
    };

    public FluidTankBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.FLUID_TANK.get(), pos, state);
    }

    public IFluidHandler getFluidHandler() {
        return tank;
    }

    public FluidStack getStoredFluid() {
        return tank.getFluid();
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // If the "Tank" key is missing, getCompound returns an empty compound, so the tank loads
        // as empty.
        tank.readFromNBT(registries, tag.getCompound(TAG_TANK));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put(TAG_TANK, tank.writeToNBT(registries, new CompoundTag()));
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The whole saved tag, tank included, is sent when a client first receives the chunk.
        return saveWithoutMetadata(registries);
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
