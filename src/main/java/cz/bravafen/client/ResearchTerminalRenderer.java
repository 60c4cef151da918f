/*
 * Draws an extra screen model on a research terminal block entity, but only while its block state
 * says the terminal is linked. The SCANNING property picks one of two standalone baked models. The
 * model is turned about the block's vertical centre to match FACING and drawn full-bright through
 * a translucent buffer, so the screen ignores the light level around it.
 */
package cz.bravafen.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import cz.bravafen.block.ResearchTerminalBlock;
import cz.bravafen.block.entity.ResearchTerminalBlockEntity;
import cz.bravafen.registry.ModBlocks;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.RenderTypeHelper;
import net.neoforged.neoforge.client.model.data.ModelData;

public class ResearchTerminalRenderer implements BlockEntityRenderer<ResearchTerminalBlockEntity> {

    /**
     * Looked up through the model manager on every frame; a location that resolves to the missing
     * model makes render draw nothing.
     */
    private static final ModelResourceLocation IDLE_SCREEN = ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath("slaves", "block/research_terminal/idle_screen")
    );
    private static final ModelResourceLocation SCAN_SCREEN = ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath("slaves", "block/research_terminal/scan_screen")
    );

    /**
     * The context is not used and the renderer keeps no state, so one instance can serve every
     * terminal.
     */
    public ResearchTerminalRenderer(BlockEntityRendererProvider.Context ignored) {
    }

    @Override
    public void render(
            ResearchTerminalBlockEntity blockEntity,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay
    ) {
        BlockState state = blockEntity.getBlockState();
        // The block check must come first: getValue throws for a property the state lacks, so
        // LINKED is only read once the state is known to be a research terminal.
        if (!state.is(ModBlocks.RESEARCH_TERMINAL.get()) || !state.getValue(ResearchTerminalBlock.LINKED)) {
            return;
        }

        ModelManager modelManager = Minecraft.getInstance().getModelManager();
        BakedModel screenModel = modelManager.getModel(
                state.getValue(ResearchTerminalBlock.SCANNING)
                        ? SCAN_SCREEN
                        : IDLE_SCREEN
        );
        // Skips drawing instead of showing the missing-model cube when a screen model did not
        // load.
        if (screenModel == modelManager.getMissingModel()) {
            return;
        }

        Direction facing = state.getValue(ResearchTerminalBlock.FACING);
        // Moving to the block centre, rotating and moving back spins the model around the centre
        // instead of the block corner; push and pop keep this transform from reaching later
        // renderers.
        poseStack.pushPose();
        poseStack.translate(0.5D, 0.5D, 0.5D);
        poseStack.mulPose(Axis.YP.rotationDegrees(yRotationDegrees(facing)));
        poseStack.translate(-0.5D, -0.5D, -0.5D);
        BlockRenderDispatcher blockRenderer = Minecraft.getInstance().getBlockRenderer();
        ModelBlockRenderer modelRenderer = blockRenderer.getModelRenderer();
        // The same translucent type picks the entity buffer and is passed as the model's render
        // type, and FULL_BRIGHT replaces packedLight so the screen stays lit in darkness.
        RenderType renderType = RenderType.translucent();
        modelRenderer.renderModel(
                poseStack.last(),
                bufferSource.getBuffer(RenderTypeHelper.getEntityRenderType(renderType, false)),
                state,
                screenModel,
                1.0F,
                1.0F,
                1.0F,
                LightTexture.FULL_BRIGHT,
                packedOverlay,
                ModelData.EMPTY,
                renderType
        );
        poseStack.popPose();
    }

    @Override
    public boolean shouldRenderOffScreen(ResearchTerminalBlockEntity blockEntity) {
        // Returning true keeps the screen drawn even when the block entity's own position is
        // outside the view.
        return true;
    }

    @Override
    public AABB getRenderBoundingBox(ResearchTerminalBlockEntity blockEntity) {
        // For a block at (10, 64, 10) the box spans 9.75 to 11.25 in X and Z and 63.75 to 66.25 in
        // Y, leaving a margin around the block and an extra block of height above it.
        return new AABB(blockEntity.getBlockPos()).inflate(0.25D).expandTowards(0.0D, 1.0D, 0.0D);
    }

    /**
     * NORTH is the model's own orientation; EAST, SOUTH and WEST get 270, 180 and 90 degrees,
     * while UP and DOWN fall back to 0 so the switch covers every direction.
     */
    private static float yRotationDegrees(Direction facing) {
        return switch (facing) {
            case EAST -> 270.0F;
            case SOUTH -> 180.0F;
            case WEST -> 90.0F;
            case NORTH, UP, DOWN -> 0.0F;
        };
    }
}
