// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.client.model.geom.builders.LayerDefinition;

// Layer definitions registered through EntityRenderersEvent.RegisterLayerDefinitions; a layer
// without one bakes to an empty part.
public class EntityModelSet {
    private final Map<ModelLayerLocation, Supplier<LayerDefinition>> roots = new HashMap<>();

    public void register(ModelLayerLocation location, Supplier<LayerDefinition> definition) { roots.put(location, definition); }

    public ModelPart bakeLayer(ModelLayerLocation location) {
        Supplier<LayerDefinition> definition = roots.get(location);
        return definition == null ? new ModelPart(Map.of()) : definition.get().bakeRoot();
    }
}
