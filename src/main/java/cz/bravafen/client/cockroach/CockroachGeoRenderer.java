/*
 * Draws CockroachEntity with GeckoLib, using a new CockroachGeoModel.
 */
package cz.bravafen.client.cockroach;

import cz.bravafen.entity.CockroachEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class CockroachGeoRenderer extends GeoEntityRenderer<CockroachEntity> {
    public CockroachGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new CockroachGeoModel());
        // Casts a shadow with a radius of 0.15 blocks under the entity.
        this.shadowRadius = 0.15F;
    }
}
