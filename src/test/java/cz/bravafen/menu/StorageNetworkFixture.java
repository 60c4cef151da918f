package cz.bravafen.menu;

import static cz.bravafen.block.BlockTestSupport.link;
import static cz.bravafen.block.BlockTestSupport.power;
import static cz.bravafen.block.BlockTestSupport.programmedCard;
import static cz.bravafen.block.BlockTestSupport.use;
import static cz.bravafen.block.BlockTestSupport.useItemOn;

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
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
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
        level().setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        PLACED.add(pos);
        return useItemOn(EXAMPLE, pos.below(), new ItemStack(item), Vec3.atBottomCenterOf(pos), Direction.UP);
    }

    /** Removes every block placed through place, so no terminal counts toward the player's limit afterwards. */
    public static void removePlaced() {
        EXAMPLE.player.closeContainer();
        for (BlockPos pos : PLACED.reversed()) {
            level().removeBlock(pos, false);
        }
        PLACED.clear();
    }

    /** A terminal at origin with the player's programmed card and full energy, a storage module linked to it two blocks east, and empty storage. */
    public static StorageNetworkFixture build(BlockPos origin) {
        playerAt(origin);
        ServerLevel level = level();
        // Each test builds its own terminal, so the per-player terminal limit is lifted while placing.
        SlavesConfig.ACCESS_TERMINAL_MAX_PER_PLAYER.set(-1);
        place(ModItems.ACCESS_TERMINAL.get(), origin);
        SlavesConfig.ACCESS_TERMINAL_MAX_PER_PLAYER.set(SlavesConfig.ACCESS_TERMINAL_MAX_PER_PLAYER.getDefault());
        place(ModItems.STORAGE_MODULE.get(), origin.east(2));
        AccessTerminalBlockEntity terminal = (AccessTerminalBlockEntity) level.getBlockEntity(origin);
        StorageModuleBlockEntity module = (StorageModuleBlockEntity) level.getBlockEntity(origin.east(2));
        terminal.setItem(0, programmedCard(EXAMPLE));
        link(EXAMPLE, origin, origin.east(2));
        power(terminal);
        // Every network of the player shares one storage; each test starts from an empty one.
        terminal.getInventory().createDropStacks();
        return new StorageNetworkFixture(terminal, module);
    }

    /** Opens the storage menu by clicking the module with an empty hand. */
    public StorageMenu openMenu() {
        use(EXAMPLE, module.getBlockPos());
        return (StorageMenu) EXAMPLE.player.containerMenu;
    }
}
