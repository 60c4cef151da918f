// Stand-in for GeckoLib: only what this mod calls.
package software.bernie.geckolib.animation;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

// Bones come from the model set with setActiveModel; no model files are read, so none by default.
public class AnimationProcessor<T extends GeoAnimatable> {
    private final Map<String, GeoBone> bones = new LinkedHashMap<>();

    public void setActiveModel(BakedGeoModel model) {
        bones.clear();
        model.topLevelBones().forEach(this::registerBone);
    }

    private void registerBone(GeoBone bone) {
        bones.put(bone.getName(), bone);
        bone.getChildBones().forEach(this::registerBone);
    }

    @Nullable public GeoBone getBone(String boneName) { return bones.get(boneName); }
    public Collection<GeoBone> getRegisteredBones() { return bones.values(); }
}
