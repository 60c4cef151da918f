// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

// Stand-in: only the keys; damage types are data-driven, so whoever builds the damage type registry fills these tags.
public final class DamageTypeTags {
    public static final TagKey<DamageType> BYPASSES_ARMOR = create("bypasses_armor");

    private DamageTypeTags() {}

    private static TagKey<DamageType> create(String name) { return TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name)); }
}
