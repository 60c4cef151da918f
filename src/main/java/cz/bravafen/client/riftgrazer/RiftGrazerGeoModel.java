/*
 * Supplies GeckoLib with the geometry, texture and animation files for the rift grazer entity, all
 * under the slaves namespace. Each getter ignores the entity passed in and returns a shared
 * constant, so every rift grazer uses one model, skin and animation set. Differences in size come
 * from RiftGrazerGeoRenderer.
 */
package cz.bravafen.client.riftgrazer;

import cz.bravafen.entity.RiftGrazerEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class RiftGrazerGeoModel extends GeoModel<RiftGrazerEntity> {
    private static final ResourceLocation MODEL =
            ResourceLocation.fromNamespaceAndPath("slaves", "geo/rift_grazer.geo.json");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("slaves", "textures/entity/rift_grazer/rift_grazer.png");
    private static final ResourceLocation ANIMATION =
            ResourceLocation.fromNamespaceAndPath("slaves", "animations/rift_grazer.animation.json");

    @Override
    public ResourceLocation getModelResource(RiftGrazerEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(RiftGrazerEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(RiftGrazerEntity animatable) {
        return ANIMATION;
    }
}
