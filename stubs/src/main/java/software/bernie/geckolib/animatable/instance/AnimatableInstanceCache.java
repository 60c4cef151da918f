// Stand-in for GeckoLib: only what this mod calls.
package software.bernie.geckolib.animatable.instance;

import java.util.HashMap;
import java.util.Map;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;

// One AnimatableManager per instance id (a singleton cache serves every id with one manager);
// a manager is made on first request and registers the animatable's controllers.
public class AnimatableInstanceCache {
    protected final GeoAnimatable animatable;
    private final boolean singleton;
    private final Map<Long, AnimatableManager<?>> managers = new HashMap<>();

    public AnimatableInstanceCache(GeoAnimatable animatable, boolean singleton) {
        this.animatable = animatable;
        this.singleton = singleton;
    }

    @SuppressWarnings("unchecked")
    public <T extends GeoAnimatable> AnimatableManager<T> getManagerForId(long uniqueId) {
        return (AnimatableManager<T>) managers.computeIfAbsent(singleton ? 0L : uniqueId, id -> new AnimatableManager<>(animatable));
    }
}
