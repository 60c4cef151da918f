// Stand-in for Jade: only what this mod calls.
package snownee.jade.api;

import net.minecraft.resources.ResourceLocation;

public final class JadeIds {
    public static final ResourceLocation UNIVERSAL_ENERGY_STORAGE = ResourceLocation.fromNamespaceAndPath("jade", "energy_storage");
    public static final ResourceLocation UNIVERSAL_ENERGY_STORAGE_DETAILED = ResourceLocation.fromNamespaceAndPath("jade", "energy_storage.detailed");
    public static final ResourceLocation UNIVERSAL_FLUID_STORAGE = ResourceLocation.fromNamespaceAndPath("jade", "fluid_storage");
    public static final ResourceLocation UNIVERSAL_ITEM_STORAGE = ResourceLocation.fromNamespaceAndPath("jade", "item_storage");

    private JadeIds() {}
}
