/*
 * Gives GeckoLib the geometry, texture and animation of the placed slavemaster block entity. It
 * uses the same three resource paths as SlaveMasterItemModel, so block and item look alike. The
 * getters return constants and never read the block entity, leaving facing to SlaveMasterRenderer.
 */
package cz.bravafen.client.slavemaster;

import cz.bravafen.block.entity.SlaveMasterBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class SlaveMasterModel extends GeoModel<SlaveMasterBlockEntity> {
    private static final ResourceLocation MODEL =
            ResourceLocation.fromNamespaceAndPath("slaves", "geo/slavemaster_9000.geo.json");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("slaves", "textures/block/slavemaster_9000.png");
    private static final ResourceLocation ANIMATION =
            ResourceLocation.fromNamespaceAndPath("slaves", "animations/slavemaster_9000.animation.json");

    @Override
    public ResourceLocation getModelResource(SlaveMasterBlockEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(SlaveMasterBlockEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(SlaveMasterBlockEntity animatable) {
        return ANIMATION;
    }
}
