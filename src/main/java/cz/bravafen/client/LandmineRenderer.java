/*
 * Draws a landmine block entity either as the plain landmine model or, when it carries a
 * camouflage block state, as the landmine shape painted with that block's top texture and tint.
 * render picks the branch: with no camouflage, or when the local player has camouflage vision, the
 * landmine is drawn through the block model renderer. Otherwise resolveTopFace picks a sprite and
 * tint index from the camouflage model, and each landmine quad is copied with its UVs remapped to
 * that sprite and drawn in the tint color. If no sprite can be found, the plain model is drawn
 * instead.
 */
package cz.bravafen.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import cz.bravafen.block.LandmineBlock;
import cz.bravafen.block.camouflage.CamouflageVision;
import cz.bravafen.block.entity.LandmineBlockEntity;
import cz.bravafen.registry.ModBlocks;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

public class LandmineRenderer implements BlockEntityRenderer<LandmineBlockEntity> {
    /**
     * Used both to look up baked models and to tesselate whole blocks on the plain path.
     */
    private final BlockRenderDispatcher blockRenderer;

    public LandmineRenderer(BlockEntityRendererProvider.Context context) {
        this.blockRenderer = context.getBlockRenderDispatcher();
    }

    @Override
    public void render(
            LandmineBlockEntity blockEntity,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay
    ) {
        Level level = blockEntity.getLevel();
        if (level == null) {
            return;
        }
        BlockPos pos = blockEntity.getBlockPos();
        // The default state is always drawn, so state properties of the placed block do not change
        // the model shown.
        BlockState landmineState = ModBlocks.LANDMINE.get().defaultBlockState();
        Player player = Minecraft.getInstance().player;
        // Vision lets the local player see through the disguise; with no local player the mine
        // stays disguised.
        boolean reveal = player != null && CamouflageVision.hasVision(player);
        if (!blockEntity.hasCamouflage() || reveal) {
            this.renderBlockState(landmineState, level, pos, poseStack, bufferSource, packedLight);
            return;
        }
        this.renderCamouflaged(blockEntity.getCamouflageState(), landmineState, level, pos, poseStack, bufferSource, packedLight);
    }

    private void renderCamouflaged(
            BlockState camouflage,
            BlockState landmineState,
            Level level,
            BlockPos pos,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight
    ) {
        // Null only when the camouflage model has no up-facing quad and no particle sprite.
        TopFace topFace = this.resolveTopFace(camouflage, level, pos);
        if (topFace == null) {
            this.renderBlockState(landmineState, level, pos, poseStack, bufferSource, packedLight);
            return;
        }
        float red = 1.0F;
        float green = 1.0F;
        float blue = 1.0F;
        // A negative tint index means the face is untinted, so the color stays white (1, 1, 1) and
        // the sprite keeps its own colors.
        if (topFace.tintIndex() >= 0) {
            int color = Minecraft.getInstance().getBlockColors().getColor(camouflage, level, pos, topFace.tintIndex());
            // A result of -1 (0xFFFFFFFF) is treated as no tint; otherwise each channel is split
            // out, e.g. 0x7FB238 gives red 127/255 ≈ 0.498, green 178/255 ≈ 0.698, blue 56/255 ≈
            // 0.220.
            if (color != -1) {
                red = ((color >> 16) & 0xFF) / 255.0F;
                green = ((color >> 8) & 0xFF) / 255.0F;
                blue = (color & 0xFF) / 255.0F;
            }
        }
        BakedModel mineModel = this.blockRenderer.getBlockModel(landmineState);
        // Seeding from the block position keeps any random model choice the same from frame to
        // frame.
        RandomSource random = RandomSource.create(landmineState.getSeed(pos));
        ModelData modelData = ModelData.EMPTY;
        poseStack.pushPose();
        // For each render type the unculled quads (null side) and the quads of all six sides are
        // painted, so no face is culled against neighbouring blocks.
        for (RenderType renderType : mineModel.getRenderTypes(landmineState, random, modelData)) {
            VertexConsumer buffer = bufferSource.getBuffer(renderType);
            this.paintQuads(
                    mineModel.getQuads(landmineState, null, random, modelData, renderType),
                    topFace.sprite(),
                    red, green, blue,
                    poseStack, buffer, packedLight
            );
            for (Direction direction : Direction.values()) {
                this.paintQuads(
                        mineModel.getQuads(landmineState, direction, random, modelData, renderType),
                        topFace.sprite(),
                        red, green, blue,
                        poseStack, buffer, packedLight
                );
            }
        }
        poseStack.popPose();
    }

    private void paintQuads(
            List<BakedQuad> quads,
            TextureAtlasSprite topSprite,
            float red,
            float green,
            float blue,
            PoseStack poseStack,
            VertexConsumer buffer,
            int packedLight
    ) {
        for (BakedQuad quad : quads) {
            BakedQuad painted = retextureWithTop(quad, topSprite);
            buffer.putBulkData(poseStack.last(), painted, red, green, blue, 1.0F, packedLight, OverlayTexture.NO_OVERLAY);
        }
    }

    // Maps the top sprite onto every vertex by its x/z position, so all faces show the camouflage top texture.
    private static BakedQuad retextureWithTop(BakedQuad quad, TextureAtlasSprite topSprite) {
        // Cloned so the model's own quad data is not changed; each frame builds fresh copies.
        int[] data = quad.getVertices().clone();
        // Ints per vertex, with four vertices per quad; the indices below take x at 0, z at 2 and
        // the U/V pair at 4 and 5.
        int stride = data.length / 4;
        for (int vertex = 0; vertex < 4; vertex++) {
            int offset = vertex * stride;
            float x = Float.intBitsToFloat(data[offset]);
            float z = Float.intBitsToFloat(data[offset + 2]);
            // Block-space x and z, clamped to 0..1, become fractions across the sprite, e.g. x =
            // 0.25 lands a quarter of the way along U. A face in the x/y plane has the same z at
            // all four vertices, so its V is constant and it shows a single row of the sprite.
            data[offset + 4] = Float.floatToRawIntBits(topSprite.getU(clamp01(x)));
            data[offset + 5] = Float.floatToRawIntBits(topSprite.getV(clamp01(z)));
        }
        // The copy gets tint index -1; the tint is instead passed as the color when the quad is
        // drawn.
        return new BakedQuad(data, -1, quad.getDirection(), topSprite, quad.isShade());
    }

    private static float clamp01(float value) {
        if (value < 0.0F) {
            return 0.0F;
        }
        if (value > 1.0F) {
            return 1.0F;
        }
        return value;
    }

    /**
     * Looks in three places in turn: the first quad of the UP side list in any render type, then
     * any unculled quad facing UP, then the model's particle sprite with no tint.
     */
    private @Nullable TopFace resolveTopFace(BlockState camouflage, Level level, BlockPos pos) {
        BakedModel model = this.blockRenderer.getBlockModel(camouflage);
        RandomSource random = RandomSource.create(camouflage.getSeed(pos));
        // The camouflage model receives model data from the level at pos, while the landmine model
        // is always drawn with empty model data.
        ModelData modelData = model.getModelData(level, pos, camouflage, ModelData.EMPTY);
        for (RenderType renderType : model.getRenderTypes(camouflage, random, modelData)) {
            List<BakedQuad> upQuads = model.getQuads(camouflage, Direction.UP, random, modelData, renderType);
            if (!upQuads.isEmpty()) {
                BakedQuad quad = upQuads.get(0);
                return new TopFace(quad.getSprite(), quad.getTintIndex());
            }
        }
        for (RenderType renderType : model.getRenderTypes(camouflage, random, modelData)) {
            List<BakedQuad> general = model.getQuads(camouflage, null, random, modelData, renderType);
            for (BakedQuad quad : general) {
                if (quad.getDirection() == Direction.UP) {
                    return new TopFace(quad.getSprite(), quad.getTintIndex());
                }
            }
        }
        TextureAtlasSprite particle = model.getParticleIcon(modelData);
        return particle == null ? null : new TopFace(particle, -1);
    }

    private void renderBlockState(
            BlockState state,
            Level level,
            BlockPos pos,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight
    ) {
        poseStack.pushPose();
        RandomSource random = RandomSource.create(state.getSeed(pos));
        ModelData modelData = ModelData.EMPTY;
        // Light is taken from the level at pos during tesselation; passing false draws every face,
        // whatever the neighbouring blocks are.
        for (RenderType renderType : this.blockRenderer.getBlockModel(state).getRenderTypes(state, random, modelData)) {
            VertexConsumer buffer = bufferSource.getBuffer(renderType);
            this.blockRenderer.getModelRenderer().tesselateBlock(
                    level,
                    this.blockRenderer.getBlockModel(state),
                    state,
                    pos,
                    poseStack,
                    buffer,
                    false,
                    random,
                    state.getSeed(pos),
                    OverlayTexture.NO_OVERLAY,
                    modelData,
                    renderType
            );
        }
        poseStack.popPose();
    }

    /**
     * Sprite to paint with and the tint index to look up its color, -1 when untinted.
     */
    private record TopFace(TextureAtlasSprite sprite, int tintIndex) {
    }
}
