/*
 * Gives GeckoLib the automatic door geometry, texture and animation locations for
 * AutomaticDoorItem; each getter ignores its argument and returns a fixed location.
 */
package cz.bravafen.client.door;

import cz.bravafen.item.AutomaticDoorItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class AutomaticDoorItemModel extends GeoModel<AutomaticDoorItem> {
    /**
     * These paths match AutomaticDoorModel, so the item and the placed block entity use the same
     * files.
     */
    private static final ResourceLocation MODEL =
            ResourceLocation.fromNamespaceAndPath("slaves", "geo/automatic_door.geo.json");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("slaves", "textures/block/automatic_door.png");
    private static final ResourceLocation ANIMATION =
            ResourceLocation.fromNamespaceAndPath("slaves", "animations/automatic_door.animation.json");

    @Override
    public ResourceLocation getModelResource(AutomaticDoorItem animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(AutomaticDoorItem animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(AutomaticDoorItem animatable) {
        return ANIMATION;
    }
}
