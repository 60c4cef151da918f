/*
 * Draws the placed processing interface with GeckoLib, turning the model to match the FACING
 * property of its block state.
 */
package cz.bravafen.client.processing;

import cz.bravafen.block.ProcessingInterfaceBlock;
import cz.bravafen.block.entity.ProcessingInterfaceBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class ProcessingInterfaceRenderer extends GeoBlockRenderer<ProcessingInterfaceBlockEntity> {
    public ProcessingInterfaceRenderer(BlockEntityRendererProvider.Context context) {
        super(new ProcessingInterfaceModel());
    }

    @Override
    protected net.minecraft.core.Direction getFacing(ProcessingInterfaceBlockEntity animatable) {
        // Unlike the texture lookup in the model, this reads FACING without first checking that
        // the state has it.
        return animatable.getBlockState().getValue(ProcessingInterfaceBlock.FACING);
    }
}
