// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.Direction;

public interface SpawnPlacementTypes {
    SpawnPlacementType NO_RESTRICTIONS = (level, pos, type) -> true;
    /**
     * Any fluid passes both checks here, unlike Minecraft, which needs water for IN_WATER and lava
     * for IN_LAVA.
     */
    SpawnPlacementType IN_WATER = (level, pos, type) -> !level.getBlockState(pos).getFluidState().isEmpty();
    SpawnPlacementType IN_LAVA = (level, pos, type) -> !level.getBlockState(pos).getFluidState().isEmpty();
    SpawnPlacementType ON_GROUND = (level, pos, type) -> level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)
            && level.getBlockState(pos).isAir() && level.getBlockState(pos.above()).isAir();
}
