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

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

// Accepted items and item tags; a stack matches when its item is one of the items or in one of the tags
// (components are ignored). Encoded as {"item": "ns:id"}, {"tag": "ns:path"} or a list of those.
// Over the network a tag is sent as the items it holds at that time.
public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of(), List.of());

    private static final Codec<Item> ITEM_CODEC = ResourceLocation.CODEC.comapFlatMap(id -> {
        Item item = BuiltInRegistries.ITEM.get(id);
        return item == null || item == Items.AIR ? DataResult.error(() -> "Unknown item " + id) : DataResult.success(item);
    }, item -> BuiltInRegistries.ITEM.getKey(item));
    private static final Codec<TagKey<Item>> TAG_CODEC = ResourceLocation.CODEC.xmap(id -> TagKey.create(Registries.ITEM, id), TagKey::location);
    private static final Codec<Either<Item, TagKey<Item>>> VALUE_CODEC = Codec.either(ITEM_CODEC.fieldOf("item").codec(), TAG_CODEC.fieldOf("tag").codec());
    public static final Codec<Ingredient> CODEC = Codec.either(VALUE_CODEC.listOf(), VALUE_CODEC).xmap(
            either -> either.map(Ingredient::ofValues, value -> ofValues(List.of(value))),
            ingredient -> {
                List<Either<Item, TagKey<Item>>> values = ingredient.values();
                return values.size() == 1 ? Either.right(values.get(0)) : Either.left(values);
            });
    public static final Codec<Ingredient> CODEC_NONEMPTY = CODEC.validate(
            ingredient -> ingredient.isEmpty() ? DataResult.error(() -> "Item array cannot be empty") : DataResult.success(ingredient));
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of(
            (buf, ingredient) -> {
                ItemStack[] stacks = ingredient.getItems();
                buf.writeVarInt(stacks.length);
                for (ItemStack stack : stacks) ItemStack.STREAM_CODEC.encode(buf, stack);
            },
            buf -> {
                int size = buf.readVarInt();
                List<Item> items = new ArrayList<>(size);
                for (int i = 0; i < size; i++) items.add(ItemStack.STREAM_CODEC.decode(buf).getItem());
                return ofItemList(items);
            });

    private final List<Item> items;
    private final List<TagKey<Item>> tags;

    private Ingredient(List<Item> items, List<TagKey<Item>> tags) {
        this.items = items;
        this.tags = tags;
    }

    private static Ingredient ofItemList(List<Item> items) {
        List<Item> kept = items.stream().filter(item -> item != null && item != Items.AIR).toList();
        return kept.isEmpty() ? EMPTY : new Ingredient(kept, List.of());
    }

    private static Ingredient ofValues(List<Either<Item, TagKey<Item>>> values) {
        List<Item> items = new ArrayList<>();
        List<TagKey<Item>> tags = new ArrayList<>();
        for (Either<Item, TagKey<Item>> value : values) value.ifLeft(items::add).ifRight(tags::add);
        return items.isEmpty() && tags.isEmpty() ? EMPTY : new Ingredient(List.copyOf(items), List.copyOf(tags));
    }

    private List<Either<Item, TagKey<Item>>> values() {
        List<Either<Item, TagKey<Item>>> values = new ArrayList<>();
        items.forEach(item -> values.add(Either.left(item)));
        tags.forEach(tag -> values.add(Either.right(tag)));
        return values;
    }

    public static Ingredient of() { return EMPTY; }

    public static Ingredient of(ItemLike... items) { return ofItemList(Arrays.stream(items).map(ItemLike::asItem).toList()); }

    public static Ingredient of(ItemStack... stacks) { return of(Arrays.stream(stacks)); }

    public static Ingredient of(Stream<ItemStack> stacks) { return ofItemList(stacks.filter(stack -> !stack.isEmpty()).map(ItemStack::getItem).toList()); }

    public static Ingredient of(TagKey<Item> tag) { return new Ingredient(List.of(), List.of(tag)); }

    // The listed items, then the items each tag holds now.
    public ItemStack[] getItems() {
        // Each entry is a fresh one-count stack of the item, so counts and components of stacks
        // given to of(ItemStack...) or decoded by CONTENTS_STREAM_CODEC are lost, and listed items
        // always come before tag contents; the game's ingredient keeps those stacks as given and
        // follows the order of its values.
        List<ItemStack> stacks = new ArrayList<>();
        for (Item item : items) stacks.add(new ItemStack(item));
        for (TagKey<Item> tag : tags) {
            for (Holder<Item> holder : BuiltInRegistries.ITEM.getTagOrEmpty(tag)) stacks.add(new ItemStack(holder.value()));
        }
        return stacks.toArray(ItemStack[]::new);
    }

    @Override
    public boolean test(ItemStack stack) {
        if (stack == null) return false;
        if (isEmpty()) return stack.isEmpty();
        if (items.contains(stack.getItem())) return true;
        for (TagKey<Item> tag : tags) {
            if (stack.is(tag)) return true;
        }
        return false;
    }

    public boolean isEmpty() { return items.isEmpty() && tags.isEmpty(); }

    @Override
    public boolean equals(Object other) { return other instanceof Ingredient ingredient && items.equals(ingredient.items) && tags.equals(ingredient.tags); }

    @Override
    public int hashCode() { return items.hashCode() * 31 + tags.hashCode(); }

    @Override
    public String toString() { return "Ingredient" + values(); }
}
