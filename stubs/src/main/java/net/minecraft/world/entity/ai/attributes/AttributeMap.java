// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

/** The live attribute instances of one entity, made from its type's supplier as they are first asked for. */
public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private final AttributeSupplier supplier;

    public AttributeMap(AttributeSupplier supplier) { this.supplier = supplier; }

    @Nullable
    public AttributeInstance getInstance(Holder<Attribute> attribute) { return attributes.computeIfAbsent(attribute, key -> supplier.createInstance(instance -> { }, key)); }

    public boolean hasAttribute(Holder<Attribute> attribute) { return attributes.get(attribute) != null || supplier.hasAttribute(attribute); }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute);
        return instance != null ? instance.getValue() : supplier.getValue(attribute);
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute);
        return instance != null ? instance.getBaseValue() : supplier.getBaseValue(attribute);
    }

    /** Base values of the instances made so far, as a list of {id, base}. */
    public ListTag save() {
        // Minecraft also writes each instance's permanent modifiers and load reads them back; here
        // they are lost across a save.
        ListTag list = new ListTag();
        for (AttributeInstance instance : attributes.values()) {
            CompoundTag tag = new CompoundTag();
            tag.putString("id", instance.getAttribute().getRegisteredName());
            tag.putDouble("base", instance.getBaseValue());
            list.add(tag);
        }
        return list;
    }

    public void load(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
            if (id == null) continue;
            BuiltInRegistries.ATTRIBUTE.getHolder(id).ifPresent(holder -> {
                AttributeInstance instance = getInstance(holder);
                if (instance != null) instance.setBaseValue(tag.getDouble("base"));
            });
        }
    }
}
