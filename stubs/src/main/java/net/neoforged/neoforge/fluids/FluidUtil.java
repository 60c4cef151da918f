// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.fluids;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

// Item fluid containers are those with a Capabilities.FluidHandler.ITEM provider (the stand-in registers none for vanilla buckets).
public final class FluidUtil {
    private FluidUtil() {}

    public static Optional<IFluidHandlerItem> getFluidHandler(ItemStack stack) { return Optional.ofNullable(stack.getCapability(Capabilities.FluidHandler.ITEM)); }

    public static Optional<IFluidHandler> getFluidHandler(Level level, BlockPos pos, @Nullable Direction side) {
        return Optional.ofNullable(level.getCapability(Capabilities.FluidHandler.BLOCK, pos, side));
    }

    public static Optional<FluidStack> getFluidContained(ItemStack container) {
        if (container.isEmpty()) return Optional.empty();
        return getFluidHandler(container.copyWithCount(1)).map(handler -> handler.drain(Integer.MAX_VALUE, IFluidHandler.FluidAction.SIMULATE)).filter(stack -> !stack.isEmpty());
    }

    // Moves up to maxAmount from source to destination; returns what was moved.
    public static FluidStack tryFluidTransfer(IFluidHandler destination, IFluidHandler source, int maxAmount, boolean doTransfer) {
        FluidStack drainable = source.drain(maxAmount, IFluidHandler.FluidAction.SIMULATE);
        if (drainable.isEmpty()) return FluidStack.EMPTY;
        int fillable = destination.fill(drainable.copy(), IFluidHandler.FluidAction.SIMULATE);
        if (fillable <= 0) return FluidStack.EMPTY;
        FluidStack drained = source.drain(drainable.copyWithAmount(fillable), doTransfer ? IFluidHandler.FluidAction.EXECUTE : IFluidHandler.FluidAction.SIMULATE);
        if (drained.isEmpty()) return FluidStack.EMPTY;
        if (doTransfer) drained.setAmount(destination.fill(drained.copy(), IFluidHandler.FluidAction.EXECUTE));
        return drained;
    }

    // Empties the held container into the block's handler, or else fills it from the block; the changed container replaces one held item.
    public static boolean interactWithFluidHandler(Player player, InteractionHand hand, Level level, BlockPos pos, @Nullable Direction side) {
        Optional<IFluidHandler> blockHandler = getFluidHandler(level, pos, side);
        return blockHandler.isPresent() && interactWithFluidHandler(player, hand, blockHandler.get());
    }

    public static boolean interactWithFluidHandler(Player player, InteractionHand hand, IFluidHandler handler) {
        ItemStack held = player.getItemInHand(hand);
        if (held.isEmpty()) return false;
        ItemStack single = held.copyWithCount(1);
        IFluidHandlerItem itemHandler = single.getCapability(Capabilities.FluidHandler.ITEM);
        if (itemHandler == null) return false;
        // Emptying the held container is tried before filling it in this stub, unlike NeoForge,
        // which tries filling first and also plays the fluid's fill or empty sound; no sound is
        // played here.
        FluidStack moved = tryFluidTransfer(handler, itemHandler, Integer.MAX_VALUE, true);
        if (moved.isEmpty()) moved = tryFluidTransfer(itemHandler, handler, Integer.MAX_VALUE, true);
        if (moved.isEmpty()) return false;
        ItemStack result = itemHandler.getContainer();
        if (player.getAbilities().instabuild) return true;
        if (held.getCount() == 1) player.setItemInHand(hand, result);
        else {
            held.shrink(1);
            if (!result.isEmpty() && !player.getInventory().add(result)) player.drop(result, false);
        }
        return true;
    }
}
