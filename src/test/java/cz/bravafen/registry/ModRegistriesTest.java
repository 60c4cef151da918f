/*
 * Loads the mod and then walks every listed deferred register. Each register must have entries and
 * a registry under its name in the root registry. Each entry must already be bound, and it must
 * resolve to the same object that the registry holds under its id.
 */
package cz.bravafen.registry;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import cz.bravafen.brain.registry.SlaveBrainSensors;
import cz.bravafen.example.SlavesExample;
import cz.bravafen.recipe.ModRecipeConditions;
import cz.bravafen.recipe.ModRecipeSerializers;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import org.junit.jupiter.api.Test;

class ModRegistriesTest {
    @Test
    void everyDeferredRegisterEntryIsBoundToItsRegistryAfterLoad() {
        // Loading runs registration, so every holder is bound before the checks.
        SlavesExample.load();
        List<DeferredRegister<?>> registers = List.of(ModItems.ITEMS, ModBlocks.BLOCKS, ModBlockEntities.BLOCK_ENTITIES,
                ModEntities.ENTITY_TYPES, ModMenus.MENUS, ModCreativeTabs.CREATIVE_TABS, ModDataComponents.DATA_COMPONENT_TYPES,
                ModSounds.SOUND_EVENTS, ModAttachments.ATTACHMENT_TYPES, ModRecipeSerializers.SERIALIZERS,
                ModRecipeConditions.CONDITION_CODECS, ModLootModifiers.SERIALIZERS, ModBiomeModifiers.SERIALIZERS,
                SlaveBrainSensors.SENSOR_TYPES);
        for (DeferredRegister<?> register : registers) {
            // An empty register would pass the inner loop trivially, so emptiness is checked
            // first.
            assertFalse(register.getEntries().isEmpty(), register.getRegistryName().toString());
            // Each register's target registry is found by name in the root registry.
            Registry<?> registry = BuiltInRegistries.REGISTRY.get(register.getRegistryName());
            assertNotNull(registry, register.getRegistryName().toString());
            for (DeferredHolder<?, ?> holder : register.getEntries()) {
                // Bound by the register's own RegisterEvent listener, not looked up lazily later.
                assertNotNull(holder.getDelegate(), holder.getId().toString());
                // assertSame requires the holder and the registry to return one identical
                // instance, not merely equal ones.
                assertSame(holder.get(), registry.get(holder.getId()), holder.getId().toString());
            }
        }
    }
}
