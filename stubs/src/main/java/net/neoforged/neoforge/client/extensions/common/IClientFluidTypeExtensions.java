// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

// No client fluid data is loaded: every fluid gets the default (water-like names, white tint).
public interface IClientFluidTypeExtensions {
    IClientFluidTypeExtensions DEFAULT = new IClientFluidTypeExtensions() {};

    static IClientFluidTypeExtensions of(Fluid fluid) { return DEFAULT; }

    default int getTintColor() { return 0xFFFFFFFF; }
    default ResourceLocation getStillTexture() { return ResourceLocation.withDefaultNamespace("block/water_still"); }
    default int getTintColor(FluidStack stack) { return getTintColor(); }
    default ResourceLocation getStillTexture(FluidStack stack) { return getStillTexture(); }
}
