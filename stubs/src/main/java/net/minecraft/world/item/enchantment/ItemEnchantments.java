// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.item.enchantment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.Holder;

// Enchantment levels of a stack, in insertion order; immutable (use Mutable to change).
public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of(), true);

    private final Map<Holder<Enchantment>, Integer> enchantments;
    private final boolean showInTooltip;

    /**
     * No range check here; the game's constructor throws for any level below 0 or above 255.
     */
    ItemEnchantments(Map<Holder<Enchantment>, Integer> enchantments, boolean showInTooltip) {
        this.enchantments = Collections.unmodifiableMap(new LinkedHashMap<>(enchantments));
        this.showInTooltip = showInTooltip;
    }

    public int getLevel(Holder<Enchantment> enchantment) { return enchantments.getOrDefault(enchantment, 0); }

    public Set<Holder<Enchantment>> keySet() { return enchantments.keySet(); }

    public Set<Map.Entry<Holder<Enchantment>, Integer>> entrySet() { return enchantments.entrySet(); }

    public int size() { return enchantments.size(); }

    public boolean isEmpty() { return enchantments.isEmpty(); }

    @Override
    public boolean equals(Object other) { return other instanceof ItemEnchantments that && enchantments.equals(that.enchantments) && showInTooltip == that.showInTooltip; }

    @Override
    public int hashCode() { return enchantments.hashCode() * 31 + (showInTooltip ? 1 : 0); }

    @Override
    public String toString() { return "ItemEnchantments{" + enchantments + "}"; }

    public static class Mutable {
        private final Map<Holder<Enchantment>, Integer> enchantments = new LinkedHashMap<>();
        private final boolean showInTooltip;

        public Mutable(ItemEnchantments enchantments) {
            this.enchantments.putAll(enchantments.enchantments);
            this.showInTooltip = enchantments.showInTooltip;
        }

        // A level of 0 or less removes the enchantment.
        public void set(Holder<Enchantment> enchantment, int level) {
            if (level <= 0) enchantments.remove(enchantment);
            else enchantments.put(enchantment, Math.min(level, 255));
        }

        public void removeIf(Predicate<Holder<Enchantment>> predicate) { enchantments.keySet().removeIf(predicate); }

        public int getLevel(Holder<Enchantment> enchantment) { return enchantments.getOrDefault(enchantment, 0); }

        public Set<Holder<Enchantment>> keySet() { return enchantments.keySet(); }
    }
}
