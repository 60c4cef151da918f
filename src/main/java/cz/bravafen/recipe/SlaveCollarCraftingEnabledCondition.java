/*
 * Recipe-loading condition tied to the config's slave-acquisition switch: while
 * SlavesConfig.isSlaveAcquisitionEnabled returns false, recipes carrying this condition are
 * dropped at load. Its unit codec reads and writes no fields.
 */
package cz.bravafen.recipe;

import com.mojang.serialization.MapCodec;

import cz.bravafen.config.SlavesConfig;

import net.neoforged.neoforge.common.conditions.ICondition;

public record SlaveCollarCraftingEnabledCondition() implements ICondition {

    public static final SlaveCollarCraftingEnabledCondition INSTANCE = new SlaveCollarCraftingEnabledCondition();
    public static final MapCodec<SlaveCollarCraftingEnabledCondition> CODEC = MapCodec.unit(INSTANCE);

    @Override
    public boolean test(IContext context) {
        return SlavesConfig.isSlaveAcquisitionEnabled();
    }

    @Override
    public MapCodec<? extends ICondition> codec() {
        return CODEC;
    }
}
