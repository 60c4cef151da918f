// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.fluids.capability.templates;

import java.util.function.Predicate;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.IFluidTank;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

// One tank of one fluid; saved into the given tag as Fluid:{id, amount} (left out when empty).
public class FluidTank implements IFluidHandler, IFluidTank {
    protected Predicate<FluidStack> validator;
    /**
     * No setFluid() or getSpace() exists in this stub, unlike NeoForge's FluidTank.
     */
    protected FluidStack fluid = FluidStack.EMPTY;
    protected int capacity;

    public FluidTank(int capacity) { this(capacity, stack -> true); }

    public FluidTank(int capacity, Predicate<FluidStack> validator) {
        this.capacity = capacity;
        this.validator = validator;
    }

    @Override
    public boolean isFluidValid(FluidStack stack) { return validator.test(stack); }

    @Override
    public int getCapacity() { return capacity; }

    @Override
    public FluidStack getFluid() { return fluid; }

    @Override
    public int getFluidAmount() { return fluid.getAmount(); }

    public FluidTank readFromNBT(HolderLookup.Provider registries, CompoundTag tag) {
        fluid = FluidStack.parseOptional(registries, tag.getCompound("Fluid"));
        return this;
    }

    public CompoundTag writeToNBT(HolderLookup.Provider registries, CompoundTag tag) {
        if (!fluid.isEmpty()) tag.put("Fluid", fluid.save(registries));
        return tag;
    }

    @Override
    public int getTanks() { return 1; }

    @Override
    public FluidStack getFluidInTank(int tank) { return getFluid(); }

    @Override
    public int getTankCapacity(int tank) { return getCapacity(); }

    @Override
    public boolean isFluidValid(int tank, FluidStack stack) { return isFluidValid(stack); }

    @Override
    public int fill(FluidStack resource, FluidAction action) {
        if (resource.isEmpty() || !isFluidValid(resource)) return 0;
        if (!fluid.isEmpty() && !FluidStack.isSameFluidSameComponents(fluid, resource)) return 0;
        int filled = Math.min(capacity - fluid.getAmount(), resource.getAmount());
        if (filled <= 0) return 0;
        if (action.execute()) {
            if (fluid.isEmpty()) fluid = resource.copyWithAmount(filled);
            else fluid.grow(filled);
            onContentsChanged();
        }
        return filled;
    }

    @Override
    public FluidStack drain(FluidStack resource, FluidAction action) {
        if (resource.isEmpty() || !FluidStack.isSameFluidSameComponents(resource, fluid)) return FluidStack.EMPTY;
        return drain(resource.getAmount(), action);
    }

    @Override
    public FluidStack drain(int maxDrain, FluidAction action) {
        int drained = Math.min(maxDrain, fluid.getAmount());
        if (drained <= 0) return FluidStack.EMPTY;
        FluidStack result = fluid.copyWithAmount(drained);
        if (action.execute()) {
            fluid.shrink(drained);
            if (fluid.isEmpty()) fluid = FluidStack.EMPTY;
            onContentsChanged();
        }
        return result;
    }

    protected void onContentsChanged() {}

    public boolean isEmpty() { return fluid.isEmpty(); }
}
