// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.item.component;

import java.util.List;
import java.util.Optional;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

// Mining rules: the first rule whose block tag holds the state and that sets a value decides.
// (The game's rules take a HolderSet of blocks; here a rule names one block tag.)
public record Tool(List<Rule> rules, float defaultMiningSpeed, int damagePerBlock) {
    public float getMiningSpeed(BlockState state) {
        for (Rule rule : rules) {
            if (rule.speed.isPresent() && state.is(rule.blocks)) return rule.speed.get();
        }
        return defaultMiningSpeed;
    }

    public boolean isCorrectForDrops(BlockState state) {
        for (Rule rule : rules) {
            if (rule.correctForDrops.isPresent() && state.is(rule.blocks)) return rule.correctForDrops.get();
        }
        return false;
    }

    public record Rule(TagKey<Block> blocks, Optional<Float> speed, Optional<Boolean> correctForDrops) {
        public static Rule minesAndDrops(TagKey<Block> blocks, float speed) { return new Rule(blocks, Optional.of(speed), Optional.of(true)); }
    }
}
