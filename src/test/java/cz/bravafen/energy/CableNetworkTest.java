/*
 * Drives cables, generators and an energy orb through the loaded mod. Each test places blocks near
 * a SlavesExample player in the overworld, then reads cable connection flags from block states,
 * cable components from CableNetworkRegistry and pooled energy from CableEnergyNetwork. The
 * network helper joins a cable's block entity to its network before reading it, so results after a
 * cable is placed or removed reflect the current layout. The tests share x = X and differ in z,
 * which keeps their blocks apart.
 */
package cz.bravafen.energy;

import static cz.bravafen.block.BlockTestSupport.near;
import static cz.bravafen.block.BlockTestSupport.place;
import static cz.bravafen.block.BlockTestSupport.useItemOn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.bravafen.block.EnergyCableBlock;
import cz.bravafen.block.entity.EnergyCableBlockEntity;
import cz.bravafen.block.entity.EnergyOrbBlockEntity;
import cz.bravafen.config.SlavesConfig;
import cz.bravafen.example.SlavesExample;
import cz.bravafen.network.payload.EnergyOrbSideConfigPayload;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.registry.ModItems;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Cable side connections, the configurator's toggling, and how networks pool and split energy. */
class CableNetworkTest {
    /**
     * Shared x for all three tests; they sit at z 0, 10 and 20 so their blocks stay apart.
     */
    private static final int X = 21_000;

    @Test
    void cablesConnectToCablesAndToEnergyFacesOnlyAndTheConfiguratorCutsBothEnds() {
        BlockPos generator = new BlockPos(X, 64, 0);
        SlavesExample example = near(generator);
        ServerLevel level = example.server.overworld();
        place(example, generator, ModBlocks.COMBUSTION_GENERATOR.get()); // faces south, toward the player
        // The generator faces south, so this cable sits against its front face, which the first
        // assertion shows gives no connection.
        BlockPos front = generator.south();
        BlockPos side = generator.east();
        place(example, front, ModBlocks.ENERGY_CABLE.get());
        place(example, side, ModBlocks.ENERGY_CABLE.get());
        // A second cable east of side gives side a cable on its east and the generator on its
        // west, so both kinds of link are checked on one block.
        place(example, side.east(), ModBlocks.ENERGY_CABLE.get());

        assertFalse(EnergyCableBlock.hasConnection(level.getBlockState(front), Direction.NORTH), "the generator's front gives no energy");
        assertTrue(EnergyCableBlock.hasConnection(level.getBlockState(side), Direction.WEST));
        assertTrue(EnergyCableBlock.hasConnection(level.getBlockState(side), Direction.EAST));
        assertFalse(EnergyCableBlock.hasConnection(level.getBlockState(side), Direction.UP), "nothing above");
        CableNetworkRegistry registry = CableNetworkRegistry.get(level);
        // The component holds cables only: the generator is not a member, and front is diagonal to
        // side, so it is not joined through the generator.
        assertEquals(Set.of(side, side.east()), registry.getCableComponent(side));

        // Clicking the east arm of the side cable with the configurator cuts that link at both ends.
        ItemStack configurator = new ItemStack(ModItems.CONFIGURATOR.get());
        // A hit point 0.4 blocks east of the center still lies inside the block, on the east arm;
        // with the EAST face this marks the east link as the one clicked.
        Vec3 eastArm = Vec3.atCenterOf(side).add(0.4, 0.0, 0.0);
        assertEquals(InteractionResult.SUCCESS, useItemOn(example, side, configurator, eastArm, Direction.EAST));
        assertFalse(EnergyCableBlock.hasConnection(level.getBlockState(side), Direction.EAST));
        assertFalse(EnergyCableBlock.hasConnection(level.getBlockState(side.east()), Direction.WEST));
        // Cutting the link splits the component in two, each cable alone in its own.
        assertEquals(Set.of(side), registry.getCableComponent(side));
        assertEquals(Set.of(side.east()), registry.getCableComponent(side.east()));

        // The same click again brings the link back, and the two cables form one component again.
        useItemOn(example, side, configurator, eastArm, Direction.EAST);
        assertTrue(EnergyCableBlock.hasConnection(level.getBlockState(side), Direction.EAST));
        assertEquals(Set.of(side, side.east()), registry.getCableComponent(side));
    }

    @Test
    void removingACableSplitsTheNetworksEnergyAndReplacingItPoolsItAgain() {
        BlockPos west = new BlockPos(X, 64, 10);
        BlockPos middle = west.east();
        BlockPos east = middle.east();
        SlavesExample example = near(middle);
        ServerLevel level = example.server.overworld();
        place(example, west, ModBlocks.ENERGY_CABLE.get());
        place(example, middle, ModBlocks.ENERGY_CABLE.get());
        place(example, east, ModBlocks.ENERGY_CABLE.get());
        // Capacity is counted per cable segment, so three cables give 3 × segment.
        int segment = SlavesConfig.getEnergyCableSegmentCapacity();
        assertEquals(3L * segment, network(level, middle).getCapacity());

        // Inserting one segment's worth on the middle cable with simulate false commits the
        // transfer into the pooled network.
        int accepted = level.getCapability(Capabilities.EnergyStorage.BLOCK, middle, null).receiveEnergy(segment, false);
        assertEquals(segment, accepted);
        assertSame(network(level, west), network(level, east));
        assertEquals(segment, network(level, west).getEnergy());

        // Removing the middle cable splits the network and shares the energy between the halves:
        // for a segment of 1001, west gets 1001 / 2 = 500 and east the other 501.
        level.removeBlock(middle, false);
        CableEnergyNetwork westNetwork = network(level, west);
        CableEnergyNetwork eastNetwork = network(level, east);
        assertNotSame(westNetwork, eastNetwork);
        assertEquals(segment, westNetwork.getEnergy() + eastNetwork.getEnergy());
        assertEquals(segment / 2, westNetwork.getEnergy());

        // Placing the cable back merges both halves into one network that holds the full amount
        // again.
        place(example, middle, ModBlocks.ENERGY_CABLE.get());
        assertSame(network(level, west), network(level, east));
        assertEquals(segment, network(level, west).getEnergy());
    }

    @Test
    void aCableAgainstADisabledOrbSideConnectsWhenTheScreenSetsThatSideToInput() {
        BlockPos orbPos = new BlockPos(X, 65, 20);
        BlockPos cable = orbPos.below();
        SlavesExample example = near(orbPos);
        ServerLevel level = example.server.overworld();
        place(example, orbPos, ModBlocks.ENERGY_ORB.get());
        EnergyOrbBlockEntity orb = (EnergyOrbBlockEntity) level.getBlockEntity(orbPos);
        // BOTTOM goes INPUT -> OUTPUT -> DISABLED before the cable comes.
        PacketDistributor.sendToServer(new EnergyOrbSideConfigPayload(orbPos, EnergyOrbRelativeSide.BOTTOM));
        // After this second send the bottom side is DISABLED, so the cable placed below finds
        // nothing to connect to.
        PacketDistributor.sendToServer(new EnergyOrbSideConfigPayload(orbPos, EnergyOrbRelativeSide.BOTTOM));
        place(example, cable, ModBlocks.ENERGY_CABLE.get());
        assertFalse(EnergyCableBlock.hasConnection(level.getBlockState(cable), Direction.UP));
        // Charges the cable's network so there is energy to push once the orb side opens.
        level.getCapability(Capabilities.EnergyStorage.BLOCK, cable, null).receiveEnergy(SlavesConfig.getEnergyCableSegmentCapacity(), false);

        // A third send wraps the bottom side round to INPUT, and the cable's connection updates
        // without the cable being placed again.
        PacketDistributor.sendToServer(new EnergyOrbSideConfigPayload(orbPos, EnergyOrbRelativeSide.BOTTOM));
        assertEquals(EnergyOrbSideMode.INPUT, orb.getSideMode(Direction.DOWN));
        assertTrue(EnergyCableBlock.hasConnection(level.getBlockState(cable), Direction.UP));
        // A few ticks let the network push some energy into the orb.
        example.tick(5);
        assertTrue(orb.getStoredEnergy() > 0);
    }

    /**
     * Joins before reading, so after a split or merge the caller gets the network the cable
     * belongs to now, which is what assertSame and assertNotSame compare.
     */
    private static CableEnergyNetwork network(ServerLevel level, BlockPos cable) {
        EnergyCableBlockEntity entity = (EnergyCableBlockEntity) level.getBlockEntity(cable);
        entity.joinNetwork(level);
        return entity.getNetwork();
    }
}
