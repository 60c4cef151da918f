// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.level.chunk;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.attachment.AttachmentHolder;

/** A 16x16 column of its level: blocks are read from and written to the level; it holds its own attachments. */
public abstract class ChunkAccess extends AttachmentHolder implements BlockGetter {
    protected final ChunkPos chunkPos;
    protected final Level level;
    private boolean unsaved;

    protected ChunkAccess(ChunkPos chunkPos, Level level) { this.chunkPos = chunkPos; this.level = level; }

    public ChunkPos getPos() { return chunkPos; }
    public Level getLevel() { return level; }
    @Override public BlockState getBlockState(BlockPos pos) { return level.getBlockState(pos); }
    @Nullable @Override public BlockEntity getBlockEntity(BlockPos pos) { return level.getBlockEntity(pos); }
    /**
     * Writes through level.setBlock with flags 3 and always returns the old state; Minecraft's
     * chunk write sends no neighbour or client updates and gives null when the state is unchanged.
     */
    @Nullable public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) { BlockState old = level.getBlockState(pos); level.setBlock(pos, state, 3); return old; }
    public int getHeight(Heightmap.Types type, int x, int z) { return level.getHeight(type, chunkPos.getMinBlockX() + (x & 15), chunkPos.getMinBlockZ() + (z & 15)) - 1; }
    @Override public int getMinBuildHeight() { return level.getMinBuildHeight(); }
    @Override public int getMaxBuildHeight() { return level.getMaxBuildHeight(); }
    public void setUnsaved(boolean unsaved) { this.unsaved = unsaved; }
}
