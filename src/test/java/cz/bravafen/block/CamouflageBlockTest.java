/*
 * Checks that covering a cable with a camouflage block keeps the energy network whole. Three
 * cables are laid in a row and energy is put in through the middle one, which is then covered,
 * disguised and broken. The network registry's component and the energy read at the outer cables
 * show whether the covered cell still counts as cable, both while it is covered and after the
 * player mines the cover.
 */
package cz.bravafen.block;

import static cz.bravafen.block.BlockTestSupport.near;
import static cz.bravafen.block.BlockTestSupport.place;
import static cz.bravafen.block.BlockTestSupport.useItemOn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.bravafen.block.entity.CamouflageBlockEntity;
import cz.bravafen.energy.CableNetworkRegistry;
import cz.bravafen.example.SlavesExample;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.registry.ModItems;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import org.junit.jupiter.api.Test;

/** A camouflage block covers a cable without cutting the network, wears a disguise, and gives the cable back when broken. */
class CamouflageBlockTest {
    private static final int X = 27_000;

    @Test
    void aCoveredCableKeepsItsNetworkAndComesBackWhenTheCoverIsBroken() {
        BlockPos west = new BlockPos(X, 64, 0);
        BlockPos middle = west.east();
        BlockPos east = middle.east();
        SlavesExample example = near(middle);
        ServerLevel level = example.server.overworld();
        place(example, west, ModBlocks.ENERGY_CABLE.get());
        place(example, middle, ModBlocks.ENERGY_CABLE.get());
        place(example, east, ModBlocks.ENERGY_CABLE.get());
        // Energy goes in at the middle cable with no side given; reading the same 9000 later at
        // the west and east ends shows that the cables share one store.
        level.getCapability(Capabilities.EnergyStorage.BLOCK, middle, null).receiveEnergy(9000, false);

        // Using the camouflage item on the cable replaces that cell with a camouflage block that
        // records it holds a cable, instead of placing the block beside it.
        useItemOn(example, middle, new ItemStack(ModItems.CAMOUFLAGE_BLOCK.get()));
        assertTrue(level.getBlockState(middle).is(ModBlocks.CAMOUFLAGE_BLOCK.get()));
        CamouflageBlockEntity cover = (CamouflageBlockEntity) level.getBlockEntity(middle);
        assertTrue(cover.hasEnergyCable());
        assertEquals(Set.of(west, middle, east), CableNetworkRegistry.get(level).getCableComponent(west));
        IEnergyStorage network = level.getCapability(Capabilities.EnergyStorage.BLOCK, west, null);
        assertEquals(9000, network.getEnergyStored());

        // Using a plain block on the cover sets the disguise to that block's default state.
        useItemOn(example, middle, new ItemStack(Items.COBBLESTONE));
        assertEquals(Blocks.COBBLESTONE.defaultBlockState(), cover.getMimicState());

        // destroyBlock goes through the player's game mode, as real mining does; one tick later
        // the cable must be back in the cell.
        assertTrue(example.player.gameMode.destroyBlock(middle));
        example.tick(1);
        assertTrue(level.getBlockState(middle).is(ModBlocks.ENERGY_CABLE.get()), "the cable is put back");
        assertEquals(Set.of(west, middle, east), CableNetworkRegistry.get(level).getCableComponent(west));
        // Energy never went in at the east end, so 9000 there means the stored energy survived
        // both covering and uncovering.
        assertEquals(9000, level.getCapability(Capabilities.EnergyStorage.BLOCK, east, null).getEnergyStored());
    }
}
