/*
 * Supplies one shared GeckoLib animatable, reached through INSTANCE behind a private constructor,
 * that loops the disk's "active" clip on a controller named spin, so every caller shares one cache
 * and one clock.
 */
package cz.bravafen.client.antigravity;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;
import software.bernie.geckolib.util.RenderUtil;

public final class AntiGravityDiskAnimatable implements GeoAnimatable {
    public static final AntiGravityDiskAnimatable INSTANCE = new AntiGravityDiskAnimatable();

    private static final RawAnimation ACTIVE = RawAnimation.begin().thenLoop("active");

    /**
     * The true flag asks GeckoLib for a singleton-style cache, which fits the single INSTANCE.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this, true);

    private AntiGravityDiskAnimatable() {
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition of 0 ticks starts the loop at once, and setAndContinue keeps it playing on
        // each frame.
        controllers.add(new AnimationController<>(this, "spin", 0, state -> state.setAndContinue(ACTIVE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public double getTick(Object animatable) {
        // The client's global render tick drives animation time, so every use stays in phase.
        return RenderUtil.getCurrentTick();
    }
}
