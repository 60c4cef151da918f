/*
 * Supplies GeckoLib with the mining drill's geometry, texture and animation locations. Each getter
 * ignores its animatable argument and returns a shared constant, so every drill instance uses the
 * same three resources.
 */
package cz.bravafen.client.drill;

import cz.bravafen.item.MiningDrillItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MiningDrillModel extends GeoModel<MiningDrillItem> {

    /**
     * All three locations share the "slaves" namespace, so the files are looked up under that
     * namespace's assets.
     */
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("slaves", "geo/mining_drill.geo.json");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("slaves", "textures/item/mining_drill.png");
    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("slaves", "animations/mining_drill.animation.json");

    @Override
    public ResourceLocation getModelResource(MiningDrillItem animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(MiningDrillItem animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(MiningDrillItem animatable) {
        return ANIMATION;
    }
}
