// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.common.conditions;

import com.mojang.serialization.MapCodec;

public interface ICondition {
    boolean test(IContext context);

    MapCodec<? extends ICondition> codec();

    interface IContext {
        IContext EMPTY = new IContext() {};
    }
}
