/*
 * Gives GeckoLib the geometry, texture and animation locations for AntiGravityDiskItem; the item
 * argument is never read, so every stack renders with the same constant assets.
 */
package cz.bravafen.client.antigravity;

import cz.bravafen.item.AntiGravityDiskItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class AntiGravityDiskItemModel extends GeoModel<AntiGravityDiskItem> {
    /**
     * These locations duplicate those in AntiGravityDiskGeoModel, so renaming a file takes edits
     * in both classes for the two models to keep matching.
     */
    private static final ResourceLocation MODEL =
            ResourceLocation.fromNamespaceAndPath("slaves", "geo/anti_gravity_disk.geo.json");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("slaves", "textures/block/anti_gravity_disk.png");
    private static final ResourceLocation ANIMATION =
            ResourceLocation.fromNamespaceAndPath("slaves", "animations/anti_gravity_disk.animation.json");

    @Override
    public ResourceLocation getModelResource(AntiGravityDiskItem animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(AntiGravityDiskItem animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(AntiGravityDiskItem animatable) {
        return ANIMATION;
    }
}
