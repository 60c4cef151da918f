/*
 * Supplies the goggles item's GeckoLib geometry, animation and one of two textures. Which texture
 * is returned depends on a flag that the renderer sets before each draw, not on the item passed
 * in.
 */
package cz.bravafen.client.nightvision;

import cz.bravafen.item.NightVisionGogglesItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class NightVisionGogglesItemModel extends GeoModel<NightVisionGogglesItem> {
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("slaves", "geo/nightvision_googles.geo.json");
    private static final ResourceLocation TEXTURE_OFF = ResourceLocation.fromNamespaceAndPath("slaves", "textures/item/nightvision_googles_off.png");
    private static final ResourceLocation TEXTURE_ON = ResourceLocation.fromNamespaceAndPath("slaves", "textures/item/nightvision_googles_on.png");
    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("slaves", "animations/nightvision_googles.animation.json");

    /**
     * The renderer shares one model instance across all stacks, so this flag holds whatever was
     * set for the stack drawn most recently.
     */
    private boolean useOnTexture;

    public void setUseOnTexture(boolean useOnTexture) {
        this.useOnTexture = useOnTexture;
    }

    @Override
    public ResourceLocation getModelResource(NightVisionGogglesItem animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(NightVisionGogglesItem animatable) {
        // The item argument is ignored; only the last value passed to setUseOnTexture decides
        // between the on and off textures.
        return useOnTexture ? TEXTURE_ON : TEXTURE_OFF;
    }

    @Override
    public ResourceLocation getAnimationResource(NightVisionGogglesItem animatable) {
        return ANIMATION;
    }
}
