// Stand-in for Jade: only what this mod calls.
package snownee.jade.api;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

// What the player looks at: a block in a level (made by a test or host with of()).
public interface BlockAccessor extends Accessor<BlockHitResult> {
    Block getBlock();
    BlockState getBlockState();
    @Nullable BlockEntity getBlockEntity();
    BlockPos getPosition();
    Direction getSide();

    static BlockAccessor of(Level level, Player player, BlockPos pos, Direction side) {
        return new BlockAccessor() {
            @Override public Level getLevel() { return level; }
            @Override public Player getPlayer() { return player; }
            @Override public Block getBlock() { return getBlockState().getBlock(); }
            // This reads the level again on each call, while Jade's accessor keeps the block state
            // it captured when it was built.
            @Override public BlockState getBlockState() { return level.getBlockState(pos); }
            @Override public BlockEntity getBlockEntity() { return level.getBlockEntity(pos); }
            @Override public BlockPos getPosition() { return pos; }
            @Override public Direction getSide() { return side; }
        };
    }
}
