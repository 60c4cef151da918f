// Stand-in for GeckoLib: only what this mod calls.
package software.bernie.geckolib.animatable.client;

import javax.annotation.Nullable;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;

public interface GeoRenderProvider {
    @Nullable
    default BlockEntityWithoutLevelRenderer getGeoItemRenderer() { return null; }
}
