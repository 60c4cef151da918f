/*
 * Recipe-loading condition that keeps a recipe only while the landmine-crafting config option is
 * on. Its unit codec means the condition's JSON carries no fields and always decodes to INSTANCE.
 */
package cz.bravafen.recipe;

import com.mojang.serialization.MapCodec;

import cz.bravafen.config.SlavesConfig;

import net.neoforged.neoforge.common.conditions.ICondition;

public record LandmineCraftingEnabledCondition() implements ICondition {

    public static final LandmineCraftingEnabledCondition INSTANCE = new LandmineCraftingEnabledCondition();
    public static final MapCodec<LandmineCraftingEnabledCondition> CODEC = MapCodec.unit(INSTANCE);

    @Override
    public boolean test(IContext context) {
        return SlavesConfig.isLandmineCraftingEnabled();
    }

    @Override
    public MapCodec<? extends ICondition> codec() {
        return CODEC;
    }
}
