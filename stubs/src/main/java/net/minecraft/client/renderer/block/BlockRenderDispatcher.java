// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.client.renderer.block;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.level.block.state.BlockState;

// Every block state has the model manager's missing model (no block models are loaded).
public class BlockRenderDispatcher {
    private final ModelManager modelManager;
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();

    public BlockRenderDispatcher(ModelManager modelManager) { this.modelManager = modelManager; }

    public BakedModel getBlockModel(BlockState state) { return modelManager.getMissingModel(); }
    public ModelBlockRenderer getModelRenderer() { return modelRenderer; }
}
