package cz.bravafen.menu;

import cz.bravafen.block.entity.AccessTerminalBlockEntity;
import cz.bravafen.block.entity.StorageModuleBlockEntity;
import cz.bravafen.config.SlavesConfig;
import cz.bravafen.example.SlavesExample;
import cz.bravafen.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Builds a powered storage network as the example's player would: place, program a card, link with the configurator. */
public record StorageNetworkFixture(AccessTerminalBlockEntity terminal, StorageModuleBlockEntity module) {
    public static final SlavesExample EXAMPLE = SlavesExample.load();
    private static final List<BlockPos> PLACED = new ArrayList<>();

    public static ServerLevel level() {
        return EXAMPLE.server.overworld();
    }

    /** Moves the player to stand beside pos with empty hands and no menu open. */
    public static ServerPlayer playerAt(BlockPos pos) {
        ServerPlayer player = EXAMPLE.player;
        player.closeContainer();
        player.teleportTo(level(), pos.getX() + 0.5, pos.getY(), pos.getZ() - 1.5, 0, 0);
        player.setShiftKeyDown(false);
        player.getInventory().clearContent();
        return player;
    }

    /** The player right-clicks the top of the block below pos holding one of item. */
    public static InteractionResult place(ItemLike item, BlockPos pos) {
        ServerPlayer player = EXAMPLE.player;
        level().setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        PLACED.add(pos);
        return useOn(pos.below(), Direction.UP);
    }

    /** Removes every block placed through place, so no terminal counts toward the player's limit afterwards. */
    public static void removePlaced() {
        EXAMPLE.player.closeContainer();
        for (BlockPos pos : PLACED.reversed()) {
            level().removeBlock(pos, false);
        }
        PLACED.clear();
    }

    /** The player uses the main-hand item on the given face of pos. */
    public static InteractionResult useOn(BlockPos pos, Direction face) {
        ServerPlayer player = EXAMPLE.player;
        ItemStack stack = player.getMainHandItem();
        UseOnContext context = new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5), face, pos, false));
        InteractionResult first = stack.getItem().onItemUseFirst(stack, context);
        return first != InteractionResult.PASS ? first : stack.getItem().useOn(context);
    }

    /** A terminal at origin with the player's programmed card and full energy, a storage module linked to it two blocks east, and empty storage. */
    public static StorageNetworkFixture build(BlockPos origin) {
        ServerPlayer player = playerAt(origin);
        ServerLevel level = level();
        // Each test builds its own terminal, so the per-player terminal limit is lifted while placing.
        SlavesConfig.ACCESS_TERMINAL_MAX_PER_PLAYER.set(-1);
        place(ModItems.ACCESS_TERMINAL.get(), origin);
        SlavesConfig.ACCESS_TERMINAL_MAX_PER_PLAYER.set(SlavesConfig.ACCESS_TERMINAL_MAX_PER_PLAYER.getDefault());
        place(ModItems.STORAGE_MODULE.get(), origin.east(2));
        AccessTerminalBlockEntity terminal = (AccessTerminalBlockEntity) level.getBlockEntity(origin);
        StorageModuleBlockEntity module = (StorageModuleBlockEntity) level.getBlockEntity(origin.east(2));

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ACCESS_CARD.get()));
        ItemStack card = ModItems.ACCESS_CARD.get().use(level, player, InteractionHand.MAIN_HAND).getObject();
        terminal.setItem(0, card.copy());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CONFIGURATOR.get()));
        useOn(origin, Direction.NORTH);
        useOn(origin.east(2), Direction.NORTH);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        power(terminal);
        // Every network of the player shares one storage; each test starts from an empty one.
        terminal.getInventory().createDropStacks();
        return new StorageNetworkFixture(terminal, module);
    }

    public static void power(AccessTerminalBlockEntity terminal) {
        for (Direction side : Direction.values()) {
            var energy = terminal.getEnergyHandler(side);
            if (energy != null) {
                energy.receiveEnergy(Integer.MAX_VALUE, false);
                return;
            }
        }
    }

    /** Opens the storage menu by clicking the module with an empty hand. */
    public StorageMenu openMenu() {
        ServerPlayer player = EXAMPLE.player;
        BlockPos pos = module.getBlockPos();
        module.getBlockState().useWithoutItem(level(), player, new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false));
        return (StorageMenu) player.containerMenu;
    }
}
