// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level.block.grower;

import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.DataFiles;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.configurations.TreeConfiguration;

/** Names the features a sapling grows into; a tree grows as a plain trunk and leaves (no world generation here). */
public final class TreeGrower {
    public static final TreeGrower OAK = new TreeGrower("oak", Optional.empty(), Optional.empty(), Optional.empty());
    private final String name;
    private final Optional<ResourceKey<ConfiguredFeature<?, ?>>> megaTree;
    private final Optional<ResourceKey<ConfiguredFeature<?, ?>>> tree;
    private final Optional<ResourceKey<ConfiguredFeature<?, ?>>> flowers;

    public TreeGrower(String name, Optional<ResourceKey<ConfiguredFeature<?, ?>>> megaTree, Optional<ResourceKey<ConfiguredFeature<?, ?>>> tree, Optional<ResourceKey<ConfiguredFeature<?, ?>>> flowers) {
        this.name = name;
        this.megaTree = megaTree;
        this.tree = tree;
        this.flowers = flowers;
    }

    public String name() { return name; }
    public Optional<ResourceKey<ConfiguredFeature<?, ?>>> tree() { return tree; }

    /**
     * Grows the tree feature of data/<namespace>/worldgen/configured_feature/<path>.json in place of the sapling: a straight trunk of the
     * trunk placer's base height, and leaves in the air around its top (two layers of radius 2 without corners, then a cross above). False,
     * and the sapling stays, when there is no such file or the trunk has no room.
     */
    public boolean growTree(ServerLevel level, BlockPos pos, BlockState state, RandomSource random) {
        Optional<TreeConfiguration> config = tree.flatMap(TreeGrower::readTree);
        if (config.isEmpty()) return false;
        int height = config.get().baseHeight();
        for (int y = 1; y < height; y++) {
            if (!level.getBlockState(pos.above(y)).canBeReplaced()) return false;
        }
        for (int y = 0; y < height; y++) level.setBlock(pos.above(y), config.get().trunk(), 3);
        BlockPos top = pos.above(height - 1);
        for (int dy = -1; dy <= 1; dy++) {
            int radius = dy < 1 ? 2 : 1;
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    BlockPos leaf = top.offset(dx, dy, dz);
                    if (Math.abs(dx) + Math.abs(dz) < 2 * radius && level.getBlockState(leaf).isAir()) level.setBlock(leaf, config.get().foliage(), 3);
                }
            }
        }
        return true;
    }

    private static Optional<TreeConfiguration> readTree(ResourceKey<ConfiguredFeature<?, ?>> key) {
        JsonObject feature = DataFiles.read("worldgen/configured_feature", key.location());
        if (feature == null) return Optional.empty();
        if (!"minecraft:tree".equals(feature.get("type").getAsString())) throw new IllegalStateException("Only minecraft:tree features grow here, not " + feature.get("type"));
        return Optional.of(TreeConfiguration.CODEC.parse(JsonOps.INSTANCE, feature.get("config")).getOrThrow());
    }
}
