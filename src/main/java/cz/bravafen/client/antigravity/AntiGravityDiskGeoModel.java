/*
 * Maps the anti-gravity disk animatable to its geometry, texture and animation files in the slaves
 * namespace; each getter ignores its argument and returns a fixed location, so every instance
 * renders with the same assets.
 */
package cz.bravafen.client.antigravity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class AntiGravityDiskGeoModel extends GeoModel<AntiGravityDiskAnimatable> {
    /**
     * These paths equal those in AntiGravityDiskItemModel, so both models load identical files.
     */
    private static final ResourceLocation MODEL =
            ResourceLocation.fromNamespaceAndPath("slaves", "geo/anti_gravity_disk.geo.json");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("slaves", "textures/block/anti_gravity_disk.png");
    private static final ResourceLocation ANIMATION =
            ResourceLocation.fromNamespaceAndPath("slaves", "animations/anti_gravity_disk.animation.json");

    @Override
    public ResourceLocation getModelResource(AntiGravityDiskAnimatable animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(AntiGravityDiskAnimatable animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(AntiGravityDiskAnimatable animatable) {
        return ANIMATION;
    }
}
