/*
 * A plain crop that grows as vanilla crops do. Its codec rebuilds it from properties alone, its
 * seed is the mod's crimson herb seeds item, and its name comes from the same helper that
 * SlaveNamedBlock uses.
 */
package cz.bravafen.block;

import com.mojang.serialization.MapCodec;

import cz.bravafen.registry.ModItems;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Crop grown from crimson herb seeds, which it gives back when picked in creative.
 */
public class CrimsonHerbCropBlock extends CropBlock {
    /**
     * simpleCodec needs the one-argument properties constructor below.
     */
    public static final MapCodec<CrimsonHerbCropBlock> CODEC = simpleCodec(CrimsonHerbCropBlock::new);

    public CrimsonHerbCropBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<? extends CropBlock> codec() {
        return CODEC;
    }

    @Override
    protected ItemLike getBaseSeedId() {
        // Looks up the registered item at call time, so it is valid only once the item registry
        // has been filled.
        return ModItems.CRIMSON_HERB_SEEDS.get();
    }

    @Override
    public MutableComponent getName() {
        return SlaveNamedBlock.createName(this);
    }
}
