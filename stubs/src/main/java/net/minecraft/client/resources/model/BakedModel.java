// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.client.resources.model;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.data.ModelData;

public interface BakedModel {
    List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource random);

    TextureAtlasSprite getParticleIcon();

    default List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource random, ModelData data, @Nullable RenderType renderType) { return getQuads(state, side, random); }
    /**
     * Empty here; NeoForge's default gives the block's render layers from ItemBlockRenderTypes.
     */
    default ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource random, ModelData data) { return ChunkRenderTypeSet.none(); }
    default ModelData getModelData(BlockGetter level, BlockPos pos, BlockState state, ModelData modelData) { return modelData; }
    default TextureAtlasSprite getParticleIcon(ModelData data) { return getParticleIcon(); }
}
