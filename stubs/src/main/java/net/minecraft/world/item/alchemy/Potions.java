// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

// Vanilla potions, registered under minecraft:<name> when this class loads (their effects are left out).
public final class Potions {
    public static final Holder<Potion> WATER = register("water", new Potion("water"));
    public static final Holder<Potion> HEALING = register("healing", new Potion("healing"));
    public static final Holder<Potion> STRONG_HEALING = register("strong_healing", new Potion("healing"));

    private Potions() {}

    private static Holder<Potion> register(String name, Potion potion) { return Registry.registerForHolder(BuiltInRegistries.POTION, ResourceLocation.withDefaultNamespace(name), potion); }
}
