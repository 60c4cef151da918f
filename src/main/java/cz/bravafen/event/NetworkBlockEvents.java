/*
 * Guards the mod's network blocks against players who may not manage them and against explosions.
 * The break path and the explosion path both start from isNetworkProtectedBlock and then move
 * multi-position blocks to the part that holds the block entity. Pipes and cables ask their
 * network access checks; other blocks ask the NetworkOwnership check that matches the type of
 * their block entity. A refused break is cancelled with a red chat message. Protected positions
 * are removed from an explosion's list, so the blast still goes off but leaves them standing.
 * Camouflage blocks defer to the conduit they cover.
 */
package cz.bravafen.event;

import cz.bravafen.block.CamouflageBlock;
import cz.bravafen.block.SlaveMasterBlock;
import cz.bravafen.block.StorageModuleBlock;
import cz.bravafen.block.door.AutomaticDoorBlock;
import cz.bravafen.block.entity.AccessTerminalBlockEntity;
import cz.bravafen.block.entity.CamouflageBlockEntity;
import cz.bravafen.block.entity.LandmineBlockEntity;
import cz.bravafen.block.entity.LinkedNetworkDeviceBlockEntity;
import cz.bravafen.block.entity.StorageModuleBlockEntity;
import cz.bravafen.block.entity.door.AutomaticDoorBlockEntity;
import cz.bravafen.energy.CableNetworkAccess;
import cz.bravafen.pipe.ItemPipeNetworkAccess;
import cz.bravafen.pipe.ItemPipeNetworkStorage;
import cz.bravafen.pipe.PipeNetworkRegistry;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.storage.NetworkOwnership;
import cz.bravafen.util.SlaveMessages;

import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

@EventBusSubscriber(modid = "slaves")
public final class NetworkBlockEvents {
    private NetworkBlockEvents() {
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || event.getLevel().isClientSide()) {
            return;
        }

        Block block = event.getState().getBlock();

        // Blocks that are not on the protected list are never touched here.
        if (!isNetworkProtectedBlock(block)) {
            return;
        }

        // resolveEntityPos moves storage modules, automatic doors and the SLAVEMASTER_9000 to the
        // position whose block entity is checked, so breaking any of their parts is judged the
        // same way.
        BlockPos entityPos = resolveEntityPos(block, event.getState(), event.getPos());
        Player player = event.getPlayer();
        boolean allowed;

        // Pipes and cables are judged by the network they belong to, not by a block entity.
        if (block == ModBlocks.ITEM_PIPE.get()) {
            allowed = ItemPipeNetworkAccess.canPlayerManage(level, player, entityPos);
        } else if (block == ModBlocks.ENERGY_CABLE.get()) {
            allowed = CableNetworkAccess.canPlayerManage(level, player, entityPos);
        } else if (block == ModBlocks.CAMOUFLAGE_BLOCK.get()) {
            allowed = canPlayerBreakCamouflage(level, player, entityPos);
        } else {
            // A protected block whose block entity matches none of these types, or that has no
            // block entity, returns early and breaks normally.
            BlockEntity blockEntity = event.getLevel().getBlockEntity(entityPos);

            if (blockEntity instanceof AccessTerminalBlockEntity controller) {
                allowed = NetworkOwnership.canPlayerBreakAccessTerminal(player, controller);
            } else if (blockEntity instanceof StorageModuleBlockEntity storage) {
                allowed = NetworkOwnership.canPlayerBreakStorage(level, player, storage);
            } else if (blockEntity instanceof AutomaticDoorBlockEntity door) {
                allowed = NetworkOwnership.canPlayerBreakAutomaticDoor(player, door);
            } else if (blockEntity instanceof LandmineBlockEntity landmine) {
                allowed = NetworkOwnership.canPlayerBreakLandmine(level, player, landmine);
            } else if (blockEntity instanceof LinkedNetworkDeviceBlockEntity device) {
                allowed = NetworkOwnership.canPlayerBreakCraftDevice(level, player, device);
            } else {
                return;
            }
        }

        if (allowed) {
            return;
        }

        // Cancelling keeps the block in place. Only a ServerPlayer gets the message; any other
        // breaker is refused without one.
        event.setCanceled(true);

        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.sendSystemMessage(SlaveMessages.text("block.slaves.network.cannot_break")
                    .withStyle(ChatFormatting.RED));
        }
    }

    @SubscribeEvent
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        Level level = event.getLevel();

        if (!(level instanceof ServerLevel serverLevel) || level.isClientSide()) {
            return;
        }

        // Only the block list is filtered, so entities in the blast are still affected and
        // unprotected blocks are still destroyed.
        event.getAffectedBlocks().removeIf(pos -> isExplosionProtected(serverLevel, pos));
    }

    /**
     * A camouflage block with no block entity, or one that covers no conduit, is free to break.
     * Otherwise the covered pipe is checked first and then the cable, both at the camouflage
     * block's own position.
     */
    private static boolean canPlayerBreakCamouflage(ServerLevel level, Player player, BlockPos pos) {
        BlockEntity blockEntity = level.getBlockEntity(pos);

        if (!(blockEntity instanceof CamouflageBlockEntity camouflage)
                || !camouflage.hasCoveredConduit()) {
            return true;
        }

        if (camouflage.hasItemPipe()) {
            return ItemPipeNetworkAccess.canPlayerManage(level, player, pos);
        }

        if (camouflage.hasEnergyCable()) {
            return CableNetworkAccess.canPlayerManage(level, player, pos);
        }

        return true;
    }

    /**
     * This list is shared by the break and explosion checks. A block listed here but matched by no
     * later branch breaks normally and is not protected from explosions.
     */
    private static boolean isNetworkProtectedBlock(Block block) {
        return block == ModBlocks.ACCESS_TERMINAL.get()
                || block == ModBlocks.STORAGE_MODULE.get()
                || block == ModBlocks.AUTOMATIC_DOOR.get()
                || block == ModBlocks.ITEM_PIPE.get()
                || block == ModBlocks.ENERGY_CABLE.get()
                || block == ModBlocks.CAMOUFLAGE_BLOCK.get()
                || block == ModBlocks.RESEARCH_TERMINAL.get()
                || block == ModBlocks.FABRICATOR.get()
                || block == ModBlocks.PROCESSING_INTERFACE.get()
                || block == ModBlocks.MINER_DRONE.get()
                || block == ModBlocks.ENERGY_ORB.get()
                || block == ModBlocks.SOLAR_PANEL.get()
                || block == ModBlocks.COMBUSTION_GENERATOR.get()
                || block == ModBlocks.ELECTRIC_FURNACE.get()
                || block == ModBlocks.SLAVEMASTER_9000.get()
                || block == ModBlocks.LANDMINE.get();
    }

    /**
     * Any block not named here keeps its own position.
     */
    private static BlockPos resolveEntityPos(Block block, BlockState state, BlockPos pos) {
        if (block == ModBlocks.STORAGE_MODULE.get()) {
            return StorageModuleBlock.getLowerPos(state, pos);
        }

        if (block == ModBlocks.AUTOMATIC_DOOR.get()) {
            return AutomaticDoorBlock.getMasterPos(state, pos);
        }

        if (block == ModBlocks.SLAVEMASTER_9000.get()) {
            return SlaveMasterBlock.getMasterPos(state, pos);
        }

        return pos;
    }

    private static boolean isExplosionProtected(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        Block block = state.getBlock();

        // The instanceof test counts any block of the CamouflageBlock class and is handled before
        // the list test.
        if (block instanceof CamouflageBlock) {
            return isCamouflageExplosionProtected(level, pos);
        }

        if (!isNetworkProtectedBlock(block)) {
            return false;
        }

        BlockPos entityPos = resolveEntityPos(block, state, pos);

        // A pipe is protected only while its connected component resolves to storage through
        // resolveForAccess; an empty component from the registry leaves it unprotected.
        if (block == ModBlocks.ITEM_PIPE.get()) {
            Set<BlockPos> component = PipeNetworkRegistry.get(level).getPipeComponent(entityPos);

            if (component.isEmpty()) {
                return false;
            }

            return ItemPipeNetworkStorage.resolveForAccess(level, component) != null;
        }

        if (block == ModBlocks.ENERGY_CABLE.get()) {
            return CableNetworkAccess.isExplosionProtected(level, entityPos);
        }

        // Any other block entity type, or no block entity at all, leaves the block exposed to the
        // blast.
        BlockEntity blockEntity = level.getBlockEntity(entityPos);

        if (blockEntity instanceof AccessTerminalBlockEntity controller) {
            return NetworkOwnership.isAccessTerminalExplosionProtected(controller);
        }

        if (blockEntity instanceof StorageModuleBlockEntity storage) {
            return NetworkOwnership.isStorageExplosionProtected(storage);
        }

        if (blockEntity instanceof AutomaticDoorBlockEntity door) {
            return NetworkOwnership.isAutomaticDoorExplosionProtected(door);
        }

        if (blockEntity instanceof LinkedNetworkDeviceBlockEntity device) {
            return NetworkOwnership.isCraftDeviceExplosionProtected(device);
        }

        return false;
    }

    /**
     * Repeats the pipe and cable checks, looking up the network at the camouflage block's own
     * position.
     */
    private static boolean isCamouflageExplosionProtected(ServerLevel level, BlockPos pos) {
        if (CamouflageBlock.coversItemPipe(level, pos)) {
            Set<BlockPos> component = PipeNetworkRegistry.get(level).getPipeComponent(pos);

            if (component.isEmpty()) {
                return false;
            }

            return ItemPipeNetworkStorage.resolveForAccess(level, component) != null;
        }

        if (CamouflageBlock.coversEnergyCable(level, pos)) {
            return CableNetworkAccess.isExplosionProtected(level, pos);
        }

        return false;
    }
}
