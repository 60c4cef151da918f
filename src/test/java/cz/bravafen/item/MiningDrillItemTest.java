/*
 * Drives the mining drill through the server's real break path, player.gameMode.destroyBlock, on
 * the shared example server and player. Each test lays a fresh 5x5 stone floor at its own
 * coordinates and clears the inventory. It then places the player above the floor looking down, so
 * the clicked face is the top and area modes spread across the floor. The stone left on the floor
 * and the energy stored in the stack show what broke and what it cost.
 */
package cz.bravafen.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import cz.bravafen.config.SlavesConfig;
import cz.bravafen.example.SlavesExample;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.registry.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class MiningDrillItemTest {
    private static final SlavesExample EXAMPLE = SlavesExample.load();
    private final ServerLevel level = EXAMPLE.server.overworld();
    private final ServerPlayer player = EXAMPLE.player;

    /** A 5x5 stone floor at y 63 under the player, who looks straight down at its centre. */
    private BlockPos standOnStone(int x, int z, ItemStack drill) {
        BlockPos centre = new BlockPos(x, 63, z);
        // Flag 3 both notifies neighbours and sends the change to clients, as a normal placement
        // would.
        BlockPos.betweenClosed(centre.offset(-2, 0, -2), centre.offset(2, 0, 2)).forEach(pos -> level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3));
        player.getInventory().clearContent();
        // Pitch 90 faces straight down, so each break hits the top face of the block.
        player.teleportTo(level, x + 0.5, 64, z + 0.5, 0, 90);
        player.setItemInHand(InteractionHand.MAIN_HAND, drill);
        return centre;
    }

    private int stoneLeft(BlockPos centre) {
        int count = 0;
        for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-2, 0, -2), centre.offset(2, 0, 2))) {
            count += level.getBlockState(pos).is(Blocks.STONE) ? 1 : 0;
        }
        return count;
    }

    @Test
    void areaModeBreaksTheLayerPaysPerBlockAndStartsTheCooldown() {
        ItemStack drill = MiningDrillItem.createFilledStack((MiningDrillItem) ModItems.MINING_DRILL.get());
        MiningDrillItem.setMode(drill, MiningDrillMode.THREE_FLAT);
        BlockPos centre = standOnStone(35000, 35000, drill);
        // The starting charge is read from the stack itself, so the expected cost does not depend
        // on the capacity setting.
        int full = MiningDrillItem.readStoredEnergy(drill);

        assertTrue(player.gameMode.destroyBlock(centre));
        // THREE_FLAT clears a 3x3 patch of the 25-block floor, leaving 16 stone.
        assertEquals(25 - 9, stoneLeft(centre));
        // Energy is charged per block broken, so nine blocks cost nine times the configured
        // amount.
        assertEquals(full - 9 * SlavesConfig.getMiningDrillEnergyPerBlock(), MiningDrillItem.readStoredEnergy(drill));

        // Right after a break the drill is on cooldown and refuses the next block.
        assertTrue(MiningDrillItem.isOnBreakCooldown(drill, level.getGameTime()));
        // Two blocks east lies outside the 3x3 patch and is still stone, so here only the cooldown
        // can make the break fail.
        assertFalse(player.gameMode.destroyBlock(centre.east(2)));
        assertTrue(level.getBlockState(centre.east(2)).is(Blocks.STONE));
    }

    @Test
    void aDrainedDrillBreaksNothing() {
        // A stack made without createFilledStack has no charge set, and the test expects nothing
        // on the floor to break with it.
        ItemStack drill = new ItemStack(ModItems.MINING_DRILL.get());
        MiningDrillItem.setMode(drill, MiningDrillMode.FIVE_FLAT);
        BlockPos centre = standOnStone(35100, 35000, drill);

        assertFalse(player.gameMode.destroyBlock(centre));
        assertEquals(25, stoneLeft(centre));
    }

    @Test
    void oreVeinModeFollowsTouchingOresOfTheSameFamilyOnly() {
        ItemStack drill = MiningDrillItem.createFilledStack((MiningDrillItem) ModItems.MINING_DRILL.get());
        MiningDrillItem.setMode(drill, MiningDrillMode.ORE_VEIN);
        BlockPos centre = standOnStone(35200, 35000, drill);
        level.setBlock(centre, Blocks.DIAMOND_ORE.defaultBlockState(), 3);
        // Deepslate diamond ore counts as the same family as diamond ore, and the ore below it
        // touches it face to face, so both join the vein.
        level.setBlock(centre.east(), Blocks.DEEPSLATE_DIAMOND_ORE.defaultBlockState(), 3);
        level.setBlock(centre.east().below(), Blocks.DIAMOND_ORE.defaultBlockState(), 3);
        // This ore meets the centre only at an edge.
        level.setBlock(centre.north().west(), Blocks.DIAMOND_ORE.defaultBlockState(), 3);

        assertTrue(player.gameMode.destroyBlock(centre));
        assertTrue(level.getBlockState(centre.east()).isAir());
        assertTrue(level.getBlockState(centre.east().below()).isAir());
        // Diagonal ore is not part of the vein, and the stone around stays.
        assertTrue(level.getBlockState(centre.north().west()).is(Blocks.DIAMOND_ORE));
        // The three ore blocks on the floor replaced stone, so 22 stone means no stone went with
        // the vein; the ore below the floor is outside this count.
        assertEquals(25 - 3, stoneLeft(centre));
    }

    @Test
    void quantumOreDropsItselfToThePoweredDrillOnly() {
        ItemStack drill = MiningDrillItem.createFilledStack((MiningDrillItem) ModItems.MINING_DRILL.get());
        // The first break is made empty-handed.
        BlockPos centre = standOnStone(35300, 35000, ItemStack.EMPTY);
        level.setBlock(centre, ModBlocks.QUANTUM_ORE.get().defaultBlockState(), 3);
        level.setBlock(centre.east(), ModBlocks.QUANTUM_ORE.get().defaultBlockState(), 3);

        assertTrue(player.gameMode.destroyBlock(centre));
        // Without the drill, quantum ore leaves no item within three blocks.
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(centre).inflate(3)).isEmpty());

        player.setItemInHand(InteractionHand.MAIN_HAND, drill);
        assertTrue(player.gameMode.destroyBlock(centre.east()));
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(centre).inflate(3));
        // The drops are removed before asserting, so they cannot linger near this spot.
        drops.forEach(Entity::discard);
        assertEquals(1, drops.size());
        assertTrue(drops.getFirst().getItem().is(ModItems.QUANTUM_ORE.get()));
    }
}
