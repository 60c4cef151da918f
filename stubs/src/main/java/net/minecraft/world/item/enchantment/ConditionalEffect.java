// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.item.enchantment;

// An enchantment effect; the stand-in keeps no loot conditions, so every effect always applies.
public record ConditionalEffect<T>(T effect) {
}
