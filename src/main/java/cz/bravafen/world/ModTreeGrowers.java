package cz.bravafen.world;

import java.util.Optional;

import net.minecraft.world.level.block.grower.TreeGrower;

/**
 * Tree growers (sapling -> grown tree).
 */
public final class ModTreeGrowers {
    private ModTreeGrowers() {
    }

    /**
     * Rubber tree grower, growing the {@link ModTreeFeatures#RUBBER_TREE} configured feature.
     */
    public static final TreeGrower RUBBER = new TreeGrower(
            "rubber",
            Optional.empty(),                      // no mega tree variant
            Optional.of(ModTreeFeatures.RUBBER_TREE),
            Optional.empty()
    );
}
