// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.sounds;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

// Vanilla sound events, registered under minecraft:<name> when this class loads.
public final class SoundEvents {
    public static final SoundEvent HOE_TILL = register("item.hoe.till");

    private SoundEvents() {}

    private static SoundEvent register(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }
}
