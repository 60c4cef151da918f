// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.item.crafting;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

// A list of accepted items; a stack matches when its item is one of them (components are ignored).
// Encoded as {"item": "ns:id"} or a list of those.
public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of());

    private static final Codec<Item> ITEM_CODEC = ResourceLocation.CODEC.comapFlatMap(id -> {
        Item item = BuiltInRegistries.ITEM.get(id);
        return item == null || item == Items.AIR ? DataResult.error(() -> "Unknown item " + id) : DataResult.success(item);
    }, item -> BuiltInRegistries.ITEM.getKey(item));
    private static final Codec<Item> VALUE_CODEC = ITEM_CODEC.fieldOf("item").codec();
    public static final Codec<Ingredient> CODEC = Codec.either(VALUE_CODEC.listOf(), VALUE_CODEC).xmap(
            either -> either.map(Ingredient::ofItemList, item -> ofItemList(List.of(item))),
            ingredient -> ingredient.items.size() == 1 ? Either.right(ingredient.items.get(0)) : Either.left(ingredient.items));
    public static final Codec<Ingredient> CODEC_NONEMPTY = CODEC.validate(
            ingredient -> ingredient.isEmpty() ? DataResult.error(() -> "Item array cannot be empty") : DataResult.success(ingredient));
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of(
            (buf, ingredient) -> {
                buf.writeVarInt(ingredient.items.size());
                for (Item item : ingredient.items) ItemStack.STREAM_CODEC.encode(buf, new ItemStack(item));
            },
            buf -> {
                int size = buf.readVarInt();
                List<Item> items = new ArrayList<>(size);
                for (int i = 0; i < size; i++) items.add(ItemStack.STREAM_CODEC.decode(buf).getItem());
                return ofItemList(items);
            });

    private final List<Item> items;

    private Ingredient(List<Item> items) { this.items = items; }

    private static Ingredient ofItemList(List<Item> items) {
        List<Item> kept = items.stream().filter(item -> item != null && item != Items.AIR).toList();
        return kept.isEmpty() ? EMPTY : new Ingredient(kept);
    }

    public static Ingredient of() { return EMPTY; }

    public static Ingredient of(ItemLike... items) { return ofItemList(Arrays.stream(items).map(ItemLike::asItem).toList()); }

    public static Ingredient of(ItemStack... stacks) { return of(Arrays.stream(stacks)); }

    public static Ingredient of(Stream<ItemStack> stacks) { return ofItemList(stacks.filter(stack -> !stack.isEmpty()).map(ItemStack::getItem).toList()); }

    public ItemStack[] getItems() { return items.stream().map(ItemStack::new).toArray(ItemStack[]::new); }

    @Override
    public boolean test(ItemStack stack) {
        if (stack == null) return false;
        if (isEmpty()) return stack.isEmpty();
        return items.contains(stack.getItem());
    }

    public boolean isEmpty() { return items.isEmpty(); }

    @Override
    public boolean equals(Object other) { return other instanceof Ingredient ingredient && items.equals(ingredient.items); }

    @Override
    public int hashCode() { return items.hashCode(); }

    @Override
    public String toString() { return "Ingredient" + items; }
}
