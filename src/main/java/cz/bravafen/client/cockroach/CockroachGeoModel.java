/*
 * Tells GeckoLib which geometry, texture and animation files to use for CockroachEntity; the
 * entity argument is ignored, so every cockroach shares the same assets.
 */
package cz.bravafen.client.cockroach;

import cz.bravafen.entity.CockroachEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class CockroachGeoModel extends GeoModel<CockroachEntity> {
    /**
     * These match the paths in CockroachDisplayModel and CockroachItemModel, and a renamed file
     * needs all three updated.
     */
    private static final ResourceLocation MODEL =
            ResourceLocation.fromNamespaceAndPath("slaves", "geo/cockroach.geo.json");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("slaves", "textures/entity/cockroach/cockroach.png");
    private static final ResourceLocation ANIMATION =
            ResourceLocation.fromNamespaceAndPath("slaves", "animations/cockroach.animation.json");

    @Override
    public ResourceLocation getModelResource(CockroachEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(CockroachEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(CockroachEntity animatable) {
        return ANIMATION;
    }
}
