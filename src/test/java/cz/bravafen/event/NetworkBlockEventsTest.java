/*
 * Blows up a built storage network and checks what survives. The terminal and both stacked storage
 * modules stay, while an unlinked fabricator and a plain stone block beside them are destroyed by
 * the same blast.
 */
package cz.bravafen.event;

import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.bravafen.menu.StorageNetworkFixture;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.registry.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class NetworkBlockEventsTest {
    @AfterEach
    void removeNetwork() {
        // Clears what the fixture placed, so the next build starts without its blocks.
        StorageNetworkFixture.removePlaced();
    }

    @Test
    void explosionsSpareTheLinkedNetworkButNotLooseDevicesOrStone() {
        BlockPos origin = new BlockPos(43000, 64, 43000);
        ServerLevel level = StorageNetworkFixture.level();
        StorageNetworkFixture.build(origin);
        BlockPos loose = origin.east(2).south();
        StorageNetworkFixture.place(ModItems.FABRICATOR.get(), loose);
        BlockPos stone = origin.east().south();
        level.setBlock(stone, Blocks.STONE.defaultBlockState(), 3);
        // Moves the player 40 blocks east of the network, away from the blast point.
        StorageNetworkFixture.EXAMPLE.player.teleportTo(level, origin.getX() + 40.5, 64, origin.getZ(), 0, 0);

        // The blast is centred on the stone block at origin.east().south() with power 4, so the
        // fabricator one block further east sits right beside the centre.
        level.explode(null, origin.getX() + 1.5, 64.5, origin.getZ() + 1.5, 4.0F, Level.ExplosionInteraction.BLOCK);
        assertTrue(level.getBlockState(origin).is(ModBlocks.ACCESS_TERMINAL.get()));
        assertTrue(level.getBlockState(origin.east(2)).is(ModBlocks.STORAGE_MODULE.get()));
        assertTrue(level.getBlockState(origin.east(2).above()).is(ModBlocks.STORAGE_MODULE.get()));
        assertTrue(level.getBlockState(loose).isAir());
        assertTrue(level.getBlockState(stone).isAir());
    }
}
