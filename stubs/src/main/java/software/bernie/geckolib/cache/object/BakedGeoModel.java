// Stand-in for GeckoLib: only what this mod calls.
package software.bernie.geckolib.cache.object;

import java.util.List;

public record BakedGeoModel(List<GeoBone> topLevelBones) {}
