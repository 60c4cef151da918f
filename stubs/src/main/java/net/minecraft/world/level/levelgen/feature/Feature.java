// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;

public class Feature<FC extends FeatureConfiguration> {
    public static final Feature<OreConfiguration> ORE = new Feature<>();
}
