// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.tags;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

// Stand-in: each tag is filled here with its vanilla members; the tag files on the classpath join them (MappedRegistry.addToTag).
public final class FluidTags {
    public static final TagKey<Fluid> WATER = create("water", "water", "flowing_water");
    public static final TagKey<Fluid> LAVA = create("lava", "lava", "flowing_lava");

    private FluidTags() {}

    private static TagKey<Fluid> create(String name, String... members) {
        TagKey<Fluid> tag = TagKey.create(Registries.FLUID, ResourceLocation.withDefaultNamespace(name));
        ResourceLocation[] ids = new ResourceLocation[members.length];
        for (int i = 0; i < ids.length; i++) ids[i] = ResourceLocation.withDefaultNamespace(members[i]);
        ((MappedRegistry<Fluid>) BuiltInRegistries.FLUID).addToTag(tag, ids);
        return tag;
    }
}
