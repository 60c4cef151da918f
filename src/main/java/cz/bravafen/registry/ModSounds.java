/*
 * Declares the mod's sound events under the "slaves" namespace and queues them on a deferred
 * register, which the IEventBus overload of register then attaches to the mod event bus.
 */
package cz.bravafen.registry;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSounds {
    /**
     * Must stay above the sound fields: static initializers run top to bottom, and each field
     * below calls register, which uses this register.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(Registries.SOUND_EVENT, "slaves");

    public static final Supplier<SoundEvent> AUTOMATIC_DOOR = register("automatic_door");
    public static final Supplier<SoundEvent> COMBUSTION_GENERATOR = register("combustion_generator");
    public static final Supplier<SoundEvent> ANTI_GRAVITY_DISK = register("anti_gravity_disk");
    public static final Supplier<SoundEvent> RESEARCH_TERMINAL = register("research_terminal");
    public static final Supplier<SoundEvent> SLAVEMASTER_9000 = register("slavemaster_9000");
    public static final Supplier<SoundEvent> SLAVE_RELEASE = register("slave_release");
    public static final Supplier<SoundEvent> MINING_DRILL = register("mining_drill");
    public static final Supplier<SoundEvent> RIFT_GRAZER_AMBIENT = register("rift_grazer_ambient");
    public static final Supplier<SoundEvent> RIFT_GRAZER_HURT = register("rift_grazer_hurt");
    public static final Supplier<SoundEvent> RIFT_GRAZER_DEATH = register("rift_grazer_death");

    private ModSounds() {}

    /**
     * Builds the id "slaves:<name>", reuses the same name as the registry key, and creates a
     * variable-range event, whose hearing distance scales with the volume it is played at.
     */
    private static Supplier<SoundEvent> register(String name) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("slaves", name);
        return SOUND_EVENTS.register(name, () -> SoundEvent.createVariableRangeEvent(id));
    }

    /**
     * Overload taking the event bus; call it once during mod setup, or none of the sounds above
     * get registered.
     */
    public static void register(IEventBus modEventBus) {
        SOUND_EVENTS.register(modEventBus);
    }
}
