/*
 * Supplies the placed processing interface's GeckoLib geometry and animation, and picks one of
 * three textures from its block state. The WORKING property is checked before LINKED, so a block
 * that is both shows the active texture.
 */
package cz.bravafen.client.processing;

import cz.bravafen.block.ProcessingInterfaceBlock;
import cz.bravafen.block.entity.ProcessingInterfaceBlockEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.model.GeoModel;

public class ProcessingInterfaceModel extends GeoModel<ProcessingInterfaceBlockEntity> {
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("slaves", "geo/processing_interface.geo.json");
    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("slaves", "animations/processing_interface.animation.json");
    private static final ResourceLocation TEXTURE_OFF = ResourceLocation.fromNamespaceAndPath("slaves", "textures/block/processing_interface.png");
    private static final ResourceLocation TEXTURE_IDLE = ResourceLocation.fromNamespaceAndPath("slaves", "textures/block/processing_interface_idle.png");
    private static final ResourceLocation TEXTURE_ACTIVE = ResourceLocation.fromNamespaceAndPath("slaves", "textures/block/processing_interface_active.png");

    @Override
    public ResourceLocation getModelResource(ProcessingInterfaceBlockEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(ProcessingInterfaceBlockEntity animatable) {
        // hasProperty guards each read, because getValue throws when the state lacks the property;
        // such a state falls through to the off texture.
        BlockState state = animatable.getBlockState();
        if (state.hasProperty(ProcessingInterfaceBlock.WORKING) && state.getValue(ProcessingInterfaceBlock.WORKING)) {
            return TEXTURE_ACTIVE;
        }
        // Reached only when WORKING is absent or false: LINKED true gives idle, and with neither
        // set the off texture is used.
        if (state.hasProperty(ProcessingInterfaceBlock.LINKED) && state.getValue(ProcessingInterfaceBlock.LINKED)) {
            return TEXTURE_IDLE;
        }
        return TEXTURE_OFF;
    }

    @Override
    public ResourceLocation getAnimationResource(ProcessingInterfaceBlockEntity animatable) {
        return ANIMATION;
    }
}
