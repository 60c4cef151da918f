// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.common;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class NeoForgeMod {
    private static final ResourceLocation MILK_ID = ResourceLocation.withDefaultNamespace("milk");
    // Bound once enableMilkFluid() has put minecraft:milk into the fluid registry.
    public static final DeferredHolder<Fluid, Fluid> MILK = DeferredHolder.create(Registries.FLUID, MILK_ID);
    private static boolean milkEnabled;

    private NeoForgeMod() {}

    /**
     * Registers one still fluid right away in this stub, unlike NeoForge, which only sets a flag
     * here and later registers both milk and flowing milk, with their fluid type, during
     * registration.
     */
    public static synchronized void enableMilkFluid() {
        if (milkEnabled) return;
        milkEnabled = true;
        if (!BuiltInRegistries.FLUID.containsKey(MILK_ID)) {
            Registry.register(BuiltInRegistries.FLUID, MILK_ID, new Fluid(new FluidType(FluidType.Properties.create().descriptionId("fluid_type.minecraft.milk"))));
        }
    }
}
