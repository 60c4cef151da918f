// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

// Vanilla items, registered under minecraft:<name> when this class loads.
public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item CARROT = register("carrot", new ItemNameBlockItem(Blocks.CARROTS, new Item.Properties()));
    public static final Item POTATO = register("potato", new ItemNameBlockItem(Blocks.POTATOES, new Item.Properties()));
    public static final Item SWEET_BERRIES = register("sweet_berries", new ItemNameBlockItem(Blocks.SWEET_BERRY_BUSH, new Item.Properties()));

    private Items() {}

    private static Item register(String name, Item item) { return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item); }
}
