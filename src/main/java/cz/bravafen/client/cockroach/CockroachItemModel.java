/*
 * Supplies cockroach geometry, texture and animation locations for LiveCockroachItem; the item
 * argument is unread, so every stack shows the same model.
 */
package cz.bravafen.client.cockroach;

import cz.bravafen.item.LiveCockroachItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class CockroachItemModel extends GeoModel<LiveCockroachItem> {
    /**
     * The same paths as the cockroach entity and display models, so the held item matches them.
     */
    private static final ResourceLocation MODEL =
            ResourceLocation.fromNamespaceAndPath("slaves", "geo/cockroach.geo.json");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("slaves", "textures/entity/cockroach/cockroach.png");
    private static final ResourceLocation ANIMATION =
            ResourceLocation.fromNamespaceAndPath("slaves", "animations/cockroach.animation.json");

    @Override
    public ResourceLocation getModelResource(LiveCockroachItem animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(LiveCockroachItem animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(LiveCockroachItem animatable) {
        return ANIMATION;
    }
}
