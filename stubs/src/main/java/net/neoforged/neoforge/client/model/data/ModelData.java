// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.client.model.data;

import java.util.Map;

/**
 * Only EMPTY can exist in this stub, since it has no builder (unlike NeoForge), so get always
 * returns null and has always returns false.
 */
public final class ModelData {
    public static final ModelData EMPTY = new ModelData(Map.of());

    private final Map<ModelProperty<?>, Object> properties;

    private ModelData(Map<ModelProperty<?>, Object> properties) { this.properties = properties; }

    @SuppressWarnings("unchecked")
    public <T> T get(ModelProperty<T> property) { return (T) properties.get(property); }

    public boolean has(ModelProperty<?> property) { return properties.containsKey(property); }

    public static final class ModelProperty<T> {}
}
