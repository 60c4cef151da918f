// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

// A capability of an item stack. Providers are added per item through RegisterCapabilitiesEvent and kept here.
public final class ItemCapability<T, C> {
    private static final Map<ResourceLocation, ItemCapability<?, ?>> BY_NAME = new ConcurrentHashMap<>();

    private final ResourceLocation name;
    private final Class<T> typeClass;
    private final Class<C> contextClass;
    private final Map<Item, List<ICapabilityProvider<ItemStack, C, T>>> providers = new HashMap<>();

    private ItemCapability(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        this.name = name;
        this.typeClass = typeClass;
        this.contextClass = contextClass;
    }

    @SuppressWarnings("unchecked")
    public static <T, C> ItemCapability<T, C> create(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        return (ItemCapability<T, C>) BY_NAME.computeIfAbsent(name, id -> new ItemCapability<>(id, typeClass, contextClass));
    }

    public static <T> ItemCapability<T, Void> createVoid(ResourceLocation name, Class<T> typeClass) { return create(name, typeClass, Void.class); }

    public ResourceLocation name() { return name; }

    public Class<T> typeClass() { return typeClass; }

    public Class<C> contextClass() { return contextClass; }

    @Nullable
    public T getCapability(ItemStack stack, C context) {
        if (stack.isEmpty()) return null;
        for (ICapabilityProvider<ItemStack, C, T> provider : providers.getOrDefault(stack.getItem(), List.of())) {
            T found = provider.getCapability(stack, context);
            if (found != null) return found;
        }
        return null;
    }

    void addProvider(Item item, ICapabilityProvider<ItemStack, C, T> provider) { providers.computeIfAbsent(item, i -> new ArrayList<>()).add(provider); }

    boolean hasProviders(Item item) { return providers.containsKey(item); }

    @Override
    public String toString() { return "ItemCapability[" + name + "]"; }
}
