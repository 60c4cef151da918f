/*
 * Lets a held mining drill dig fast, harvest whatever the area rules accept and, on the server,
 * clear an area or an ore vein in one swing. The break-speed and harvest checks run while the
 * player mines. The break handler charges energy, picks the extra positions and destroys them
 * through the player's game mode, which raises nested break events. The thread-local flag is
 * shared between the outer event and those nested events, so nested breaks only pay energy and
 * never start a second area break. The cooldown is written once, after the whole swing.
 */
package cz.bravafen.event;

import cz.bravafen.config.SlavesConfig;
import cz.bravafen.item.MiningDrillAoe;
import cz.bravafen.item.MiningDrillItem;
import cz.bravafen.item.MiningDrillMode;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

@EventBusSubscriber(modid = "slaves")
public final class MiningDrillEvents {
    // True while the extra blocks of an area break are being destroyed, so nested break events only consume energy
    private static final ThreadLocal<Boolean> BREAKING_AOE = ThreadLocal.withInitial(() -> Boolean.FALSE);

    private MiningDrillEvents() {
    }

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        ItemStack stack = event.getEntity().getMainHandItem();

        if (!(stack.getItem() instanceof MiningDrillItem)) {
            return;
        }

        // A speed of 0 during the cooldown stops mining progress entirely, so the player cannot
        // start the next block early.
        if (MiningDrillItem.isOnBreakCooldown(stack, event.getEntity().level().getGameTime())) {
            event.setNewSpeed(0);
            return;
        }

        // Outside creative mode, an empty drill falls back to a speed of 1.0 instead of its
        // configured speed.
        if (!event.getEntity().getAbilities().instabuild && !MiningDrillItem.hasMiningEnergy(stack)) {
            event.setNewSpeed(1.0F);
            return;
        }

        BlockState state = event.getState();

        // Blocks outside the pickaxe and shovel tags still get full speed when the area rules
        // accept them; any other block keeps the speed already on the event.
        if (state.is(BlockTags.MINEABLE_WITH_PICKAXE)
            || state.is(BlockTags.MINEABLE_WITH_SHOVEL)
            || MiningDrillAoe.isBreakable(state)) {
            event.setNewSpeed(SlavesConfig.getMiningDrillMiningSpeed());
        }
    }

    @SubscribeEvent
    public static void onHarvestCheck(PlayerEvent.HarvestCheck event) {
        ItemStack stack = event.getEntity().getMainHandItem();

        if (!(stack.getItem() instanceof MiningDrillItem)) {
            return;
        }

        // This handler only ever turns harvesting on, never off: with no drill, or with an empty
        // drill outside creative mode, the game's own decision stands.
        if (!event.getEntity().getAbilities().instabuild && !MiningDrillItem.hasMiningEnergy(stack)) {
            return;
        }

        if (MiningDrillAoe.isBreakable(event.getTargetBlock())) {
            event.setCanHarvest(true);
        }
    }

    /**
     * Runs at low priority, after normal-priority subscribers, and does not ask for cancelled
     * events, so a break cancelled earlier never charges energy or starts an area break.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }

        ItemStack stack = player.getMainHandItem();

        if (!(stack.getItem() instanceof MiningDrillItem)) {
            return;
        }

        BlockPos origin = event.getPos();
        BlockState originState = event.getState();

        // Blocks the area rules reject cannot be broken with the drill at all, not even the one
        // the player clicked.
        if (!MiningDrillAoe.isBreakable(originState)) {
            event.setCanceled(true);
            return;
        }

        // Inside an area break, this event comes from destroyBlock below; it only pays for that
        // one block, and an empty drill cancels it so that block stays.
        if (BREAKING_AOE.get()) {
            if (!MiningDrillItem.tryConsumeMiningEnergy(player, stack)) {
                event.setCanceled(true);
            }
            return;
        }

        // Cooldown and energy are checked here only for the block the player broke directly.
        if (MiningDrillItem.isOnBreakCooldown(stack, level.getGameTime())) {
            event.setCanceled(true);
            return;
        }

        if (!MiningDrillItem.tryConsumeMiningEnergy(player, stack)) {
            event.setCanceled(true);
            return;
        }

        MiningDrillMode mode = MiningDrillItem.getMode(stack);

        // ONE mode breaks just the origin. ORE_VEIN spreads only when the origin itself is an ore,
        // so mining stone in vein mode acts like ONE mode.
        if (mode != MiningDrillMode.ONE && (mode != MiningDrillMode.ORE_VEIN || MiningDrillAoe.isOre(originState))) {
            // The flag is set before any extra block is destroyed and cleared in finally, so an
            // exception cannot leave later breaks on this thread treated as nested.
            BREAKING_AOE.set(true);

            try {
                // Vein mode follows the ore from the origin; every other mode gets its positions
                // from the origin, the face being mined and the mode.
                Iterable<BlockPos> extras = mode == MiningDrillMode.ORE_VEIN
                    ? MiningDrillAoe.collectVeinPositions(level, origin, originState)
                    : MiningDrillAoe.collectPositions(origin, resolveMineFace(player, origin), mode);

                for (BlockPos pos : extras) {
                    // The origin is skipped because this event is already breaking it.
                    if (pos.equals(origin) || !canBreakExtra(level, player, stack, pos)) {
                        continue;
                    }

                    // In vein mode, a position is kept only when matchesVeinOre accepts its block
                    // against the origin's ore.
                    if (mode == MiningDrillMode.ORE_VEIN
                        && !MiningDrillAoe.matchesVeinOre(originState, level.getBlockState(pos))) {
                        continue;
                    }

                    // This check stops the whole loop once energy runs out, while the nested
                    // event's own charge can still cancel a single block.
                    if (!player.getAbilities().instabuild && !MiningDrillItem.hasMiningEnergy(stack)) {
                        break;
                    }

                    player.gameMode.destroyBlock(pos);
                }
            } finally {
                BREAKING_AOE.set(false);
            }
        }

        // The cooldown starts even when no extra block was broken, so every uncancelled drill
        // break is spaced out, whatever the mode.
        MiningDrillItem.applyBreakCooldown(stack, level.getGameTime());
    }

    /**
     * Skips positions in unloaded chunks, positions where the player's game mode forbids acting,
     * blocks the area rules reject, blocks with negative hardness such as bedrock, and blocks
     * whose drops need a tool the drill is not correct for.
     */
    private static boolean canBreakExtra(ServerLevel level, ServerPlayer player, ItemStack stack, BlockPos pos) {
        if (!level.isLoaded(pos)) {
            return false;
        }

        if (player.blockActionRestricted(level, pos, player.gameMode.getGameModeForPlayer())) {
            return false;
        }

        BlockState state = level.getBlockState(pos);

        if (!MiningDrillAoe.isBreakable(state)) {
            return false;
        }

        float hardness = state.getDestroySpeed(level, pos);

        if (hardness < 0) {
            return false;
        }

        if (state.requiresCorrectToolForDrops()) {
            if (!stack.isCorrectToolForDrops(state)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Traces the player's view again with their block reach, ignoring fluids; if the trace still
     * hits the origin, that face is used, otherwise it falls back to the direction the player is
     * looking closest to.
     */
    private static Direction resolveMineFace(Player player, BlockPos origin) {
        HitResult hit = player.pick(player.blockInteractionRange(), 0.0F, false);

        if (hit instanceof BlockHitResult blockHit
            && blockHit.getType() == HitResult.Type.BLOCK
            && blockHit.getBlockPos().equals(origin)) {
            return blockHit.getDirection();
        }

        return Direction.orderedByNearest(player)[0];
    }
}
