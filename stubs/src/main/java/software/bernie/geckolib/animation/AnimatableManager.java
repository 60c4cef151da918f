// Stand-in for GeckoLib: only what this mod calls.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import software.bernie.geckolib.animatable.GeoAnimatable;

// Holds the controllers the animatable registers, by name.
public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public AnimatableManager(GeoAnimatable animatable) {
        ControllerRegistrar registrar = new ControllerRegistrar(new ArrayList<>());
        animatable.registerControllers(registrar);
        for (AnimationController<?> controller : registrar.controllers()) controllers.put(controller.getName(), (AnimationController<T>) controller);
    }

    // Starts the named triggerable animation on the named controller (or on every controller when null).
    public void tryTriggerAnimation(String controllerName, String animName) {
        for (AnimationController<T> controller : controllers.values()) {
            if (controllerName == null || controller.getName().equals(controllerName)) controller.tryTriggerAnimation(animName);
        }
    }

    public record ControllerRegistrar(List<AnimationController<? extends GeoAnimatable>> controllers) {
        public ControllerRegistrar add(AnimationController<?>... controllers) {
            this.controllers.addAll(List.of(controllers));
            return this;
        }

        public ControllerRegistrar remove(String name) {
            controllers.removeIf(controller -> controller.getName().equals(name));
            return this;
        }
    }
}
