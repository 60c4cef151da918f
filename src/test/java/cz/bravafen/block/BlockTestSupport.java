package cz.bravafen.block;

import cz.bravafen.block.entity.AccessTerminalBlockEntity;
import cz.bravafen.example.SlavesExample;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

/** Places and uses blocks as the player does, for the tests of blocks, energy, pipes and storage. */
public final class BlockTestSupport {
    private BlockTestSupport() {
    }

    /** The loaded mod, with the player standing next to pos, facing north, with empty hands and inventory. */
    public static SlavesExample near(BlockPos pos) {
        SlavesExample example = SlavesExample.load();
        example.player.closeContainer();
        example.player.getInventory().clearContent();
        example.player.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 2.5, 180.0F, 0.0F);
        return example;
    }

    /** Places the block the way its item does: placement state, setBlock, then setPlacedBy. */
    public static BlockState place(SlavesExample example, BlockPos pos, Block block) {
        return place(example, pos, new ItemStack(block));
    }

    public static BlockState place(SlavesExample example, BlockPos pos, ItemStack stack) {
        if (!tryPlace(example, pos, stack).consumesAction()) {
            throw new IllegalStateException("Could not place " + stack + " at " + pos);
        }
        return example.server.overworld().getBlockState(pos);
    }

    /** Places the stack's block as its item does and returns the item's result, which may be a refusal. */
    public static InteractionResult tryPlace(SlavesExample example, BlockPos pos, ItemStack stack) {
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        return ((BlockItem) stack.getItem()).place(new BlockPlaceContext(example.server.overworld(), example.player, InteractionHand.MAIN_HAND, stack, hit));
    }

    /**
     * Uses the stack on the block as the game does: the item's onItemUseFirst, then the block's
     * useItemOn (and useWithoutItem when it passes to it), then the item's useOn.
     */
    public static InteractionResult useItemOn(SlavesExample example, BlockPos pos, ItemStack stack, Vec3 hitLocation, Direction face) {
        ServerLevel level = example.server.overworld();
        example.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        BlockHitResult hit = new BlockHitResult(hitLocation, face, pos, false);
        UseOnContext context = new UseOnContext(level, example.player, InteractionHand.MAIN_HAND, stack, hit);
        InteractionResult first = stack.getItem().onItemUseFirst(stack, context);
        if (first != InteractionResult.PASS) {
            return first;
        }
        BlockState state = level.getBlockState(pos);
        ItemInteractionResult byBlock = state.useItemOn(stack, level, example.player, InteractionHand.MAIN_HAND, hit);
        if (byBlock.consumesAction()) {
            return byBlock.result();
        }
        if (byBlock == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) {
            InteractionResult plain = state.useWithoutItem(level, example.player, hit);
            if (plain.consumesAction()) {
                return plain;
            }
        }
        return stack.getItem().useOn(context);
    }

    public static InteractionResult useItemOn(SlavesExample example, BlockPos pos, ItemStack stack) {
        return useItemOn(example, pos, stack, Vec3.atCenterOf(pos), Direction.UP);
    }

    /** A fresh access card, programmed by the player's right click with it. */
    public static ItemStack programmedCard(SlavesExample example) {
        ItemStack card = new ItemStack(ModItems.ACCESS_CARD.get());
        example.player.setItemInHand(InteractionHand.MAIN_HAND, card);
        card.getItem().use(example.server.overworld(), example.player, InteractionHand.MAIN_HAND);
        example.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        return card;
    }

    /**
     * The player's access terminal at pos, with the player's programmed card in its slot and a
     * full energy buffer, so it is active. Remove it again with removeBlock: a player may own one
     * terminal per dimension.
     */
    public static AccessTerminalBlockEntity activeTerminal(SlavesExample example, BlockPos pos) {
        ServerLevel level = example.server.overworld();
        place(example, pos, ModBlocks.ACCESS_TERMINAL.get());
        AccessTerminalBlockEntity terminal = (AccessTerminalBlockEntity) level.getBlockEntity(pos);
        terminal.setItem(0, programmedCard(example));
        power(terminal);
        example.tick(1);
        if (!terminal.isActive()) {
            throw new IllegalStateException("The terminal at " + pos + " is not active");
        }
        return terminal;
    }

    /** Fills the terminal's energy buffer through its top face. */
    public static void power(AccessTerminalBlockEntity terminal) {
        IEnergyStorage energy = terminal.getLevel().getCapability(Capabilities.EnergyStorage.BLOCK, terminal.getBlockPos(), Direction.UP);
        energy.receiveEnergy(energy.getMaxEnergyStored(), false);
    }

    /** Links the device at devicePos to the terminal with the configurator, as the player does. */
    public static InteractionResult link(SlavesExample example, BlockPos terminalPos, BlockPos devicePos) {
        ItemStack configurator = new ItemStack(ModItems.CONFIGURATOR.get());
        useItemOn(example, terminalPos, configurator);
        InteractionResult result = useItemOn(example, devicePos, configurator);
        example.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        return result;
    }

    /** Uses the block with an empty hand. */
    public static InteractionResult use(SlavesExample example, BlockPos pos) {
        ServerLevel level = example.server.overworld();
        return level.getBlockState(pos).useWithoutItem(level, example.player, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }
}
