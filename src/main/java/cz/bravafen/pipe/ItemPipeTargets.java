package cz.bravafen.pipe;

import cz.bravafen.block.AccessTerminalBlock;
import cz.bravafen.block.StorageModuleBlock;
import cz.bravafen.block.entity.CombustionGeneratorBlockEntity;
import cz.bravafen.block.entity.ElectricFurnaceBlockEntity;
import cz.bravafen.block.entity.FeedingTroughBlockEntity;
import cz.bravafen.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

import org.jetbrains.annotations.Nullable;

/**
 * Capability resolver for machines and inventories attached to item pipes.
 *
 * <p>Some blocks get special pipe handlers here. Generators are wrapped so
 * pipes can insert only fuel.
 */
public final class ItemPipeTargets {

    private ItemPipeTargets() {
    }

    /**
     * @return whether the adjacent block exposes an item handler to the given pipe side
     */
    public static boolean isPipeTarget(Level level, BlockPos pos, Direction side) {
        // Terminals and storage modules always return false here, so they never become endpoints.
        return getHandler(level, pos, side) != null;
    }

    /**
     * @return whether the block is an access terminal or the lower half of a storage module
     */
    public static boolean isNetworkAnchor(Level level, BlockPos pos) {
        var state = level.getBlockState(pos);
        if (state.is(ModBlocks.ACCESS_TERMINAL.get())) {
            return true;
        }
        // Only the lower half qualifies, so each two-block module is a single anchor.
        return state.is(ModBlocks.STORAGE_MODULE.get()) && state.getValue(StorageModuleBlock.HALF) == DoubleBlockHalf.LOWER;
    }

    /**
     * @return whether a pipe may connect to the anchor on the given side
     */
    public static boolean isPipeAnchorSideAllowed(Level level, BlockPos pos, Direction side) {
        var state = level.getBlockState(pos);
        if (state.is(ModBlocks.ACCESS_TERMINAL.get())) {
            // Terminals use their energy-side rule for pipe connections too.
            return AccessTerminalBlock.isEnergySideAllowed(state, side);
        }
        if (state.is(ModBlocks.STORAGE_MODULE.get())) {
            return StorageModuleBlock.isPipeConnectionSideAllowed(state, side);
        }
        return false;
    }

    /**
     * Resolves the item handler exposed to pipes.
     *
     * <p>Storage modules and access terminals return {@code null} here. Combustion
     * generators get a handler that only accepts fuel.
     */
    @Nullable
    public static IItemHandler getHandler(Level level, BlockPos pos, Direction side) {
        BlockState state = level.getBlockState(pos);
        BlockEntity blockEntity = level.getBlockEntity(pos);
        // Anchors are checked first, so capabilities they expose are never used by pipes. Their
        // inventory is reached through ItemPipeNetworkStorage instead.
        if (state.is(ModBlocks.STORAGE_MODULE.get())
                || state.is(ModBlocks.ACCESS_TERMINAL.get())) {
            return null;
        }
        // Both the block and the block entity type must match. Otherwise the lookup falls through
        // to the general capability query.
        if (state.is(ModBlocks.COMBUSTION_GENERATOR.get())
                && blockEntity instanceof CombustionGeneratorBlockEntity generator) {
            // A new wrapper is made on each call. Side is ignored for generators, furnaces and
            // troughs, so every face behaves the same.
            return new CombustionGeneratorPipeHandler(generator);
        }
        if (state.is(ModBlocks.ELECTRIC_FURNACE.get())
                && blockEntity instanceof ElectricFurnaceBlockEntity furnace) {
            return furnace.getItemHandler();
        }
        if (state.is(ModBlocks.FEEDING_TROUGH.get())
                && blockEntity instanceof FeedingTroughBlockEntity trough) {
            return new InvWrapper(trough);
        }
        // Blocks without a block entity are never targets.
        if (blockEntity == null) {
            return null;
        }
        return level.getCapability(Capabilities.ItemHandler.BLOCK, pos, state, blockEntity, side);
    }

    /**
     * Wraps combustion generator storage so pipes cannot insert arbitrary items into it.
     *
     * <p>Only valid fuel may enter through a pipe. Extraction is unrestricted.
     */
    private static final class CombustionGeneratorPipeHandler implements IItemHandler {

        private final InvWrapper delegate;

        private CombustionGeneratorPipeHandler(CombustionGeneratorBlockEntity generator) {
            this.delegate = new InvWrapper(generator);
        }

        @Override
        public int getSlots() {
            return delegate.getSlots();
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return delegate.getStackInSlot(slot);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // Non-fuel is handed back whole, in simulation too, so nothing enters.
            if (!CombustionGeneratorBlockEntity.isFuel(stack)) {
                return stack;
            }
            return delegate.insertItem(slot, stack, simulate);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return delegate.extractItem(slot, amount, simulate);
        }

        @Override
        public int getSlotLimit(int slot) {
            return delegate.getSlotLimit(slot);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // The same fuel check applies to every slot.
            return CombustionGeneratorBlockEntity.isFuel(stack);
        }
    }
}
