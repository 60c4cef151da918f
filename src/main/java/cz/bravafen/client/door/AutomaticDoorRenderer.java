/*
 * Renders the automatic door block entity with GeckoLib, turning the model by the block's FACING
 * value and replacing the default culling with a render box from AutomaticDoorCollision and a
 * distance check from above the base block.
 */
package cz.bravafen.client.door;

import cz.bravafen.block.door.AutomaticDoorBlock;
import cz.bravafen.block.door.AutomaticDoorCollision;
import cz.bravafen.block.entity.door.AutomaticDoorBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class AutomaticDoorRenderer extends GeoBlockRenderer<AutomaticDoorBlockEntity> {
    public AutomaticDoorRenderer(BlockEntityRendererProvider.Context context) {
        super(new AutomaticDoorModel());
    }

    @Override
    protected Direction getFacing(AutomaticDoorBlockEntity animatable) {
        // The facing read from the block state sets how GeckoLib rotates the model.
        return animatable.getBlockState().getValue(AutomaticDoorBlock.FACING);
    }

    @Override
    public boolean shouldRenderOffScreen(AutomaticDoorBlockEntity blockEntity) {
        // Returning true asks the game not to skip the door when its own block is out of view.
        return true;
    }

    @Override
    public AABB getRenderBoundingBox(AutomaticDoorBlockEntity blockEntity) {
        return AutomaticDoorCollision.getWorldRenderBounds(
                blockEntity.getBlockPos(),
                blockEntity.getBlockState().getValue(AutomaticDoorBlock.FACING)
        );
    }

    @Override
    public boolean shouldRender(AutomaticDoorBlockEntity blockEntity, Vec3 camera) {
        // Measure the view distance from the middle of the tall door rather than its base block.
        Vec3 doorCenter = Vec3.atCenterOf(blockEntity.getBlockPos()).add(0.0D, 1.5D, 0.0D);
        // closerThan is a strict comparison, so a camera exactly at the view distance does not
        // draw the door.
        return camera.closerThan(doorCenter, this.getViewDistance());
    }
}
