// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.fluids.FluidType;

// Vanilla fluids, registered under minecraft:<name> when this class loads.
public final class Fluids {
    /**
     * Plain Fluid instances; Minecraft's water and lava are flowing fluids with separate flowing
     * variants.
     */
    public static final Fluid EMPTY = register("empty", new Fluid(new FluidType(FluidType.Properties.create().descriptionId("block.minecraft.air"))));
    public static final Fluid WATER = register("water", new Fluid(new FluidType(FluidType.Properties.create().descriptionId("block.minecraft.water"))));
    public static final Fluid LAVA = register("lava", new Fluid(new FluidType(FluidType.Properties.create().descriptionId("block.minecraft.lava"))));

    private Fluids() {}

    private static Fluid register(String name, Fluid fluid) { return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(name), fluid); }
}
