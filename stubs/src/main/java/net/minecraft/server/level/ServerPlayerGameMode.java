// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

/** Breaking blocks as the player: BlockEvent.BreakEvent may cancel; outside creative the block drops its items. */
public class ServerPlayerGameMode {
    protected ServerLevel level;
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; this.level = player.serverLevel(); }

    public GameType getGameModeForPlayer() { return gameModeForPlayer; }
    public boolean isSurvival() { return gameModeForPlayer.isSurvival(); }
    public boolean isCreative() { return gameModeForPlayer.isCreative(); }

    public boolean changeGameModeForPlayer(GameType gameType) {
        if (gameType == gameModeForPlayer) return false;
        gameModeForPlayer = gameType;
        gameType.updatePlayerAbilities(player.getAbilities());
        player.onUpdateAbilities();
        return true;
    }

    public void setLevel(ServerLevel level) { this.level = level; }

    public boolean destroyBlock(BlockPos pos) {
        level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || player.blockActionRestricted(level, pos, gameModeForPlayer)) return false;
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) return false;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        BlockState broken = state.getBlock().playerWillDestroy(level, pos, state, player);
        boolean removed = level.removeBlock(pos, false);
        if (removed) state.getBlock().destroy(level, pos, broken);
        ItemStack tool = player.getMainHandItem();
        // A block that needs the correct tool drops only to it.
        if (!isCreative() && removed && (!state.requiresCorrectToolForDrops() || tool.isCorrectToolForDrops(state))) {
            // Drops come straight from Block.dropResources, so the tool takes no wear and no stats
            // or exhaustion are added, all of which Minecraft does when a player breaks a block.
            Block.dropResources(broken, level, pos, blockEntity, player, tool);
        }
        return removed;
    }
}
