package cz.bravafen.client.cockroach;

import software.bernie.geckolib.renderer.GeoObjectRenderer;

/**
 * Draws the shared cockroach display animatable. The caller sets the instance id before each
 * render, so each displayed cockroach keeps its own animation state in the singleton cache.
 */
public class CockroachDisplayRenderer extends GeoObjectRenderer<CockroachDisplayAnimatable> {
    private long instanceId;

    public CockroachDisplayRenderer() {
        super(new CockroachDisplayModel());
    }

    public void setInstanceId(long instanceId) {
        this.instanceId = instanceId;
    }

    @Override
    public long getInstanceId(CockroachDisplayAnimatable animatable) {
        return this.instanceId;
    }
}
