// Stand-in for GeckoLib: only what this mod calls.
package software.bernie.geckolib.animatable;

import net.minecraft.world.entity.Entity;

public interface GeoEntity extends GeoAnimatable {
    @Override default double getTick(Object entity) { return ((Entity) entity).tickCount; }

    // Triggers on this entity's own manager (the stand-in runs both sides in one process).
    default void triggerAnim(String controllerName, String animName) {
        getAnimatableInstanceCache().getManagerForId(((Entity) this).getId()).tryTriggerAnimation(controllerName, animName);
    }
}
