// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

// No model files are loaded: every look-up gives the missing model unless a host or test put one in.
public class ModelManager {
    private final BakedModel missingModel = new BakedModel() {
        private final TextureAtlasSprite sprite = new TextureAtlasSprite(ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png"), ResourceLocation.withDefaultNamespace("missingno"));
        @Override public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) { return List.of(); }
        @Override public TextureAtlasSprite getParticleIcon() { return sprite; }
    };
    private final Map<ModelResourceLocation, BakedModel> models = new HashMap<>();

    public BakedModel getModel(ModelResourceLocation location) { return models.getOrDefault(location, missingModel); }
    public BakedModel getMissingModel() { return missingModel; }
}
