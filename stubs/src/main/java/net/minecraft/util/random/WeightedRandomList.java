// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.util.random;

import java.util.List;
import java.util.Optional;

import net.minecraft.util.RandomSource;

/** A list of entries; getRandom picks one uniformly (entry weights are not read here). */
public class WeightedRandomList<E> {
    private final List<E> items;

    protected WeightedRandomList(List<? extends E> items) { this.items = List.copyOf(items); }

    public static <E> WeightedRandomList<E> create() { return new WeightedRandomList<>(List.of()); }
    @SafeVarargs public static <E> WeightedRandomList<E> create(E... items) { return new WeightedRandomList<>(List.of(items)); }
    public static <E> WeightedRandomList<E> create(List<E> items) { return new WeightedRandomList<>(items); }

    public boolean isEmpty() { return items.isEmpty(); }
    public Optional<E> getRandom(RandomSource random) { return items.isEmpty() ? Optional.empty() : Optional.of(items.get(random.nextInt(items.size()))); }
    public List<E> unwrap() { return items; }
}
