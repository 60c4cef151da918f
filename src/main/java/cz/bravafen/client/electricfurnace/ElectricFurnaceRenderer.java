/*
 * Draws one item inside the furnace block on the client. Each frame, render reads the lit flag,
 * then the displayed item. It turns the pose to the block's facing and adds a time-based spin and
 * scale between a push/pop pair.
 */
package cz.bravafen.client.electricfurnace;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import cz.bravafen.block.ElectricFurnaceBlock;
import cz.bravafen.block.entity.ElectricFurnaceBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Renders the furnace's displayed input item as a spinning item while the
 * furnace is lit. Nothing is drawn when the furnace is unlit or the displayed
 * item is empty.
 */
public class ElectricFurnaceRenderer implements BlockEntityRenderer<ElectricFurnaceBlockEntity> {

    /**
     * Item position in block units, applied after the facing turn; with NORTH (no turn) a Z of
     * 0.3125 sits on the north half.
     */
    private static final float ITEM_X = 0.50625f;
    private static final float ITEM_Y = 0.4625f;
    private static final float ITEM_Z = 0.3125f;
    private static final float ITEM_SCALE = 0.4f;

    public ElectricFurnaceRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(ElectricFurnaceBlockEntity furnace, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        BlockState state = furnace.getBlockState();
        // A state without the LIT property counts as unlit, so nothing is drawn.
        boolean lit = state.hasProperty(ElectricFurnaceBlock.LIT) && state.getValue(ElectricFurnaceBlock.LIT);
        if (!lit) {
            return;
        }

        ItemStack stack = furnace.getDisplayedInputItem();
        if (stack.isEmpty()) {
            return;
        }
        Direction facing = state.hasProperty(ElectricFurnaceBlock.FACING)
                ? state.getValue(ElectricFurnaceBlock.FACING) : Direction.NORTH;
        // NORTH and any other direction, including UP and DOWN, fall to 0 degrees.
        float yRot = switch (facing) {
            case SOUTH -> 180f;
            case EAST -> 270f;
            case WEST -> 90f;
            default -> 0f;
        };

        Level level = furnace.getLevel();
        // Light is sampled at the block position when a level exists; otherwise the passed-in
        // light is used.
        int light = level != null ? LevelRenderer.getLightColor(level, furnace.getBlockPos()) : packedLight;

        poseStack.pushPose();
        // Rotating between these two translates turns about the block centre, not the corner at
        // the origin.
        poseStack.translate(0.5, 0, 0.5);
        poseStack.mulPose(Axis.YP.rotationDegrees(yRot));
        poseStack.translate(-0.5, 0, -0.5);
        poseStack.translate(ITEM_X, ITEM_Y, ITEM_Z);
        // Four degrees per game tick, with partialTick smoothing between ticks; tick 100 plus 0.5
        // gives 402 degrees.
        float spin = (level != null ? level.getGameTime() + partialTick : 0f) * 4f;
        poseStack.mulPose(Axis.YP.rotationDegrees(spin));
        poseStack.scale(ITEM_SCALE, ITEM_SCALE, ITEM_SCALE);
        ItemRenderer itemRenderer = Minecraft.getInstance().getItemRenderer();
        itemRenderer.renderStatic(stack, ItemDisplayContext.GROUND, light, packedOverlay, poseStack, bufferSource, level, 0);
        // Undoes every transform above so the shared stack is unchanged for later renderers.
        poseStack.popPose();
    }
}
