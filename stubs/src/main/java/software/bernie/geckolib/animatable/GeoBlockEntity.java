// Stand-in for GeckoLib: only what this mod calls.
package software.bernie.geckolib.animatable;

import net.minecraft.world.level.block.entity.BlockEntity;

public interface GeoBlockEntity extends GeoAnimatable {
    @Override
    default double getTick(Object blockEntity) {
        BlockEntity be = (BlockEntity) blockEntity;
        return be.getLevel() == null ? 0 : be.getLevel().getGameTime();
    }

    // Triggers on this block entity's manager (the stand-in runs both sides in one process).
    default void triggerAnim(String controllerName, String animName) {
        getAnimatableInstanceCache().getManagerForId(0L).tryTriggerAnimation(controllerName, animName);
    }
}
