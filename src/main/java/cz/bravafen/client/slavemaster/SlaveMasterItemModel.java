/*
 * Points GeckoLib at the slavemaster_9000 geometry, texture and animation for the item form of the
 * slavemaster. The three paths match those in SlaveMasterModel, so the held item and the placed
 * block share assets. Each getter ignores its argument and returns a shared constant.
 */
package cz.bravafen.client.slavemaster;

import cz.bravafen.item.SlaveMasterItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class SlaveMasterItemModel extends GeoModel<SlaveMasterItem> {
    private static final ResourceLocation MODEL =
            ResourceLocation.fromNamespaceAndPath("slaves", "geo/slavemaster_9000.geo.json");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("slaves", "textures/block/slavemaster_9000.png");
    private static final ResourceLocation ANIMATION =
            ResourceLocation.fromNamespaceAndPath("slaves", "animations/slavemaster_9000.animation.json");

    @Override
    public ResourceLocation getModelResource(SlaveMasterItem animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(SlaveMasterItem animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(SlaveMasterItem animatable) {
        return ANIMATION;
    }
}
