// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.fluids.FluidType;

// A fluid kind; the stand-in's fluids are plain instances of this class (see Fluids).
public class Fluid {
    private final FluidType fluidType;

    public Fluid(FluidType fluidType) { this.fluidType = fluidType; }

    public FluidType getFluidType() { return fluidType; }

    public boolean isSame(Fluid fluid) { return fluid == this; }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.FLUID.getKey(this);
        return id == null ? "Fluid[unregistered]" : id.toString();
    }
}
