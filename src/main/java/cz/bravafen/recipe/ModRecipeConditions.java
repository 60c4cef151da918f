package cz.bravafen.recipe;

import com.mojang.serialization.MapCodec;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Registers the recipe load condition codecs. Recipe JSON names them by these ids, such as
 * slaves:landmine_crafting_enabled.
 */
public final class ModRecipeConditions {
    private ModRecipeConditions() {
    }

    public static final DeferredRegister<MapCodec<? extends ICondition>> CONDITION_CODECS =
            DeferredRegister.create(NeoForgeRegistries.Keys.CONDITION_CODECS, "slaves");

    public static final DeferredHolder<MapCodec<? extends ICondition>, MapCodec<LandmineCraftingEnabledCondition>> LANDMINE_CRAFTING_ENABLED =
            CONDITION_CODECS.register("landmine_crafting_enabled", () -> LandmineCraftingEnabledCondition.CODEC);

    public static final DeferredHolder<MapCodec<? extends ICondition>, MapCodec<SlaveCollarCraftingEnabledCondition>> SLAVE_COLLAR_CRAFTING_ENABLED =
            CONDITION_CODECS.register("slave_collar_crafting_enabled", () -> SlaveCollarCraftingEnabledCondition.CODEC);

    /**
     * Must be given the mod event bus; otherwise recipes carrying these conditions fail to load.
     */
    public static void register(IEventBus modEventBus) {
        CONDITION_CODECS.register(modEventBus);
    }
}
