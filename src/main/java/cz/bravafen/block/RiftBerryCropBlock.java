/*
 * Crop block for rift berries. It plugs its own seed item into the vanilla crop logic and takes
 * its display name from the mod's shared naming helper instead of the default block name.
 */
package cz.bravafen.block;

import com.mojang.serialization.MapCodec;

import cz.bravafen.registry.ModItems;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Crop grown from rift seeds, which it gives back when picked in creative.
 */
public class RiftBerryCropBlock extends CropBlock {
    /**
     * Built with simpleCodec from the properties constructor and returned by codec().
     */
    public static final MapCodec<RiftBerryCropBlock> CODEC = simpleCodec(RiftBerryCropBlock::new);

    public RiftBerryCropBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<? extends CropBlock> codec() {
        return CODEC;
    }

    @Override
    protected ItemLike getBaseSeedId() {
        // The crop's seed item; vanilla crop code uses it as the item picked from the crop.
        return ModItems.RIFT_SEEDS.get();
    }

    @Override
    public MutableComponent getName() {
        // The crop extends CropBlock rather than SlaveNamedBlock, so it calls the shared static
        // helper to get the same naming.
        return SlaveNamedBlock.createName(this);
    }
}
