// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ModelEvent extends Event {
    // The extra models to load; no model files are loaded by the stand-in.
    public static class RegisterAdditional extends ModelEvent implements IModBusEvent {
        private final Set<ModelResourceLocation> models = new LinkedHashSet<>();

        public void register(ModelResourceLocation model) { models.add(model); }
    }
}
