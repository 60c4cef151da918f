// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level.material;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.fluids.FluidType;

// A fluid kind; the stand-in's fluids are plain instances of this class (see Fluids). Each has one fluid state.
public class Fluid {
    private final Holder.Reference<Fluid> builtInRegistryHolder = BuiltInRegistries.FLUID.createIntrusiveHolder(this);
    private final FluidType fluidType;
    private final FluidState defaultFluidState;

    public Fluid(FluidType fluidType) {
        this.fluidType = fluidType;
        this.defaultFluidState = new FluidState(this);
    }

    public FluidType getFluidType() { return fluidType; }

    public FluidState defaultFluidState() { return defaultFluidState; }

    public boolean is(TagKey<Fluid> tag) { return builtInRegistryHolder.is(tag); }

    public Holder.Reference<Fluid> builtInRegistryHolder() { return builtInRegistryHolder; }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.FLUID.getKey(this);
        return id == null ? "Fluid[unregistered]" : id.toString();
    }
}
