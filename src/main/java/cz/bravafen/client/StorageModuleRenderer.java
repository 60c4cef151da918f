/*
 * Draws the storage module's block model through its block entity, and only from the lower half; a
 * block entity on the upper half draws nothing. The model is lit with the brighter of the two
 * halves' light, tinted with the block colour for tint index 0, and rendered once for each render
 * type the model reports, converted to an entity render type.
 */
package cz.bravafen.client;

import com.mojang.blaze3d.vertex.PoseStack;

import cz.bravafen.block.StorageModuleBlock;
import cz.bravafen.block.entity.StorageModuleBlockEntity;
import cz.bravafen.registry.ModBlocks;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.neoforge.client.RenderTypeHelper;
import net.neoforged.neoforge.client.model.data.ModelData;

public class StorageModuleRenderer implements BlockEntityRenderer<StorageModuleBlockEntity> {
    public StorageModuleRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(
            StorageModuleBlockEntity blockEntity,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay
    ) {
        var level = blockEntity.getLevel();
        // A block entity not yet attached to a level has nothing to read light or state from.
        if (level == null) {
            return;
        }

        BlockPos rootPos = blockEntity.getBlockPos();
        BlockState rootState = level.getBlockState(rootPos);
        // This also returns early when the block at this position is no longer a storage module.
        if (!rootState.is(ModBlocks.STORAGE_MODULE.get())
                || rootState.getValue(StorageModuleBlock.HALF) != DoubleBlockHalf.LOWER) {
            return;
        }

        BlockPos upperPos = rootPos.above();
        BlockState upperState = level.getBlockState(upperPos);
        int rootLight = LevelRenderer.getLightColor(level, rootState, rootPos);
        // If the block above is not a storage module, the lower half's own light is used, so the
        // max below changes nothing.
        int upperLight = upperState.is(ModBlocks.STORAGE_MODULE.get())
                ? LevelRenderer.getLightColor(level, upperState, upperPos)
                : rootLight;
        int renderLight = maxPackedLight(rootLight, upperLight);

        var dispatcher = Minecraft.getInstance().getBlockRenderer();
        BakedModel model = dispatcher.getBlockModel(rootState);
        ModelBlockRenderer modelRenderer = dispatcher.getModelRenderer();
        // The colour is packed as 0xRRGGBB; for example, 0xFF8000 gives r = 1.0, g = 128/255 ≈
        // 0.502 and b = 0.
        int color = Minecraft.getInstance().getBlockColors().getColor(rootState, level, rootPos, 0);
        float r = ((color >> 16) & 0xFF) / 255.0F;
        float g = ((color >> 8) & 0xFF) / 255.0F;
        float b = (color & 0xFF) / 255.0F;

        ModelData modelData = ModelData.EMPTY;
        // A fixed seed keeps random model choices the same on every frame, so the model does not
        // flicker between variants.
        RandomSource random = RandomSource.create(42L);
        for (RenderType renderType : model.getRenderTypes(rootState, random, modelData)) {
            modelRenderer.renderModel(
                    poseStack.last(),
                    bufferSource.getBuffer(RenderTypeHelper.getEntityRenderType(renderType, false)),
                    rootState,
                    model,
                    r,
                    g,
                    b,
                    renderLight,
                    packedOverlay,
                    modelData,
                    renderType
            );
        }
    }

    /**
     * Packed light holds block light in the low 16 bits and sky light in the high 16 bits, and
     * each half is maximised separately. Example: 0x000000F0 (block only) and 0x00F00000 (sky
     * only) give 0x00F000F0, a value brighter than either input.
     */
    private static int maxPackedLight(int first, int second) {
        int block = Math.max(first & 0xFFFF, second & 0xFFFF);
        int sky = Math.max((first >> 16) & 0xFFFF, (second >> 16) & 0xFFFF);
        return block | (sky << 16);
    }
}
