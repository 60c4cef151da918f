package cz.bravafen.client.antigravity;

import software.bernie.geckolib.renderer.GeoObjectRenderer;

/**
 * Draws the shared disk animatable. The caller sets the instance id before each render, so each
 * player keeps its own animation state in the singleton cache.
 */
public class AntiGravityDiskGeoRenderer extends GeoObjectRenderer<AntiGravityDiskAnimatable> {
    private long instanceId;

    public AntiGravityDiskGeoRenderer() {
        super(new AntiGravityDiskGeoModel());
    }

    public void setInstanceId(long instanceId) {
        this.instanceId = instanceId;
    }

    @Override
    public long getInstanceId(AntiGravityDiskAnimatable animatable) {
        return this.instanceId;
    }
}
