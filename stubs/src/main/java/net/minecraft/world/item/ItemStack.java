// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.item;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.UnaryOperator;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.ItemAbility;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.capabilities.ItemCapability;

// An item, a count and a component patch over the item's default components.
// The patch maps a type to Optional.of(value) (set) or Optional.empty() (default removed); it never
// holds a value equal to the item's default, so two stacks have the same components iff their patches are equal.
// Encoded (CODEC, save) as {id:"ns:path", count:N, components:{"ns:type": value, "!ns:type": {}}}.
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0, new LinkedHashMap<>());

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(ItemStack::writeOptional, ItemStack::readOptional);
    /**
     * Both directions throw IllegalArgumentException here, while the game throws EncoderException
     * on write and DecoderException on read.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                if (stack.isEmpty()) throw new IllegalArgumentException("Empty ItemStack not allowed");
                writeOptional(buf, stack);
            },
            buf -> {
                ItemStack stack = readOptional(buf);
                if (stack.isEmpty()) throw new IllegalArgumentException("Empty ItemStack not allowed");
                return stack;
            });

    public static final MapCodec<ItemStack> MAP_CODEC = new MapCodec<>() {
        @Override
        public <T> DataResult<ItemStack> decode(DynamicOps<T> ops, Map<String, T> input) { return decodeFields(ops, input); }

        @Override
        public <T> DataResult<Map<String, T>> encode(ItemStack input, DynamicOps<T> ops, Map<String, T> prefix) { return encodeFields(input, ops, prefix); }
    };
    public static final Codec<ItemStack> CODEC = MAP_CODEC.codec();
    /**
     * Only the count is checked here. The game's validateStrict first validates the components
     * too, for example rejecting a stack that is both damageable and stackable.
     */
    public static final Codec<ItemStack> STRICT_CODEC = CODEC.validate(
            stack -> stack.getCount() > stack.getMaxStackSize() ? DataResult.error(() -> "Item stack with stack size of " + stack.getCount() + " was larger than maximum: " + stack.getMaxStackSize()) : DataResult.success(stack));
    // Encodes an empty stack as an empty map and decodes an empty map as EMPTY.
    public static final Codec<ItemStack> OPTIONAL_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(ItemStack input, DynamicOps<T> ops, T prefix) { return input.isEmpty() ? DataResult.success(ops.createMap(Map.of())) : CODEC.encode(input, ops, prefix); }

        @Override
        public <T> DataResult<Pair<ItemStack, T>> decode(DynamicOps<T> ops, T input) {
            Optional<Map<String, T>> map = ops.getMap(input).result();
            return map.isPresent() && map.get().isEmpty() ? DataResult.success(Pair.of(EMPTY, input)) : CODEC.decode(ops, input);
        }
    };

    @Nullable
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Optional<?>> patch;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) { this(item == null ? null : item.asItem(), count, new LinkedHashMap<>()); }

    private ItemStack(@Nullable Item item, int count, Map<DataComponentType<?>, Optional<?>> patch) {
        this.item = item;
        this.count = count;
        this.patch = patch;
    }

    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public boolean is(Item other) { return getItem() == other; }

    public boolean is(TagKey<Item> tag) { return getItem().builtInRegistryHolder().is(tag); }

    public boolean is(Holder<Item> holder) { return getItem() == holder.value(); }

    public Holder<Item> getItemHolder() { return getItem().builtInRegistryHolder(); }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int amount) { setCount(count + amount); }

    public void shrink(int amount) { grow(-amount); }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack result = copyWithCount(taken);
        shrink(taken);
        return result;
    }

    public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count, new LinkedHashMap<>(patch)); }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    public int getMaxStackSize() { return getOrDefault(DataComponents.MAX_STACK_SIZE, 1); }

    public boolean isStackable() { return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged()); }

    // --- components

    private DataComponentMap prototype() { return getItem().components(); }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        if (isEmpty()) return null;
        Optional<?> patched = patch.get(type);
        if (patched != null) return (T) patched.orElse(null);
        return isEmpty() ? null : prototype().get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value != null ? value : defaultValue;
    }

    public boolean has(DataComponentType<?> type) { return get(type) != null; }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        if (value == null) return (T) remove((DataComponentType<?>) type);
        if (this == EMPTY) return null;
        T previous = (T) get(type);
        if (value.equals(prototype().get(type))) patch.remove(type);
        else patch.put(type, Optional.of(value));
        return previous;
    }

    @Nullable
    public <T> T remove(DataComponentType<? extends T> type) {
        if (this == EMPTY) return null;
        T previous = get(type);
        if (prototype().has(type)) patch.put(type, Optional.empty());
        else patch.remove(type);
        return previous;
    }

    public <T> T update(DataComponentType<T> type, T defaultValue, UnaryOperator<T> updater) {
        T value = updater.apply(getOrDefault(type, defaultValue));
        set(type, value);
        return value;
    }

    public <T, U> T update(DataComponentType<T> type, T defaultValue, U updateContext, BiFunction<T, U, T> updater) {
        T value = updater.apply(getOrDefault(type, defaultValue), updateContext);
        set(type, value);
        return value;
    }

    public DataComponentPatch getComponentsPatch() { return isEmpty() ? DataComponentPatch.EMPTY : new DataComponentPatch(patch); }

    // --- capabilities (NeoForge's IItemStackExtension)

    @Nullable
    public <T> T getCapability(ItemCapability<T, Void> capability) { return capability.getCapability(this, null); }

    @Nullable
    public <T, C> T getCapability(ItemCapability<T, C> capability, C context) { return capability.getCapability(this, context); }

    public int getBurnTime(@Nullable RecipeType<?> recipeType) { return isEmpty() ? 0 : getItem().getBurnTime(this, recipeType); }

    public boolean canEquip(EquipmentSlot armorType, LivingEntity entity) { return getItem().canEquip(this, armorType, entity); }

    public boolean isCorrectToolForDrops(BlockState state) { return getItem().isCorrectToolForDrops(this, state); }

    public float getDestroySpeed(BlockState state) { return getItem().getDestroySpeed(this, state); }

    /**
     * The result is dropped here, while the game awards the item-used statistic to the player when
     * mineBlock returns true.
     */
    public void mineBlock(Level level, BlockState state, BlockPos pos, Player player) { getItem().mineBlock(this, level, state, pos, player); }

    public boolean canPerformAction(ItemAbility itemAbility) { return getItem().canPerformAction(this, itemAbility); }

    public ItemAttributeModifiers getAttributeModifiers() {
        ItemAttributeModifiers modifiers = getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        return modifiers.modifiers().isEmpty() ? getItem().getDefaultAttributeModifiers(this) : modifiers;
    }

    /**
     * Only the item's modifiers are visited here. The game also passes the modifiers that the
     * stack's enchantments add for the slot.
     */
    public void forEachModifier(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        for (ItemAttributeModifiers.Entry entry : getAttributeModifiers().modifiers()) {
            if (entry.slot().test(slot)) action.accept(entry.attribute(), entry.modifier());
        }
    }

    public int getEnchantmentLevel(Holder<Enchantment> enchantment) { return getItem().getEnchantmentLevel(this, enchantment); }

    // --- damage

    public boolean isDamageableItem() { return !isEmpty() && getItem().isDamageable(this); }

    public boolean isDamaged() { return isDamageableItem() && getDamageValue() > 0; }

    public int getDamageValue() { return Math.max(0, Math.min(getOrDefault(DataComponents.DAMAGE, 0), getMaxDamage())); }

    public void setDamageValue(int damage) { set(DataComponents.DAMAGE, Math.max(0, Math.min(damage, getMaxDamage()))); }

    public int getMaxDamage() { return isEmpty() ? 0 : getItem().getMaxDamage(this); }

    // --- display

    public String getDescriptionId() { return getItem().getDescriptionId(this); }

    /**
     * The item's name is always used here, while the game first returns a custom-name component
     * when the stack has one.
     */
    public Component getHoverName() { return getItem().getName(this); }

    // The name, then what the item adds; advanced tooltips also show the item id.
    public List<Component> getTooltipLines(Item.TooltipContext context, @Nullable Player player, TooltipFlag flag) {
        // Unlike the game, the name is not styled by rarity, and no enchantments, attribute
        // modifiers, lore, durability or component count are listed.
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, lines, flag);
        if (flag.isAdvanced()) lines.add(Component.literal(String.valueOf(BuiltInRegistries.ITEM.getKey(getItem()))));
        return lines;
    }

    public boolean isBarVisible() { return getItem().isBarVisible(this); }

    public int getBarWidth() { return getItem().getBarWidth(this); }

    public int getBarColor() { return getItem().getBarColor(this); }

    // --- comparison

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.is(b.getItem()); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        if (a.isEmpty() && b.isEmpty()) return true;
        return a.patch.equals(b.patch);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public static int hashItemAndComponents(@Nullable ItemStack stack) {
        if (stack == null || stack.isEmpty()) return 0;
        return 31 * stack.getItem().hashCode() + stack.patch.hashCode();
    }

    @Override
    public String toString() { return getCount() + " " + getItem(); }

    // --- codecs and NBT

    public Tag save(HolderLookup.Provider registries) { return CODEC.encodeStart(NbtOps.INSTANCE, this).getOrThrow(); }

    // Like the game, returns a new tag holding the prefix's entries plus the stack; the prefix itself is left unchanged.
    public Tag save(HolderLookup.Provider registries, Tag prefix) { return CODEC.encode(this, NbtOps.INSTANCE, prefix).getOrThrow(); }

    public Tag saveOptional(HolderLookup.Provider registries) { return isEmpty() ? new CompoundTag() : save(registries); }

    /**
     * The registries are ignored and plain NbtOps read the tag, as in save. The game instead uses
     * a registry-aware context built from them and logs invalid items.
     */
    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) { return CODEC.parse(NbtOps.INSTANCE, tag).result(); }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    private static <T> DataResult<Map<String, T>> encodeFields(ItemStack stack, DynamicOps<T> ops, Map<String, T> prefix) {
        if (stack.isEmpty()) return DataResult.error(() -> "Cannot encode empty ItemStack");
        prefix.put("id", ops.createString(String.valueOf(BuiltInRegistries.ITEM.getKey(stack.item))));
        prefix.put("count", ops.createInt(stack.count));
        Map<String, T> components = new LinkedHashMap<>();
        for (Map.Entry<DataComponentType<?>, Optional<?>> entry : stack.patch.entrySet()) {
            ResourceLocation typeId = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(entry.getKey());
            if (typeId == null || entry.getKey().codec() == null) continue;
            if (entry.getValue().isEmpty()) {
                components.put("!" + typeId, ops.createMap(Map.of()));
                continue;
            }
            DataResult<T> encoded = encodeComponent(entry.getKey(), entry.getValue().get(), ops);
            if (encoded.isError()) return DataResult.error(() -> "Cannot encode component " + typeId);
            components.put(typeId.toString(), encoded.getOrThrow());
        }
        if (!components.isEmpty()) prefix.put("components", ops.createMap(components));
        return DataResult.success(prefix);
    }

    @SuppressWarnings("unchecked")
    private static <T, V> DataResult<T> encodeComponent(DataComponentType<V> type, Object value, DynamicOps<T> ops) {
        return type.codecOrThrow().encodeStart(ops, (V) value);
    }

    private static <T> DataResult<ItemStack> decodeFields(DynamicOps<T> ops, Map<String, T> input) {
        T idValue = input.get("id");
        if (idValue == null) return DataResult.error(() -> "No key id in MapLike");
        ResourceLocation id = ResourceLocation.tryParse(ops.getStringValue(idValue).result().orElse(""));
        Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
        if (item == null || item == Items.AIR) return DataResult.error(() -> "Unknown or empty item " + id);
        int count = input.containsKey("count") ? ops.getNumberValue(input.get("count")).result().map(Number::intValue).orElse(1) : 1;
        if (count <= 0) return DataResult.error(() -> "Count must be positive: " + count);
        ItemStack stack = new ItemStack(item, count);
        T components = input.get("components");
        if (components != null) {
            Map<String, T> map = ops.getMap(components).result().orElse(Map.of());
            for (Map.Entry<String, T> entry : map.entrySet()) {
                boolean removed = entry.getKey().startsWith("!");
                ResourceLocation typeId = ResourceLocation.tryParse(removed ? entry.getKey().substring(1) : entry.getKey());
                DataComponentType<?> type = typeId == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.get(typeId);
                if (type == null) return DataResult.error(() -> "Unknown component type " + entry.getKey());
                if (removed) stack.remove(type);
                else if (!decodeComponent(stack, type, ops, entry.getValue())) return DataResult.error(() -> "Cannot decode component " + entry.getKey());
            }
        }
        return DataResult.success(stack);
    }

    private static <T, V> boolean decodeComponent(ItemStack stack, DataComponentType<V> type, DynamicOps<T> ops, T encoded) {
        Codec<V> codec = type.codec();
        if (codec == null) return false;
        Optional<V> value = codec.parse(ops, encoded).result();
        value.ifPresent(v -> stack.set(type, v));
        return value.isPresent();
    }

    // --- network: count (0 = empty), item id, then the synchronized part of the patch

    private static void writeOptional(RegistryFriendlyByteBuf buf, ItemStack stack) {
        // The bytes here follow their own layout: the item and the component types travel as
        // resource locations, and the patch as one list with a presence flag. The game sends
        // registry numeric ids with separate added and removed lists.
        if (stack.isEmpty()) {
            buf.writeVarInt(0);
            return;
        }
        buf.writeVarInt(stack.count);
        ResourceLocation.STREAM_CODEC.encode(buf, BuiltInRegistries.ITEM.getKey(stack.item));
        Map<DataComponentType<?>, Optional<?>> synced = new LinkedHashMap<>();
        stack.patch.forEach((type, value) -> {
            if (type.streamCodec() != null && BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type) != null) synced.put(type, value);
        });
        buf.writeVarInt(synced.size());
        synced.forEach((type, value) -> {
            ResourceLocation.STREAM_CODEC.encode(buf, BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type));
            buf.writeBoolean(value.isPresent());
            value.ifPresent(v -> writeComponent(buf, type, v));
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> void writeComponent(RegistryFriendlyByteBuf buf, DataComponentType<T> type, Object value) {
        type.streamCodec().encode(buf, (T) value);
    }

    private static ItemStack readOptional(RegistryFriendlyByteBuf buf) {
        int count = buf.readVarInt();
        if (count <= 0) return EMPTY;
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.STREAM_CODEC.decode(buf));
        ItemStack stack = new ItemStack(item, count);
        int entries = buf.readVarInt();
        for (int i = 0; i < entries; i++) {
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.STREAM_CODEC.decode(buf));
            if (buf.readBoolean()) readComponent(buf, stack, type);
            else stack.remove(type);
        }
        return stack;
    }

    private static <T> void readComponent(RegistryFriendlyByteBuf buf, ItemStack stack, DataComponentType<T> type) {
        stack.set(type, type.streamCodec().decode(buf));
    }

}
