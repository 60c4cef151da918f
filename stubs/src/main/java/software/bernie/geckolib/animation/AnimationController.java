// Stand-in for GeckoLib: only what this mod calls.
package software.bernie.geckolib.animation;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import software.bernie.geckolib.animatable.GeoAnimatable;

// Keeps the animation its handler last chose and its speed; no animation is played.
public class AnimationController<T extends GeoAnimatable> {
    protected final T animatable;
    protected final String name;
    protected final int transitionLength;
    /**
     * This stub never calls the handler, while GeckoLib runs it on each render pass to pick the
     * animation.
     */
    protected final AnimationStateHandler<T> stateHandler;
    @Nullable protected RawAnimation currentRawAnimation;
    protected double animationSpeed = 1.0;
    protected final Map<String, RawAnimation> triggerableAnimations = new HashMap<>();
    @Nullable protected RawAnimation triggeredAnimation;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> animationHandler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = animationHandler;
    }

    public String getName() { return name; }
    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) { triggerableAnimations.put(name, animation); return this; }
    @Nullable public RawAnimation getTriggeredAnimation() { return triggeredAnimation; }

    public boolean tryTriggerAnimation(String animName) {
        RawAnimation animation = triggerableAnimations.get(animName);
        if (animation == null) return false;
        // The animation stays set until something replaces it, whereas GeckoLib clears a triggered
        // animation once it has played and hands control back to the handler.
        triggeredAnimation = animation;
        currentRawAnimation = animation;
        return true;
    }

    public void setAnimation(RawAnimation rawAnimation) { this.currentRawAnimation = rawAnimation; }
    @Nullable public RawAnimation getCurrentRawAnimation() { return currentRawAnimation; }
    public void setAnimationSpeed(double speed) { this.animationSpeed = speed; }
    public double getAnimationSpeed() { return animationSpeed; }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
