/*
 * Gives the processing interface item the same geometry and animation files as the placed block.
 * Its texture is fixed to the block's unlit texture, since an item has no block state to choose
 * from.
 */
package cz.bravafen.client.processing;

import cz.bravafen.item.ProcessingInterfaceItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ProcessingInterfaceItemModel extends GeoModel<ProcessingInterfaceItem> {
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("slaves", "geo/processing_interface.geo.json");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("slaves", "textures/block/processing_interface.png");
    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("slaves", "animations/processing_interface.animation.json");

    @Override
    public ResourceLocation getModelResource(ProcessingInterfaceItem animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(ProcessingInterfaceItem animatable) {
        // This is the same path as the block model's TEXTURE_OFF, so the item always looks like an
        // unlinked, idle block.
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(ProcessingInterfaceItem animatable) {
        return ANIMATION;
    }
}
