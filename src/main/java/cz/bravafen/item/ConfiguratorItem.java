/*
 * Handles clicks with the configurator item on the server and sends each one to a handler based on
 * the block that was hit. Item pipes, or camouflage blocks covering one, open a pipe endpoint
 * menu. Energy cables, or camouflage covering one, toggle one side's connection. An access
 * terminal the player owns is stored on the stack as a link target. Later clicks on storage
 * modules, doors, landmines and other devices link them to that stored terminal, so the terminal
 * must be clicked first. The stored target is the only shared state: it is set by the terminal
 * handler, read by every link handler, removed once its position no longer holds a terminal, and
 * it drives the glint and the tooltip line.
 */
package cz.bravafen.item;

import cz.bravafen.block.AccessTerminalBlock;
import cz.bravafen.block.CamouflageBlock;
import cz.bravafen.block.CombustionGeneratorBlock;
import cz.bravafen.block.ElectricFurnaceBlock;
import cz.bravafen.block.EnergyCableBlock;
import cz.bravafen.block.EnergyOrbBlock;
import cz.bravafen.block.FabricatorBlock;
import cz.bravafen.block.ItemPipeBlock;
import cz.bravafen.block.LandmineBlock;
import cz.bravafen.block.MinerDroneBlock;
import cz.bravafen.block.ProcessingInterfaceBlock;
import cz.bravafen.block.ResearchTerminalBlock;
import cz.bravafen.block.SlaveMasterBlock;
import cz.bravafen.block.SolarPanelBlock;
import cz.bravafen.block.StorageModuleBlock;
import cz.bravafen.block.door.AutomaticDoorBlock;
import cz.bravafen.block.entity.AccessTerminalBlockEntity;
import cz.bravafen.block.entity.CamouflageBlockEntity;
import cz.bravafen.block.entity.CombustionGeneratorBlockEntity;
import cz.bravafen.block.entity.ElectricFurnaceBlockEntity;
import cz.bravafen.block.entity.EnergyOrbBlockEntity;
import cz.bravafen.block.entity.ItemPipeBlockEntity;
import cz.bravafen.block.entity.LandmineBlockEntity;
import cz.bravafen.block.entity.LinkedNetworkDeviceBlockEntity;
import cz.bravafen.block.entity.MinerDroneBlockEntity;
import cz.bravafen.block.entity.ProcessingInterfaceBlockEntity;
import cz.bravafen.block.entity.ResearchTerminalBlockEntity;
import cz.bravafen.block.entity.SlaveMasterBlockEntity;
import cz.bravafen.block.entity.SolarPanelBlockEntity;
import cz.bravafen.block.entity.StorageModuleBlockEntity;
import cz.bravafen.block.entity.door.AutomaticDoorBlockEntity;
import cz.bravafen.data.AccessTerminalLinkTarget;
import cz.bravafen.energy.CableNetworkAccess;
import cz.bravafen.pipe.ItemPipeHost;
import cz.bravafen.pipe.ItemPipeNetworkAccess;
import cz.bravafen.registry.ModDataComponents;
import cz.bravafen.tooltip.HelpTooltips;
import cz.bravafen.util.SlaveMessages;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The item has no fields, so every piece of per-use data lives on the held ItemStack's
 * ACCESS_TERMINAL_LINK_TARGET component, and two configurators can be bound to different
 * terminals.
 */
public class ConfiguratorItem extends Item {
    public ConfiguratorItem(Properties properties) {
        super(properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        return SlaveMessages.text("item.slaves.configurator").withStyle(ChatFormatting.AQUA);
    }

    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        // The client reports success without reading anything; all world changes and chat messages
        // come from the server side of the same click.
        if (context.getLevel().isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        BlockState clickedState = context.getLevel().getBlockState(context.getClickedPos());
        if (clickedState.getBlock() instanceof ItemPipeBlock
                || (clickedState.getBlock() instanceof CamouflageBlock && CamouflageBlock.coversItemPipe(context.getLevel(), context.getClickedPos()))) {
            // Item pipe endpoint menu has priority over network binding.
            return handleItemPipeUse(context);
        }
        // This test is reached only when the pipe test above failed, so a camouflage block for
        // which coversItemPipe is true never gets cable handling from this path.
        if (clickedState.getBlock() instanceof EnergyCableBlock
                || (clickedState.getBlock() instanceof CamouflageBlock && CamouflageBlock.coversEnergyCable(context.getLevel(), context.getClickedPos()))) {
            return handleEnergyCableUse(context);
        }
        // Machines the configurator handles before the block's own interaction.
        if (clickedState.getBlock() instanceof AccessTerminalBlock
                || clickedState.getBlock() instanceof StorageModuleBlock
                || clickedState.getBlock() instanceof AutomaticDoorBlock
                || clickedState.getBlock() instanceof ResearchTerminalBlock
                || clickedState.getBlock() instanceof FabricatorBlock
                || clickedState.getBlock() instanceof ProcessingInterfaceBlock
                || clickedState.getBlock() instanceof MinerDroneBlock
                || clickedState.getBlock() instanceof EnergyOrbBlock
                || clickedState.getBlock() instanceof SolarPanelBlock
                || clickedState.getBlock() instanceof CombustionGeneratorBlock
                || clickedState.getBlock() instanceof ElectricFurnaceBlock
                || clickedState.getBlock() instanceof SlaveMasterBlock
                || clickedState.getBlock() instanceof LandmineBlock) {
            // tryUseOn reads the block state again and chooses the specific handler; this list
            // only decides which blocks are taken before their own interaction.
            return tryUseOn(context);
        }
        // Unlisted blocks fall through, so their own use behaviour runs as if the configurator
        // were any ordinary item.
        return InteractionResult.PASS;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (context.getLevel().isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        BlockState clickedState = context.getLevel().getBlockState(context.getClickedPos());
        if (clickedState.getBlock() instanceof ItemPipeBlock
                || (clickedState.getBlock() instanceof CamouflageBlock && CamouflageBlock.coversItemPipe(context.getLevel(), context.getClickedPos()))) {
            return handleItemPipeUse(context);
        }
        if (clickedState.getBlock() instanceof EnergyCableBlock
                || (clickedState.getBlock() instanceof CamouflageBlock && CamouflageBlock.coversEnergyCable(context.getLevel(), context.getClickedPos()))) {
            return handleEnergyCableUse(context);
        }
        return tryUseOn(context);
    }

    /**
     * Shared dispatcher for terminals and linkable machines. It needs a ServerPlayer because every
     * handler sends chat messages and checks ownership against the player's UUID. Multi-block
     * machines are first reduced to the position that holds their block entity: the lower half for
     * storage modules, the master position for doors and slave master blocks. This lets a click on
     * any part link the same entity. Terminals, landmines and single-block devices use the clicked
     * position as it is.
     */
    private static InteractionResult tryUseOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos clickedPos = context.getClickedPos();
        BlockState state = level.getBlockState(clickedPos);
        Player player = context.getPlayer();
        // A missing player, or one that is not a ServerPlayer, gets PASS rather than FAIL, so the
        // click is left to other handling.
        if (player == null || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.PASS;
        }
        ItemStack stack = context.getItemInHand();
        if (state.getBlock() instanceof AccessTerminalBlock) {
            return handleAccessTerminalUse(serverPlayer, level, clickedPos, stack);
        }
        if (state.getBlock() instanceof StorageModuleBlock) {
            // getLowerPos makes a click on the upper half resolve to the block entity below;
            // handleStorageUse would otherwise find no StorageModuleBlockEntity and fail.
            return handleStorageUse(serverPlayer, level, StorageModuleBlock.getLowerPos(state, clickedPos), stack);
        }
        if (state.getBlock() instanceof AutomaticDoorBlock) {
            return handleAutomaticDoorUse(serverPlayer, level, AutomaticDoorBlock.getMasterPos(state, clickedPos), stack);
        }
        if (state.getBlock() instanceof LandmineBlock) {
            return handleLandmineUse(serverPlayer, level, clickedPos, stack);
        }
        if (state.getBlock() instanceof SlaveMasterBlock) {
            // Slave master blocks use the generic device handler, but only after being reduced to
            // their master position.
            return handleCraftDeviceUse(serverPlayer, level, SlaveMasterBlock.getMasterPos(state, clickedPos), stack);
        }
        if (state.getBlock() instanceof ResearchTerminalBlock
                || state.getBlock() instanceof FabricatorBlock
                || state.getBlock() instanceof ProcessingInterfaceBlock
                || state.getBlock() instanceof MinerDroneBlock
                || state.getBlock() instanceof EnergyOrbBlock
                || state.getBlock() instanceof SolarPanelBlock
                || state.getBlock() instanceof CombustionGeneratorBlock
                || state.getBlock() instanceof ElectricFurnaceBlock) {
            // These devices are clicked on the block that holds their entity, so the clicked
            // position goes straight through.
            return handleCraftDeviceUse(serverPlayer, level, clickedPos, stack);
        }
        return InteractionResult.PASS;
    }

    /**
     * Links any LinkedNetworkDeviceBlockEntity to the terminal stored on the stack. The checks run
     * in this order: a target is stored, that position still holds an AccessTerminalBlockEntity,
     * the terminal's network identity equals the player's UUID, the device position holds a
     * linked-device entity, that entity is not already linked, and linkTo accepts it. Only a full
     * pass plays the sound and sends a green message chosen by the device's runtime type.
     */
    private static InteractionResult handleCraftDeviceUse(ServerPlayer player, Level level, BlockPos devicePos, ItemStack stack) {
        AccessTerminalLinkTarget target = stack.get(ModDataComponents.ACCESS_TERMINAL_LINK_TARGET.get());
        // An unbound configurator cannot link anything; the player must click an owned access
        // terminal first.
        if (target == null) {
            player.sendSystemMessage(SlaveMessages.text("item.slaves.configurator.no_access_terminal_selected").withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }
        BlockPos accessPos = target.accessTerminalPos();
        BlockEntity storageControllerEntity = level.getBlockEntity(accessPos);
        if (storageControllerEntity instanceof AccessTerminalBlockEntity controller) {
            UUID owner = controller.getNetworkIdentity();
            // A terminal with a null identity matches no player, so it cannot be used to link. For
            // example, a terminal with identity U accepts a player whose UUID is U and rejects any
            // other player with the access-card message.
            if (owner == null || !owner.equals(player.getUUID())) {
                player.sendSystemMessage(SlaveMessages.text("item.slaves.configurator.no_access_terminal_access_card").withStyle(ChatFormatting.RED));
                return InteractionResult.FAIL;
            }
            BlockEntity deviceEntity = level.getBlockEntity(devicePos);
            if (deviceEntity instanceof LinkedNetworkDeviceBlockEntity device) {
                // Links are never overwritten here: a device that is already linked must be
                // unlinked some other way before it can be linked to a different terminal.
                if (device.isLinked()) {
                    player.sendSystemMessage(SlaveMessages.text("item.slaves.configurator.already_linked").withStyle(ChatFormatting.RED));
                    return InteractionResult.FAIL;
                }
                // A refusal from linkTo fails with no chat message of its own.
                if (!device.linkTo(controller)) {
                    return InteractionResult.FAIL;
                }
                playLinkSound(level, player);
                // The instanceof chain only picks message text; the link itself was made above
                // through the common linkTo call.
                String key;
                if (device instanceof ResearchTerminalBlockEntity) {
                    key = "item.slaves.configurator.linked_research_terminal";
                } else if (device instanceof ProcessingInterfaceBlockEntity) {
                    key = "item.slaves.configurator.linked_processing_interface";
                } else if (device instanceof MinerDroneBlockEntity) {
                    key = "item.slaves.configurator.linked_miner_drone";
                } else if (device instanceof EnergyOrbBlockEntity) {
                    key = "item.slaves.configurator.linked_energy_orb";
                } else if (device instanceof SolarPanelBlockEntity) {
                    key = "item.slaves.configurator.linked_solar_panel";
                } else if (device instanceof CombustionGeneratorBlockEntity) {
                    key = "item.slaves.configurator.linked_combustion_generator";
                } else if (device instanceof ElectricFurnaceBlockEntity) {
                    key = "item.slaves.configurator.linked_electric_furnace";
                } else if (device instanceof SlaveMasterBlockEntity) {
                    key = "item.slaves.configurator.linked_slavemaster_9000";
                } else {
                    key = "item.slaves.configurator.linked_fabricator";
                }
                player.sendSystemMessage(SlaveMessages.text(key).withStyle(ChatFormatting.GREEN));
                return InteractionResult.SUCCESS;
            }
            // The target block carries no linked-device entity, so the click fails silently and
            // the stored binding is kept.
            return InteractionResult.FAIL;
        }
        // Reached only when the stored position no longer holds an access terminal, for example
        // after it was broken or replaced. The binding is dropped so the glint and tooltip line
        // disappear, and the next device click reports that no terminal is selected.
        stack.remove(ModDataComponents.ACCESS_TERMINAL_LINK_TARGET.get());
        player.sendSystemMessage(SlaveMessages.text("item.slaves.configurator.access_terminal_missing").withStyle(ChatFormatting.RED));
        return InteractionResult.FAIL;
    }

    /**
     * Toggles one side of the cable at the clicked position. resolveCableState also handles
     * camouflage blocks covering a cable; a null state means no cable was found and the click
     * passes. The order is: server level, then management permission from CableNetworkAccess, then
     * the side picked from the exact hit point and face, then the toggle.
     */
    private static InteractionResult handleEnergyCableUse(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos clickedPos = context.getClickedPos();
        BlockState state = EnergyCableBlock.resolveCableState(level, clickedPos);
        Player player = context.getPlayer();
        if (player == null || !(player instanceof ServerPlayer serverPlayer) || state == null) {
            return InteractionResult.PASS;
        }
        if (!(level instanceof ServerLevel)) {
            return InteractionResult.PASS;
        }
        // The permission check comes before any side lookup, so a player who cannot manage the
        // network only ever sees the access-denied message.
        if (!CableNetworkAccess.canPlayerManage((ServerLevel) level, serverPlayer, clickedPos)) {
            serverPlayer.sendSystemMessage(SlaveMessages.text("block.slaves.energy_cable.access_denied").withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }
        Optional<Direction> side = EnergyCableBlock.getConfigurableSideFromHit(level, clickedPos, state, context.getClickLocation(), context.getClickedFace());
        // The hit point did not land on a configurable connection, so the player is told to click
        // a connection instead.
        if (side.isEmpty()) {
            serverPlayer.sendSystemMessage(SlaveMessages.text("item.slaves.configurator.cable_click_connection").withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }
        BlockState before = EnergyCableBlock.resolveCableState(level, clickedPos);
        // The old connection state is read before toggleConnection changes the world. For example,
        // if the north side was connected, the toggle removes it and the player is told
        // cable_disconnected.
        boolean wasConnected = before != null && EnergyCableBlock.hasConnection(before, side.get());
        // A false result from toggleConnection means nothing changed, so no sound or message
        // follows.
        if (!EnergyCableBlock.toggleConnection((ServerLevel) level, clickedPos, side.get())) {
            return InteractionResult.FAIL;
        }
        playLinkSound(level, player);
        String key = wasConnected ? "item.slaves.configurator.cable_disconnected" : "item.slaves.configurator.cable_connected";
        serverPlayer.sendSystemMessage(SlaveMessages.text(key).withStyle(ChatFormatting.GREEN));
        return InteractionResult.SUCCESS;
    }

    /**
     * Opens the endpoint menu for the machine side of a pipe. The side comes from the exact hit
     * point and face. The menu is opened on whichever entity hosts the pipe, either the pipe's own
     * entity or a camouflage entity that reports hasItemPipe. Access is checked through
     * ItemPipeNetworkAccess only after the host is found.
     */
    private static InteractionResult handleItemPipeUse(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos clickedPos = context.getClickedPos();
        BlockState state = ItemPipeBlock.resolvePipeState(level, clickedPos);
        Player player = context.getPlayer();
        if (player == null || !(player instanceof ServerPlayer serverPlayer) || state == null) {
            return InteractionResult.PASS;
        }
        Optional<Direction> endpointSide = ItemPipeBlock.getMachineEndpointFromHit(
                level,
                clickedPos,
                state,
                context.getClickLocation(),
                context.getClickedFace()
        );
        // A click that misses every machine endpoint fails in all cases. The hint to click the
        // extension appears only when the pipe actually has a machine connection; a pipe with none
        // fails silently.
        if (endpointSide.isEmpty()) {
            if (ItemPipeBlock.hasMachineConnection(level, clickedPos, state)) {
                serverPlayer.sendSystemMessage(SlaveMessages.text("item.slaves.configurator.pipe_click_extension").withStyle(ChatFormatting.RED));
            }
            return InteractionResult.FAIL;
        }
        ItemPipeHost pipe = null;
        BlockEntity blockEntity = level.getBlockEntity(clickedPos);
        if (blockEntity instanceof ItemPipeBlockEntity itemPipe) {
            pipe = itemPipe;
        } else if (blockEntity instanceof CamouflageBlockEntity camo && camo.hasItemPipe()) {
            pipe = camo;
        }
        // Without a host entity there is nothing to open the menu on.
        if (pipe == null) {
            return InteractionResult.FAIL;
        }
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.PASS;
        }
        if (!ItemPipeNetworkAccess.canPlayerManage(serverLevel, serverPlayer, clickedPos)) {
            serverPlayer.sendSystemMessage(SlaveMessages.text("block.slaves.item_pipe.access_denied").withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }
        // The side passed in is the endpoint that was hit, so each machine connection on a pipe
        // has its own menu.
        pipe.openEndpointMenu(serverPlayer, endpointSide.get());
        return InteractionResult.SUCCESS;
    }

    /**
     * Binds the configurator to this terminal, but only for the player whose UUID equals the
     * terminal's network identity. Any earlier binding on the stack is overwritten, so clicking
     * another owned terminal rebinds the item.
     */
    private static InteractionResult handleAccessTerminalUse(ServerPlayer player, Level level, BlockPos accessPos, ItemStack stack) {
        BlockEntity blockEntity = level.getBlockEntity(accessPos);
        if (!(blockEntity instanceof AccessTerminalBlockEntity controller)) {
            return InteractionResult.FAIL;
        }
        UUID owner = controller.getNetworkIdentity();
        if (owner == null || !owner.equals(player.getUUID())) {
            player.sendSystemMessage(SlaveMessages.text("item.slaves.configurator.no_access_terminal_access_card").withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }

        // immutable() stores a fixed copy of the position in the component, so later changes to a
        // mutable position cannot move the saved target.
        stack.set(ModDataComponents.ACCESS_TERMINAL_LINK_TARGET.get(), new AccessTerminalLinkTarget(accessPos.immutable()));
        playLinkSound(level, player);
        player.sendSystemMessage(SlaveMessages.text("item.slaves.configurator.access_terminal_ready")
                .withStyle(ChatFormatting.AQUA));
        return InteractionResult.SUCCESS;
    }

    /**
     * Same flow as handleCraftDeviceUse, but limited to StorageModuleBlockEntity with its own
     * success message. storagePos has already been reduced to the module's lower half.
     */
    private static InteractionResult handleStorageUse(ServerPlayer player, Level level, BlockPos storagePos, ItemStack stack) {
        AccessTerminalLinkTarget target = stack.get(ModDataComponents.ACCESS_TERMINAL_LINK_TARGET.get());
        if (target == null) {
            player.sendSystemMessage(SlaveMessages.text("item.slaves.configurator.no_access_terminal_selected").withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }
        BlockPos accessPos = target.accessTerminalPos();
        BlockEntity storageControllerEntity = level.getBlockEntity(accessPos);
        // Ownership is checked again at link time because the terminal's identity may have changed
        // since it was stored on the stack.
        if (storageControllerEntity instanceof AccessTerminalBlockEntity controller) {
            UUID owner = controller.getNetworkIdentity();
            if (owner == null || !owner.equals(player.getUUID())) {
                player.sendSystemMessage(SlaveMessages.text("item.slaves.configurator.no_access_terminal_access_card").withStyle(ChatFormatting.RED));
                return InteractionResult.FAIL;
            }
            BlockEntity storageEntity = level.getBlockEntity(storagePos);
            if (storageEntity instanceof StorageModuleBlockEntity storage) {
                if (storage.isLinked()) {
                    player.sendSystemMessage(SlaveMessages.text("item.slaves.configurator.already_linked").withStyle(ChatFormatting.RED));
                    return InteractionResult.FAIL;
                }
                if (!storage.linkTo(controller)) {
                    return InteractionResult.FAIL;
                }

                playLinkSound(level, player);
                player.sendSystemMessage(SlaveMessages.text("item.slaves.configurator.linked_storage")
                        .withStyle(ChatFormatting.GREEN));
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.FAIL;
        }
        // The stored terminal is gone, so the binding is cleared just as in the other link
        // handlers.
        stack.remove(ModDataComponents.ACCESS_TERMINAL_LINK_TARGET.get());
        player.sendSystemMessage(SlaveMessages.text("item.slaves.configurator.access_terminal_missing").withStyle(ChatFormatting.RED));
        return InteractionResult.FAIL;
    }

    /**
     * Links the door entity found at the master position worked out in tryUseOn. The checks and
     * the clearing of a stale binding follow handleCraftDeviceUse.
     */
    private static InteractionResult handleAutomaticDoorUse(ServerPlayer player, Level level, BlockPos doorPos, ItemStack stack) {
        AccessTerminalLinkTarget target = stack.get(ModDataComponents.ACCESS_TERMINAL_LINK_TARGET.get());
        if (target == null) {
            player.sendSystemMessage(SlaveMessages.text("item.slaves.configurator.no_access_terminal_selected").withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }
        BlockPos accessPos = target.accessTerminalPos();
        BlockEntity storageControllerEntity = level.getBlockEntity(accessPos);
        if (storageControllerEntity instanceof AccessTerminalBlockEntity controller) {
            UUID owner = controller.getNetworkIdentity();
            if (owner == null || !owner.equals(player.getUUID())) {
                player.sendSystemMessage(SlaveMessages.text("item.slaves.configurator.no_access_terminal_access_card").withStyle(ChatFormatting.RED));
                return InteractionResult.FAIL;
            }
            BlockEntity doorEntity = level.getBlockEntity(doorPos);
            // A door position without an AutomaticDoorBlockEntity fails silently and keeps the
            // binding.
            if (doorEntity instanceof AutomaticDoorBlockEntity door) {
                if (door.isLinked()) {
                    player.sendSystemMessage(SlaveMessages.text("item.slaves.configurator.already_linked").withStyle(ChatFormatting.RED));
                    return InteractionResult.FAIL;
                }
                if (!door.linkTo(controller)) {
                    return InteractionResult.FAIL;
                }

                playLinkSound(level, player);
                player.sendSystemMessage(SlaveMessages.text("item.slaves.configurator.linked_door")
                        .withStyle(ChatFormatting.GREEN));
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.FAIL;
        }
        stack.remove(ModDataComponents.ACCESS_TERMINAL_LINK_TARGET.get());
        player.sendSystemMessage(SlaveMessages.text("item.slaves.configurator.access_terminal_missing").withStyle(ChatFormatting.RED));
        return InteractionResult.FAIL;
    }

    /**
     * Links a landmine at its clicked position. The checks, the silent failures and the clearing
     * of a stale binding match the other link handlers.
     */
    private static InteractionResult handleLandmineUse(ServerPlayer player, Level level, BlockPos landminePos, ItemStack stack) {
        AccessTerminalLinkTarget target = stack.get(ModDataComponents.ACCESS_TERMINAL_LINK_TARGET.get());
        if (target == null) {
            player.sendSystemMessage(SlaveMessages.text("item.slaves.configurator.no_access_terminal_selected").withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }
        BlockPos accessPos = target.accessTerminalPos();
        BlockEntity storageControllerEntity = level.getBlockEntity(accessPos);
        if (storageControllerEntity instanceof AccessTerminalBlockEntity controller) {
            UUID owner = controller.getNetworkIdentity();
            if (owner == null || !owner.equals(player.getUUID())) {
                player.sendSystemMessage(SlaveMessages.text("item.slaves.configurator.no_access_terminal_access_card").withStyle(ChatFormatting.RED));
                return InteractionResult.FAIL;
            }
            BlockEntity landmineEntity = level.getBlockEntity(landminePos);
            if (landmineEntity instanceof LandmineBlockEntity landmine) {
                // An already linked landmine is refused and never relinked by the configurator.
                if (landmine.isLinked()) {
                    player.sendSystemMessage(SlaveMessages.text("item.slaves.configurator.already_linked").withStyle(ChatFormatting.RED));
                    return InteractionResult.FAIL;
                }
                if (!landmine.linkTo(controller)) {
                    return InteractionResult.FAIL;
                }

                playLinkSound(level, player);
                player.sendSystemMessage(SlaveMessages.text("item.slaves.configurator.linked_landmine")
                        .withStyle(ChatFormatting.GREEN));
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.FAIL;
        }
        stack.remove(ModDataComponents.ACCESS_TERMINAL_LINK_TARGET.get());
        player.sendSystemMessage(SlaveMessages.text("item.slaves.configurator.access_terminal_missing").withStyle(ChatFormatting.RED));
        return InteractionResult.FAIL;
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return hasStoredAccessTerminal(stack);
    }

    @Override
    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        return HelpTooltips.forLines(
                SlaveMessages.text("item.slaves.configurator.desc1"),
                SlaveMessages.text("item.slaves.configurator.desc2"),
                SlaveMessages.text("item.slaves.configurator.desc3"),
                SlaveMessages.text("item.slaves.configurator.desc6"),
                SlaveMessages.text("item.slaves.configurator.desc5"),
                SlaveMessages.text("item.slaves.configurator.desc4").withStyle(ChatFormatting.RED)
        );
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        AccessTerminalLinkTarget target = stack.get(ModDataComponents.ACCESS_TERMINAL_LINK_TARGET.get());
        if (target == null) {
            return;
        }
        BlockPos accessPos = target.accessTerminalPos();
        tooltip.add(SlaveMessages.text("item.slaves.configurator.bound", accessPos.getX(), accessPos.getY(), accessPos.getZ())
                .withStyle(ChatFormatting.DARK_AQUA));
    }

    private static boolean hasStoredAccessTerminal(ItemStack stack) {
        // Presence alone counts, without checking the position, so a binding to a terminal that
        // has since been broken still shows the glint until a link attempt clears it.
        return stack.has(ModDataComponents.ACCESS_TERMINAL_LINK_TARGET.get());
    }

    /**
     * Played only after a successful link, toggle or binding. With a null player argument, the
     * sound is sent to every nearby listener, including the user, at the user's position with
     * volume 0.6 and pitch 1.4.
     */
    private static void playLinkSound(Level level, Player player) {
        level.playSound(null,
                player.getX(),
                player.getY(),
                player.getZ(),
                SoundEvents.EXPERIENCE_ORB_PICKUP,
                SoundSource.PLAYERS,
                0.6F,
                1.4F);
    }
}
