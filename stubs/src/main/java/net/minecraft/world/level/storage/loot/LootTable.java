// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level.storage.loot;

import java.util.function.Consumer;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;

/** Loot tables are data; none are loaded here, so every table gives nothing. */
public class LootTable {
    public static final LootTable EMPTY = new LootTable();

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) { return new ObjectArrayList<>(); }
    public ObjectArrayList<ItemStack> getRandomItems(LootParams params, long seed) { return new ObjectArrayList<>(); }
    public void getRandomItems(LootParams params, Consumer<ItemStack> output) { }
    public void getRandomItems(LootParams params, long seed, Consumer<ItemStack> output) { }
}
