// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level.levelgen.feature.configurations;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.world.level.block.state.BlockState;

// Stand-in: of a minecraft:tree config, only what a sapling grows here reads: the states of the trunk and foliage providers (simple
// state providers) and the trunk placer's base height. The other fields of the file are left unread.
public record TreeConfiguration(BlockState trunk, int baseHeight, BlockState foliage) implements FeatureConfiguration {
    public static final Codec<TreeConfiguration> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BlockState.CODEC.fieldOf("state").codec().fieldOf("trunk_provider").forGetter(TreeConfiguration::trunk),
            Codec.INT.fieldOf("base_height").codec().fieldOf("trunk_placer").forGetter(TreeConfiguration::baseHeight),
            BlockState.CODEC.fieldOf("state").codec().fieldOf("foliage_provider").forGetter(TreeConfiguration::foliage)).apply(instance, TreeConfiguration::new));
}
