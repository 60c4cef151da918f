// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.event.entity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

// Each supplier goes straight to DefaultAttributes, where living entities read theirs.
public class EntityAttributeCreationEvent extends Event implements IModBusEvent {
    private final Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new LinkedHashMap<>();

    public void put(EntityType<? extends LivingEntity> entity, AttributeSupplier map) {
        // Only a repeat within this event throws; NeoForge also throws when DefaultAttributes
        // already has a supplier for the type.
        if (attributes.putIfAbsent(entity, map) != null) throw new IllegalStateException("Duplicate DefaultAttributes entry: " + entity);
        DefaultAttributes.put(entity, map);
    }

    public Map<EntityType<? extends LivingEntity>, AttributeSupplier> getAttributes() { return Collections.unmodifiableMap(attributes); }
}
