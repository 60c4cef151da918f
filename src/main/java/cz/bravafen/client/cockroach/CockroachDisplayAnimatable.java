/*
 * Provides one shared GeckoLib animatable, exposed as INSTANCE behind a private constructor, that
 * loops the cockroach's "animation.idle" clip on a controller named idle; all users share its
 * single cache and the global render clock.
 */
package cz.bravafen.client.cockroach;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;
import software.bernie.geckolib.util.RenderUtil;

public final class CockroachDisplayAnimatable implements GeoAnimatable {
    public static final CockroachDisplayAnimatable INSTANCE = new CockroachDisplayAnimatable();

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.idle");

    /**
     * The true flag asks GeckoLib for a singleton-style cache, matching the single INSTANCE.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this, true);

    private CockroachDisplayAnimatable() {
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition of 0 ticks starts the loop at once, and setAndContinue keeps it running
        // each frame.
        controllers.add(new AnimationController<>(this, "idle", 0, state -> state.setAndContinue(IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public double getTick(Object animatable) {
        // Global client render time, not a per-object age, sets the animation time.
        return RenderUtil.getCurrentTick();
    }
}
