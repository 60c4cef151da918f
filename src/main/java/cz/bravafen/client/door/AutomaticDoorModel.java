/*
 * Maps AutomaticDoorBlockEntity to the automatic door geometry, texture and animation files; each
 * getter returns a constant and never reads the block entity, so all doors share one asset set.
 */
package cz.bravafen.client.door;

import cz.bravafen.block.entity.door.AutomaticDoorBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class AutomaticDoorModel extends GeoModel<AutomaticDoorBlockEntity> {
    /**
     * AutomaticDoorItemModel repeats these three paths, so a rename must be made in both classes
     * to keep them matching.
     */
    private static final ResourceLocation MODEL =
            ResourceLocation.fromNamespaceAndPath("slaves", "geo/automatic_door.geo.json");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("slaves", "textures/block/automatic_door.png");
    private static final ResourceLocation ANIMATION =
            ResourceLocation.fromNamespaceAndPath("slaves", "animations/automatic_door.animation.json");

    @Override
    public ResourceLocation getModelResource(AutomaticDoorBlockEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(AutomaticDoorBlockEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(AutomaticDoorBlockEntity animatable) {
        return ANIMATION;
    }
}
