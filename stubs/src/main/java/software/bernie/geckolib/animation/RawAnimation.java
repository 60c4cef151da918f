// Stand-in for GeckoLib: only what this mod calls.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {}

    public static RawAnimation begin() { return new RawAnimation(); }

    public RawAnimation thenPlay(String animationName) { return then(animationName, false); }
    public RawAnimation thenLoop(String animationName) { return then(animationName, true); }

    /**
     * This takes a loop flag, where GeckoLib takes a LoopType, so its other loop types and wait
     * stages cannot be expressed.
     */
    public RawAnimation then(String animationName, boolean loop) {
        stages.add(new Stage(animationName, loop));
        return this;
    }

    @Override public boolean equals(Object o) { return o instanceof RawAnimation r && r.stages.equals(stages); }
    @Override public int hashCode() { return stages.hashCode(); }
    @Override public String toString() { return "RawAnimation" + stages; }

    public record Stage(String animationName, boolean loop) {}
}
