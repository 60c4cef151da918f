/*
 * Points the cockroach display animatable at the cockroach geometry, entity texture and animation
 * file; every getter returns a constant whatever instance it is given.
 */
package cz.bravafen.client.cockroach;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class CockroachDisplayModel extends GeoModel<CockroachDisplayAnimatable> {
    /**
     * The same three paths appear in CockroachGeoModel and CockroachItemModel, so all three load
     * the same cockroach assets.
     */
    private static final ResourceLocation MODEL =
            ResourceLocation.fromNamespaceAndPath("slaves", "geo/cockroach.geo.json");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("slaves", "textures/entity/cockroach/cockroach.png");
    private static final ResourceLocation ANIMATION =
            ResourceLocation.fromNamespaceAndPath("slaves", "animations/cockroach.animation.json");

    @Override
    public ResourceLocation getModelResource(CockroachDisplayAnimatable animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(CockroachDisplayAnimatable animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(CockroachDisplayAnimatable animatable) {
        return ANIMATION;
    }
}
