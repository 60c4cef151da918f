/*
 * Runs each slave job end to end in one shared loaded world: a test lays a dirt floor with
 * workArea, places blocks and animals in that chunk, spawns a slave through spawnSlave, switches
 * work on, advances the server with EXAMPLE.tick and checks blocks, containers, entities and slave
 * state. Entities from spawnSlave or track are discarded after every test, while config values,
 * the player's position and items handed to the player are put back in finally blocks. Several
 * tests tick one at a time until a condition holds, so they check the world right when a job step
 * ends.
 */
package cz.bravafen.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.bravafen.block.SlaveMasterBlock;
import cz.bravafen.block.entity.FluidTankBlockEntity;
import cz.bravafen.block.entity.SlaveMasterBlockEntity;
import cz.bravafen.config.SlavesConfig;
import cz.bravafen.entity.goal.WarriorWanderHelper;
import cz.bravafen.entity.warrior.WarriorCombat;
import cz.bravafen.entity.warrior.WarriorOrder;
import cz.bravafen.example.SlavesExample;
import cz.bravafen.placement.SlavePlacementHelper;
import cz.bravafen.profession.SlaveProfession;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.registry.ModEntities;
import cz.bravafen.registry.ModItems;
import cz.bravafen.world.SlaveWorkChunkLoader;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * One test per slave job, run through the loaded mod: a slave is spawned and set up the way
 * SlavePlacementHelper does it, the server ticks, and the job's outcome is checked in the world.
 * Each test works in its own chunk around x = -20000, z = -20000.
 */
class SlaveJobsTest {
    /**
     * Loaded once for the class; every test shares this server, level and player, so anything a
     * test changes outside its own chunk must be put back.
     */
    private static final SlavesExample EXAMPLE = SlavesExample.load();
    private static final ServerLevel LEVEL = EXAMPLE.server.overworld();

    /**
     * JUnit creates a new test instance per method by default, so this list holds only the current
     * test's entities.
     */
    private final List<Entity> spawned = new ArrayList<>();

    @AfterEach
    void removeSpawned() {
        // Runs after each test, failed or not; entities made by spawn without track stay in the
        // world.
        spawned.forEach(Entity::discard);
    }

    /** The south-west corner of chunk (-1250 - index, -1250), with a dirt floor at y 64. */
    private static BlockPos workArea(int index) {
        // Index 0 gives x = 16 × -1250 = -20000 and index 1 gives -20016, each step one chunk
        // west; z is -20000 for all, and the floor is at y 64, so work blocks go at y 65.
        BlockPos base = new BlockPos(16 * (-1250 - index), 64, 16 * -1250);
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                // Only the floor layer is set; blocks an earlier test left above it stay.
                LEVEL.setBlockAndUpdate(base.offset(dx, 0, dz), Blocks.DIRT.defaultBlockState());
            }
        }
        return base;
    }

    /** As SlavePlacementHelper.spawnPlacedSlave: profession, then work chunk (or patrol origin), then owner. */
    private SlaveEntity spawnSlave(BlockPos feet, SlaveProfession profession) {
        SlaveEntity slave = ModEntities.SLAVE.get().create(LEVEL);
        slave.moveTo(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5, 0.0F, 0.0F);
        slave.assignProfession(profession, false);
        // Warriors get a patrol origin instead of a work chunk, and carriers get neither, which
        // the carrier test checks through usesWorkChunk.
        if (profession == SlaveProfession.WARRIOR) {
            slave.anchorPatrolOriginChunk();
        } else if (profession != SlaveProfession.CARRIER) {
            // Uses the position set by moveTo above, so the move must come first.
            slave.initializeWorkChunk(slave.blockPosition());
        }
        LEVEL.addFreshEntity(slave);
        slave.setOwner(EXAMPLE.player);
        return track(slave);
    }

    private <T extends Entity> T track(T entity) {
        spawned.add(entity);
        return entity;
    }

    /**
     * Not tracked; callers wrap it in track when it must be removed after the test. Feet stand at
     * y + 1, on the floor.
     */
    private static <T extends Entity> T spawn(EntityType<T> type, BlockPos base, double dx, double dz) {
        T entity = type.create(LEVEL);
        entity.moveTo(base.getX() + dx, base.getY() + 1, base.getZ() + dz, 0.0F, 0.0F);
        LEVEL.addFreshEntity(entity);
        return entity;
    }

    private static int count(BlockPos chestPos, Item item) {
        return count((Container) LEVEL.getBlockEntity(chestPos), item);
    }

    private static int count(Container chest, Item item) {
        int total = 0;
        // Adds up every matching stack across all slots, so items split over several slots count
        // in full.
        for (int slot = 0; slot < chest.getContainerSize(); slot++) {
            if (chest.getItem(slot).is(item)) {
                total += chest.getItem(slot).getCount();
            }
        }
        return total;
    }

    /** Items of this kind lying on the ground in the work area's chunk; they are removed once counted. */
    private static int takeGroundItems(BlockPos base, Item item) {
        int total = 0;
        // Covers the chunk's 16 × 16 columns from 4 blocks below the floor to 12 above it.
        AABB chunk = new AABB(base.getX(), base.getY() - 4, base.getZ(), base.getX() + 16, base.getY() + 12, base.getZ() + 16);
        for (ItemEntity entity : LEVEL.getEntitiesOfClass(ItemEntity.class, chunk)) {
            if (entity.getItem().is(item)) {
                total += entity.getItem().getCount();
            }
            // Every item entity in the box is discarded, counted or not, so leftovers do not reach
            // later tests.
            entity.discard();
        }
        return total;
    }

    /** Takes back from the player what a test handed out. */
    private static void takeFromPlayer(Item item, int amount) {
        Container inventory = EXAMPLE.player.getInventory();
        // Stops once amount reaches 0; if the player holds fewer, it takes all there are.
        for (int slot = 0; slot < inventory.getContainerSize() && amount > 0; slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.is(item)) {
                int taken = Math.min(amount, stack.getCount());
                stack.shrink(taken);
                amount -= taken;
            }
        }
    }

    /** Fills every harvest slot with a full stack of cobblestone; the last holds 63 of lastItem, room for one more. */
    private static void fillHarvestInventoryButOne(SlaveEntity slave, Item lastItem) {
        Container harvest = slave.getHarvestInventory();
        // With n slots, slots 0 to n − 2 get cobblestone and slot n − 1 gets the 63.
        int last = harvest.getContainerSize() - 1;
        for (int slot = 0; slot < last; slot++) {
            harvest.setItem(slot, new ItemStack(Items.COBBLESTONE, 64));
        }
        // A stack of 63 has room for exactly one more, since these items stack to 64.
        harvest.setItem(last, new ItemStack(lastItem, 63));
    }

    @Test
    void farmerHarvestsRipeWheatReplantsItStoresTheWheatAndSowsItsSeeds() {
        BlockPos base = workArea(0);
        BlockPos crop = base.offset(8, 1, 8);
        BlockPos chest = base.offset(2, 1, 2);
        LEVEL.setBlockAndUpdate(crop.below(), Blocks.FARMLAND.defaultBlockState());
        // Age 7 is ripe wheat.
        LEVEL.setBlockAndUpdate(crop, ((CropBlock) Blocks.WHEAT).getStateForAge(7));
        LEVEL.setBlockAndUpdate(chest, Blocks.CHEST.defaultBlockState());
        SlaveEntity farmer = spawnSlave(base.offset(4, 1, 4), SlaveProfession.FARMER);
        // Three seeds for the sowing checked at the end.
        farmer.getSeedInventory().setItem(0, new ItemStack(Items.WHEAT_SEEDS, 3));

        farmer.setFarmingEnabled(true);
        EXAMPLE.tick(60);

        // The farmer found the chest in its chunk and linked it on its own.
        assertEquals(chest, farmer.getLinkedChest());
        assertEquals(((CropBlock) Blocks.WHEAT).getStateForAge(0), LEVEL.getBlockState(crop));
        // Exactly one wheat reached the chest.
        assertEquals(1, count(chest, Items.WHEAT));
        // Nothing is left in the harvest inventory after the chest run.
        assertTrue(farmer.isHarvestInventoryEmpty());
        // The three seeds are sown on tilled dirt next to it.
        assertTrue(farmer.getSeedStack().isEmpty());
        int sown = 0;
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                BlockPos pos = base.offset(dx, 1, dz);
                if (!pos.equals(crop) && LEVEL.getBlockState(pos).is(Blocks.WHEAT)) {
                    assertTrue(LEVEL.getBlockState(pos.below()).is(Blocks.FARMLAND));
                    sown++;
                }
            }
        }
        // Three other wheat blocks, each on farmland, account for all three seeds.
        assertEquals(3, sown);
    }

    @Test
    void farmerLeavesTheEmptyCardSlotOfAnAccessTerminalAlone() {
        BlockPos base = workArea(10);
        BlockPos crop = base.offset(8, 1, 8);
        BlockPos terminal = base.offset(2, 1, 2);
        LEVEL.setBlockAndUpdate(crop.below(), Blocks.FARMLAND.defaultBlockState());
        LEVEL.setBlockAndUpdate(crop, ((CropBlock) Blocks.WHEAT).getStateForAge(7));
        // An access terminal stands where the chest would be.
        LEVEL.setBlockAndUpdate(terminal, ModBlocks.ACCESS_TERMINAL.get().defaultBlockState());
        try {
            SlaveEntity farmer = spawnSlave(base.offset(4, 1, 4), SlaveProfession.FARMER);
            farmer.setFarmingEnabled(true);
            EXAMPLE.tick(60);

            assertEquals(((CropBlock) Blocks.WHEAT).getStateForAge(0), LEVEL.getBlockState(crop));
            // Its container is still empty, so the farmer harvested but put nothing into the
            // terminal.
            assertTrue(((Container) LEVEL.getBlockEntity(terminal)).isEmpty());
        } finally {
            // Removed here because workArea(10) is also the chunk of the rubber tree test.
            LEVEL.removeBlock(terminal, false);
        }
    }

    @Test
    void lumberjackChopsTheTreeInItsChunkIntoTheChest() {
        BlockPos base = workArea(1);
        BlockPos trunk = base.offset(8, 1, 8);
        BlockPos chest = base.offset(5, 1, 5);
        // Four oak logs from y 65 to 68, with one leaf block on top at y 69.
        for (int y = 0; y < 4; y++) {
            LEVEL.setBlockAndUpdate(trunk.above(y), Blocks.OAK_LOG.defaultBlockState());
        }
        // The leaf block is checked below to be gone as well.
        LEVEL.setBlockAndUpdate(trunk.above(4), Blocks.OAK_LEAVES.defaultBlockState());
        LEVEL.setBlockAndUpdate(chest, Blocks.CHEST.defaultBlockState());
        SlaveEntity lumberjack = spawnSlave(base.offset(4, 1, 4), SlaveProfession.LUMBERJACK);

        lumberjack.setFarmingEnabled(true);
        EXAMPLE.tick(40);

        for (int y = 0; y <= 4; y++) {
            assertTrue(LEVEL.getBlockState(trunk.above(y)).isAir(), "tree block " + y);
        }
        // Four logs for four log blocks; the leaves add none.
        assertEquals(4, count(chest, Items.OAK_LOG));
    }

    @Test
    void lumberjackChopsRubberTreesGetsLatexAndPlantsRubberSaplings() {
        BlockPos base = workArea(10);
        BlockPos chest = base.offset(2, 1, 2);
        // Three trunks of six rubber logs each, 18 logs in all, with leaves on top.
        List<BlockPos> trunks = List.of(base.offset(6, 1, 6), base.offset(11, 1, 6), base.offset(8, 1, 11));
        for (BlockPos trunk : trunks) {
            for (int y = 0; y < 6; y++) {
                LEVEL.setBlockAndUpdate(trunk.above(y), ModBlocks.RUBBER_LOG.get().defaultBlockState());
            }
            LEVEL.setBlockAndUpdate(trunk.above(6), ModBlocks.RUBBER_LEAVES.get().defaultBlockState());
        }
        LEVEL.setBlockAndUpdate(chest, Blocks.CHEST.defaultBlockState());
        SlaveEntity lumberjack = spawnSlave(base.offset(4, 1, 4), SlaveProfession.LUMBERJACK);
        // Five saplings in the seed slot to replant with.
        lumberjack.getSeedInventory().setItem(0, new ItemStack(ModItems.RUBBER_SAPLING.get(), 5));

        try {
            // Every rubber log rolls the latex bonus; the first success starts its two-minute cooldown.
            SlavesConfig.LUMBERJACK_LATEX_CHANCE.set(1.0);
            // Work starts only after the config is raised, so every log chopped rolls with chance
            // 1.0.
            lumberjack.setFarmingEnabled(true);
            EXAMPLE.tick(100);
        } finally {
            // Put back in finally so later tests roll the default chance.
            SlavesConfig.LUMBERJACK_LATEX_CHANCE.set(SlavesConfig.LUMBERJACK_LATEX_CHANCE.getDefault());
        }

        int logs = 0;
        int saplings = 0;
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                // y 1 to 7 spans the trunks (1 to 6) and their leaves (7).
                for (int y = 1; y <= 7; y++) {
                    logs += LEVEL.getBlockState(base.offset(dx, y, dz)).is(ModBlocks.RUBBER_LOG.get()) ? 1 : 0;
                    saplings += LEVEL.getBlockState(base.offset(dx, y, dz)).is(ModBlocks.RUBBER_SAPLING.get()) ? 1 : 0;
                }
            }
        }
        // No rubber log is left anywhere in the chunk up to y 71.
        assertEquals(0, logs);
        assertTrue(saplings > 0, "saplings planted");
        // Latex may still be in the harvest inventory rather than the chest, so both count.
        assertTrue(count(chest, ModItems.LATEX.get()) + count(lumberjack.getHarvestInventory(), ModItems.LATEX.get()) > 0);
    }

    @Test
    void keeperShearsTheSheepAndMilksTheCowIntoTheTank() {
        BlockPos base = workArea(2);
        BlockPos chest = base.offset(3, 1, 3);
        BlockPos tank = base.offset(12, 1, 3);
        LEVEL.setBlockAndUpdate(chest, Blocks.CHEST.defaultBlockState());
        LEVEL.setBlockAndUpdate(tank, ModBlocks.FLUID_TANK.get().defaultBlockState());
        // Sheep and cow stand inside the chunk, away from the keeper.
        Sheep sheep = track(spawn(EntityType.SHEEP, base, 9.5, 9.5));
        track(spawn(EntityType.COW, base, 11.5, 5.5));
        SlaveEntity keeper = spawnSlave(base.offset(4, 1, 4), SlaveProfession.CHOVATEL);

        // The menu's shear-and-milk toggle; a keeper accepts it only with a tank in its chunk.
        keeper.setAutoSeedRestock(true);
        keeper.setFarmingEnabled(true);
        EXAMPLE.tick(60);

        // The toggle is still on; by the rule above, the tank was found.
        assertTrue(keeper.isAutoSeedRestock());
        assertTrue(sheep.isSheared());
        assertTrue(count(chest, Items.WHITE_WOOL) > 0);
        // 1000 in the tank is the one cow's milk, a bucket's worth in NeoForge fluid units.
        assertEquals(1000, ((FluidTankBlockEntity) LEVEL.getBlockEntity(tank)).getFluidHandler().getFluidInTank(0).getAmount());
    }

    @Test
    void butcherCullsTheHerdDownToItsThresholdAndStoresTheMeat() {
        BlockPos base = workArea(3);
        BlockPos chest = base.offset(3, 1, 3);
        LEVEL.setBlockAndUpdate(chest, Blocks.CHEST.defaultBlockState());
        // Four cows in a row at z 8.5.
        for (int i = 0; i < 4; i++) {
            track(spawn(EntityType.COW, base, 8.5 + i, 8.5));
        }
        SlaveEntity butcher = spawnSlave(base.offset(4, 1, 4), SlaveProfession.BUTCHER);
        // −100 pushes the threshold far down; it clamps at the minimum.
        butcher.adjustButcherPopulationThreshold(-100);
        assertEquals(SlaveEntity.BUTCHER_POPULATION_THRESHOLD_MIN, butcher.getButcherPopulationThreshold());

        butcher.setFarmingEnabled(true);
        EXAMPLE.tick(100);

        // Four cows went down to two, counted in a box reaching 24 blocks beyond the corner, so
        // cows that wandered out still count.
        assertEquals(2, LEVEL.getEntitiesOfClass(Cow.class, new AABB(base).inflate(24)).size());
        assertTrue(count(chest, Items.BEEF) > 0);
    }

    @Test
    void runnerMountsTheTreadmillInItsChunkAndItGivesEnergy() {
        BlockPos base = workArea(4);
        BlockPos machinePos = base.offset(8, 1, 8);
        LEVEL.setBlockAndUpdate(machinePos, ModBlocks.SLAVEMASTER_9000.get().defaultBlockState());
        SlaveMasterBlockEntity machine = (SlaveMasterBlockEntity) LEVEL.getBlockEntity(machinePos);
        SlaveEntity runner = spawnSlave(base.offset(3, 1, 3), SlaveProfession.RUNNER);
        // Simulated extraction from below gives 0 while no runner is on the machine.
        assertEquals(0, machine.getEnergyHandler(Direction.DOWN).extractEnergy(1000, true));

        runner.setFarmingEnabled(true);
        EXAMPLE.tick(40);

        // The runner found the machine in its chunk and claimed it.
        assertTrue(machine.isOccupiedBy(runner.getUUID()));
        assertTrue(runner.isRunnerOnTreadmill(machinePos));
        assertEquals(19, runner.getFarmingStatus());
        // Simulated, so the check does not drain the buffer.
        assertTrue(machine.getEnergyHandler(Direction.DOWN).extractEnergy(1000, true) > 0);
        // The top face exposes no energy handler at all.
        assertEquals(null, machine.getEnergyHandler(Direction.UP));
    }

    @Test
    void theTreadmillWhoseCenterIsRemovedByACommandTakesItsOtherSegmentsAndDropsOnce() {
        BlockPos base = workArea(22);
        BlockPos machinePos = base.offset(8, 1, 8);
        LEVEL.setBlockAndUpdate(machinePos, ModBlocks.SLAVEMASTER_9000.get().defaultBlockState());
        EXAMPLE.tick(1); // the front and back segments are added after the placement
        List<BlockPos> segments = SlaveMasterBlock.getStructurePositions(machinePos, Direction.NORTH);
        for (BlockPos segment : segments) {
            assertTrue(LEVEL.getBlockState(segment).is(ModBlocks.SLAVEMASTER_9000.get()), "segment " + segment);
        }

        // As /setblock does: the center is set to air, no player involved.
        LEVEL.setBlockAndUpdate(machinePos, Blocks.AIR.defaultBlockState());
        // Setting the center to air removed every segment too.
        for (BlockPos segment : segments) {
            assertTrue(LEVEL.getBlockState(segment).isAir(), "segment " + segment);
        }
        List<ItemEntity> drops = LEVEL.getEntitiesOfClass(ItemEntity.class, new AABB(machinePos).inflate(3));
        // Drops are tracked so they are discarded after the test.
        drops.forEach(this::track);
        // Exactly one item: the machine drops once, not once per segment.
        assertEquals(1, drops.size());
        assertTrue(drops.getFirst().getItem().is(ModItems.SLAVEMASTER_9000.get()));
    }

    @Test
    void carrierFollowsItsPlayerAndStopsThreeBlocksShort() {
        BlockPos base = workArea(5);
        Vec3 playerWasAt = EXAMPLE.player.position();
        try {
            // The player stands on the floor, at y 65, near the chunk's corner.
            EXAMPLE.player.teleportTo(LEVEL, base.getX() + 2.5, 65, base.getZ() + 2.5, 0.0F, 0.0F);
            // The carrier spawns 8 blocks east of the player.
            SlaveEntity carrier = spawnSlave(base.offset(10, 1, 2), SlaveProfession.CARRIER);
            // A carrier has no work chunk to stay in.
            assertFalse(carrier.usesWorkChunk());

            carrier.setFollowingPlayer(EXAMPLE.player, true);
            EXAMPLE.tick(40);

            double distance = carrier.distanceTo(EXAMPLE.player);
            // It closed the 8 blocks and stopped within 3 but not closer than 2.
            assertTrue(distance <= 3.0 && distance > 2.0, "distance " + distance);

            // Farther than 12 blocks it teleports to the player instead of walking.
            EXAMPLE.player.teleportTo(LEVEL, base.getX() + 2.5, 65, base.getZ() + 15.5, 0.0F, 0.0F);
            // The player jumps to z 15.5, 13 blocks from where it stood, past the 12-block limit.
            EXAMPLE.tick(2);
            // Two ticks are too few to walk 13 blocks, so being within 4 shows the carrier
            // teleported.
            assertTrue(carrier.distanceTo(EXAMPLE.player) < 4.0, "distance " + carrier.distanceTo(EXAMPLE.player));
        } finally {
            // The player goes back to where the shared world had it.
            EXAMPLE.player.teleportTo(LEVEL, playerWasAt.x, playerWasAt.y, playerWasAt.z, 0.0F, 0.0F);
        }
    }

    @Test
    void followingWarriorTeleportsToItsPlayerPastSixBlocks() {
        BlockPos base = workArea(9);
        Vec3 playerWasAt = EXAMPLE.player.position();
        try {
            EXAMPLE.player.teleportTo(LEVEL, base.getX() + 2.5, 65, base.getZ() + 2.5, 0.0F, 0.0F);
            // The warrior starts 8 blocks south of the player, more than the 6 that trigger a
            // teleport.
            SlaveEntity warrior = spawnSlave(base.offset(2, 1, 10), SlaveProfession.WARRIOR);
            warrior.setFollowingPlayer(EXAMPLE.player, true);
            // Following sets the warrior's order to FOLLOW.
            assertEquals(WarriorOrder.FOLLOW, warrior.getWarriorOrder());

            EXAMPLE.tick(2);
            // Within 1 block after two ticks: it teleported onto the player.
            assertTrue(warrior.distanceTo(EXAMPLE.player) < 1.0, "distance " + warrior.distanceTo(EXAMPLE.player));
        } finally {
            EXAMPLE.player.teleportTo(LEVEL, playerWasAt.x, playerWasAt.y, playerWasAt.z, 0.0F, 0.0F);
        }
    }

    @Test
    void warriorKillsAZombieInItsPatrolChunkAndEarnsXp() {
        BlockPos base = workArea(6);
        SlaveEntity warrior = spawnSlave(base.offset(4, 1, 4), SlaveProfession.WARRIOR);
        Zombie zombie = track(spawn(EntityType.ZOMBIE, base, 10.5, 10.5));
        // Three health, so the fight ends within the ticks given.
        zombie.setHealth(3.0F);

        // No setFarmingEnabled call: the warrior patrols and fights without it.
        EXAMPLE.tick(120);

        assertFalse(zombie.isAlive());
        // Five xp for the kill.
        assertEquals(5, warrior.getWarriorXp());
    }

    @Test
    void patrolWaypointsAreTheFreeBlockOnTheFloor() {
        BlockPos base = workArea(23);
        SlaveEntity warrior = spawnSlave(base.offset(4, 1, 4), SlaveProfession.WARRIOR);
        // Picks are random, so eight are checked; each must be at y 65, the free block over the
        // dirt floor at 64.
        for (int pick = 0; pick < 8; pick++) {
            assertEquals(65, WarriorWanderHelper.pickPatrolWaypoint(warrior, LEVEL, new ChunkPos(base)).getY());
        }
    }

    @Test
    void patrollingWarriorLeftOutsideItsZoneAfterAFightWalksBackIn() {
        BlockPos base = workArea(24);
        // Index 25 is the chunk directly west of index 24, 16 blocks lower in x.
        BlockPos west = workArea(25);
        SlaveEntity warrior = spawnSlave(base.offset(4, 1, 4), SlaveProfession.WARRIOR);
        assertEquals(WarriorOrder.PATROL, warrior.getWarriorOrder());
        // The return spot is inside the warrior's own chunk.
        warrior.setWanderCombatReturnPos(base.offset(4, 1, 4));
        // Where a fight that began at the return spot ended, with no path left.
        warrior.teleportTo(west.getX() + 8.5, 65, west.getZ() + 4.5);
        // Stopping navigation leaves it with no path, as at the end of a fight.
        warrior.getNavigation().stop();

        // 200 ticks to notice it is outside and walk back.
        EXAMPLE.tick(200);

        assertFalse(WarriorCombat.isOutsideWanderZone(warrior), "at " + warrior.blockPosition());
    }

    @Test
    void carrierTeleportsToTheGroundBelowAPlayerOnATreetop() {
        BlockPos base = workArea(26);
        // A lone leaf block 15 above the floor, at y 79; the player stands on it at y 80.
        BlockPos leaves = base.offset(8, 15, 8);
        Vec3 playerWasAt = EXAMPLE.player.position();
        LEVEL.setBlockAndUpdate(leaves, Blocks.OAK_LEAVES.defaultBlockState());
        try {
            // The player is placed on top of the leaves, 15 blocks above the carrier.
            EXAMPLE.player.teleportTo(LEVEL, leaves.getX() + 0.5, leaves.getY() + 1, leaves.getZ() + 0.5, 0.0F, 0.0F);
            // The carrier spawns on the floor right below the leaves.
            SlaveEntity carrier = spawnSlave(base.offset(8, 1, 8), SlaveProfession.CARRIER);
            carrier.setFollowingPlayer(EXAMPLE.player, true);
            EXAMPLE.tick(2);

            // Nowhere to stand up there, so it lands on the floor in a column beside the player.
            assertEquals(65.0, carrier.getY());
            // A squared distance of at most 2 from the leaves' column, so a neighbouring column
            // counts too.
            assertTrue(carrier.distanceToSqr(leaves.getX() + 0.5, 65, leaves.getZ() + 0.5) <= 2.0, "at " + carrier.blockPosition());
        } finally {
            EXAMPLE.player.teleportTo(LEVEL, playerWasAt.x, playerWasAt.y, playerWasAt.z, 0.0F, 0.0F);
            LEVEL.removeBlock(leaves, false);
        }
    }

    @Test
    void starvingSlaveTakesSlopsFromTheTroughAndEats() {
        BlockPos base = workArea(7);
        SlaveEntity slave = spawnSlave(base.offset(4, 1, 4), SlaveProfession.FARMER);
        // Full countdown before any time passes.
        int fullStarvationSeconds = slave.getFoodCountdownSeconds();
        EXAMPLE.tick(40);
        // 40 ticks is 2 seconds at 20 ticks a second.
        assertEquals(fullStarvationSeconds - 2, slave.getFoodCountdownSeconds());
        assertFalse(slave.hasFoodSlops());

        BlockPos trough = base.offset(8, 1, 8);
        LEVEL.setBlockAndUpdate(trough, ModBlocks.FEEDING_TROUGH.get().defaultBlockState());
        ((Container) LEVEL.getBlockEntity(trough)).setItem(0, new ItemStack(ModItems.SLOPS.get(), 10));
        // Time to walk to the trough, take the slops and start eating.
        EXAMPLE.tick(40);

        // All ten were taken; one is being eaten, nine wait, so the countdown is ten pieces long.
        assertTrue(((Container) LEVEL.getBlockEntity(trough)).isEmpty());
        assertEquals(9, slave.getFoodStackCount());
        assertTrue(slave.hasFoodSlops());
        // FOOD_PIECE_DURATION_TICKS is in ticks, so dividing by 20 gives seconds; ten pieces cover
        // the one being eaten and the nine waiting.
        int tenPiecesSeconds = 10 * SlaveFoodConstants.FOOD_PIECE_DURATION_TICKS / 20;
        // Allows up to five seconds to have run since eating began.
        assertTrue(slave.getFoodCountdownSeconds() <= tenPiecesSeconds && slave.getFoodCountdownSeconds() > tenPiecesSeconds - 5,
                "countdown " + slave.getFoodCountdownSeconds());
    }

    @Test
    void releasedSlaveHandsBackItsFoodStopsWorkingAndIsGoneAfterItsCountdown() {
        BlockPos base = workArea(8);
        SlaveEntity slave = spawnSlave(base.offset(4, 1, 4), SlaveProfession.FARMER);
        slave.setFarmingEnabled(true);
        // Five slops in the food slot, to be handed back on release.
        slave.getFoodInventory().setItem(0, new ItemStack(ModItems.SLOPS.get(), 5));
        Container playerInventory = EXAMPLE.player.getInventory();
        // Counted before release so the test checks the difference and can take back just what was
        // added.
        int slopsBefore = count(playerInventory, ModItems.SLOPS.get());
        int ownedBefore = SlavePlacementHelper.countOwnedSlaves(EXAMPLE.player);
        try {
            slave.beginRelease(EXAMPLE.player);

            // The five slops reach the player at once.
            assertEquals(slopsBefore + 5, count(playerInventory, ModItems.SLOPS.get()));
            assertTrue(slave.isReleased());
            assertFalse(slave.isFarmingEnabled());
            // The player owns one slave fewer right away, before removal.
            assertEquals(ownedBefore - 1, SlavePlacementHelper.countOwnedSlaves(EXAMPLE.player));
            // Still alive after 109 ticks and removed by 111, so the countdown ends between them.
            EXAMPLE.tick(109);
            assertTrue(slave.isAlive());
            EXAMPLE.tick(2);
            assertTrue(slave.isRemoved());
        } finally {
            // Takes back exactly the slops the release added, with the same loop as
            // takeFromPlayer.
            int handedBack = count(playerInventory, ModItems.SLOPS.get()) - slopsBefore;
            for (int slot = 0; slot < playerInventory.getContainerSize() && handedBack > 0; slot++) {
                ItemStack stack = playerInventory.getItem(slot);
                if (stack.is(ModItems.SLOPS.get())) {
                    int taken = Math.min(handedBack, stack.getCount());
                    stack.shrink(taken);
                    handedBack -= taken;
                }
            }
        }
    }

    @Test
    void idleSlaveWithoutAWorkChunkKeepsWalkingTheStrollItStarted() {
        BlockPos base = workArea(11);
        // Made by hand with no profession and no work chunk, unlike spawnSlave.
        SlaveEntity slave = ModEntities.SLAVE.get().create(LEVEL);
        slave.moveTo(base.getX() + 8.5, base.getY() + 1, base.getZ() + 8.5, 0.0F, 0.0F);
        LEVEL.addFreshEntity(slave);
        track(slave);
        assertFalse(slave.hasWorkChunk());
        // A fixed seed makes the random stroll start the same way on each run.
        slave.getRandom().setSeed(11L);

        // Ticks until a stroll starts, up to 2000.
        for (int i = 0; i < 2000 && slave.getNavigation().isDone(); i++) {
            EXAMPLE.tick(1);
        }
        assertFalse(slave.getNavigation().isDone(), "no stroll started");
        // One tick later the stroll is still running, not dropped.
        EXAMPLE.tick(1);
        assertFalse(slave.getNavigation().isDone(), "stroll dropped after one tick");
    }

    @Test
    void recalledRunnerPlacedElsewhereLeavesItsOldTreadmillToTheNextRunner() {
        BlockPos base = workArea(12);
        BlockPos machinePos = base.offset(8, 1, 8);
        LEVEL.setBlockAndUpdate(machinePos, ModBlocks.SLAVEMASTER_9000.get().defaultBlockState());
        SlaveMasterBlockEntity machine = (SlaveMasterBlockEntity) LEVEL.getBlockEntity(machinePos);
        SlaveEntity runner = spawnSlave(base.offset(3, 1, 3), SlaveProfession.RUNNER);
        runner.setFarmingEnabled(true);
        EXAMPLE.tick(40);
        assertTrue(runner.isRunnerOnTreadmill(machinePos));

        // As recallIntoCollar: the state goes into the collar and the slave is removed.
        CompoundTag collar = runner.createCollarStateTag();
        // The collar tag is taken first, while the runner still holds the treadmill.
        runner.discard();
        // The machine notices on its next tick that its runner is gone.
        EXAMPLE.tick(1);
        // The machine stopped running once its runner was gone.
        assertFalse(machine.isRunning());
        // A second runner in the same spot claims the free machine.
        SlaveEntity next = spawnSlave(base.offset(3, 1, 3), SlaveProfession.RUNNER);
        next.setFarmingEnabled(true);
        EXAMPLE.tick(40);
        assertTrue(machine.isOccupiedBy(next.getUUID()));

        // As BoundSlaveItem places a collar, in another chunk.
        BlockPos elsewhere = workArea(13).offset(4, 1, 4);
        SlaveEntity placed = ModEntities.SLAVE.get().create(LEVEL);
        placed.moveTo(elsewhere.getX() + 0.5, elsewhere.getY(), elsewhere.getZ() + 0.5, 0.0F, 0.0F);
        // Collar state goes in first, then the work chunk is set from the new position.
        placed.applyCollarStateTag(collar);
        placed.initializeWorkChunk(placed.blockPosition());
        LEVEL.addFreshEntity(placed);
        track(placed);

        assertEquals(elsewhere, placed.blockPosition());
        // The old treadmill link is gone after the move to another chunk.
        assertEquals(null, placed.getLinkedTreadmillPos());
        // The machine stays with the second runner.
        assertTrue(machine.isOccupiedBy(next.getUUID()));
    }

    @Test
    void releasedWarriorAndKeeperHandBackTheirPotionsAndBottles() {
        BlockPos base = workArea(14);
        Item potion = ModItems.SMALL_HEALING_POTION.get();
        SlaveEntity warrior = spawnSlave(base.offset(4, 1, 4), SlaveProfession.WARRIOR);
        // Three potions for the warrior and five bottles for the keeper, both to be handed back.
        warrior.getWarriorPotionInventory().setItem(0, new ItemStack(potion, 3));
        SlaveEntity keeper = spawnSlave(base.offset(8, 1, 8), SlaveProfession.CHOVATEL);
        keeper.getBottleInventory().setItem(0, new ItemStack(Items.GLASS_BOTTLE, 5));
        Container playerInventory = EXAMPLE.player.getInventory();
        int potionsBefore = count(playerInventory, potion);
        int bottlesBefore = count(playerInventory, Items.GLASS_BOTTLE);
        try {
            warrior.beginRelease(EXAMPLE.player);
            keeper.beginRelease(EXAMPLE.player);

            // Each release hands back exactly what was stored.
            assertEquals(potionsBefore + 3, count(playerInventory, potion));
            assertEquals(bottlesBefore + 5, count(playerInventory, Items.GLASS_BOTTLE));
            assertTrue(warrior.getWarriorPotionInventory().isEmpty());
            assertTrue(keeper.getBottleInventory().isEmpty());
        } finally {
            // Only the extra potions and bottles are taken back, leaving what the player had
            // before.
            takeFromPlayer(potion, count(playerInventory, potion) - potionsBefore);
            takeFromPlayer(Items.GLASS_BOTTLE, count(playerInventory, Items.GLASS_BOTTLE) - bottlesBefore);
        }
    }

    @Test
    void farmerAndLumberjackDropWhatTheirNearlyFullInventoryCannotTake() {
        BlockPos farm = workArea(15);
        BlockPos crop = farm.offset(10, 1, 10);
        BlockState ripe = ((CropBlock) Blocks.WHEAT).getStateForAge(7);
        // Both chunks get a chest at (1, 1, 1), where the stored item would go.
        LEVEL.setBlockAndUpdate(farm.offset(1, 1, 1), Blocks.CHEST.defaultBlockState());
        LEVEL.setBlockAndUpdate(crop.below(), Blocks.FARMLAND.defaultBlockState());
        LEVEL.setBlockAndUpdate(crop, ripe);
        SlaveEntity farmer = spawnSlave(farm.offset(6, 1, 6), SlaveProfession.FARMER);
        BlockPos forest = workArea(16);
        BlockPos trunk = forest.offset(10, 1, 10);
        LEVEL.setBlockAndUpdate(forest.offset(1, 1, 1), Blocks.CHEST.defaultBlockState());
        // A one-log tree: one log with one leaf block above it.
        LEVEL.setBlockAndUpdate(trunk, Blocks.OAK_LOG.defaultBlockState());
        LEVEL.setBlockAndUpdate(trunk.above(), Blocks.OAK_LEAVES.defaultBlockState());
        SlaveEntity lumberjack = spawnSlave(forest.offset(4, 1, 3), SlaveProfession.LUMBERJACK);

        farmer.setFarmingEnabled(true);
        lumberjack.setFarmingEnabled(true);
        // One tick so both jobs have started before the inventories are filled.
        EXAMPLE.tick(1);
        // Both are on their way; the one free place left cannot take wheat or logs.
        fillHarvestInventoryButOne(farmer, Items.COBBLESTONE);
        // Each now has room only for one more cobblestone, so neither can take the wheat or the
        // log.
        fillHarvestInventoryButOne(lumberjack, Items.COBBLESTONE);
        // Ticks until the crop is no longer ripe and the log is gone, up to 60.
        for (int i = 0; i < 60 && (LEVEL.getBlockState(crop).equals(ripe) || !LEVEL.getBlockState(trunk).isAir()); i++) {
            EXAMPLE.tick(1);
        }

        // The crop was harvested even with the inventory full.
        assertFalse(LEVEL.getBlockState(crop).equals(ripe));
        assertTrue(LEVEL.getBlockState(trunk).isAir());
        // One wheat in total across chest, harvest inventory and ground: dropped, not lost or
        // doubled.
        assertEquals(1, count(farm.offset(1, 1, 1), Items.WHEAT) + count(farmer.getHarvestInventory(), Items.WHEAT)
                + takeGroundItems(farm, Items.WHEAT));
        assertEquals(1, count(forest.offset(1, 1, 1), Items.OAK_LOG) + count(lumberjack.getHarvestInventory(), Items.OAK_LOG)
                + takeGroundItems(forest, Items.OAK_LOG));
    }

    @Test
    void keeperWithRoomForPartOfTheWoolShearsTheSheepOnceAndDropsTheRest() {
        BlockPos base = workArea(17);
        LEVEL.setBlockAndUpdate(base.offset(3, 1, 3), Blocks.CHEST.defaultBlockState());
        LEVEL.setBlockAndUpdate(base.offset(12, 1, 3), ModBlocks.FLUID_TANK.get().defaultBlockState());
        Sheep sheep = track(spawn(EntityType.SHEEP, base, 9.5, 9.5));
        SlaveEntity keeper = spawnSlave(base.offset(4, 1, 4), SlaveProfession.CHOVATEL);
        // At yield level 10 every fleece is at least five wool, and only one more fits.
        keeper.addSkillXp(SlaveSkill.YIELD_BONUS, 1_000_000);
        // Slot n − 1 gets 63 wool, so exactly one more fits.
        fillHarvestInventoryButOne(keeper, Items.WHITE_WOOL);
        keeper.setAutoSeedRestock(true);
        keeper.setFarmingEnabled(true);

        // Stops at the tick the 64th wool is stored.
        for (int i = 0; i < 100 && count(keeper.getHarvestInventory(), Items.WHITE_WOOL) == 63; i++) {
            EXAMPLE.tick(1);
        }

        assertEquals(64, count(keeper.getHarvestInventory(), Items.WHITE_WOOL));
        assertTrue(sheep.isSheared(), "the wool was taken but the sheep can be shorn again");
        // A fleece of at least five with one stored leaves at least four on the ground.
        assertTrue(takeGroundItems(base, Items.WHITE_WOOL) >= 4);
    }

    @Test
    void butcherWithAFullFeedSlotTakesNoMoreFeedFromTheChest() {
        BlockPos base = workArea(18);
        BlockPos chest = base.offset(3, 1, 3);
        LEVEL.setBlockAndUpdate(chest, Blocks.CHEST.defaultBlockState());
        ((Container) LEVEL.getBlockEntity(chest)).setItem(0, new ItemStack(Items.WHEAT, 10));
        // Two cows, which eat wheat.
        track(spawn(EntityType.COW, base, 8.5, 8.5));
        track(spawn(EntityType.COW, base, 10.5, 8.5));
        SlaveEntity butcher = spawnSlave(base.offset(4, 1, 4), SlaveProfession.BUTCHER);
        // +100 raises the threshold, so the butcher feeds the cows rather than culling them.
        butcher.adjustButcherPopulationThreshold(100);
        // The feed slot starts at a full 64 wheat.
        butcher.getSeedInventory().setItem(0, new ItemStack(Items.WHEAT, 64));

        butcher.setFarmingEnabled(true);
        EXAMPLE.tick(40);

        // The two cows ate two; nothing was taken while the slot was full.
        assertEquals(10, count(chest, Items.WHEAT));
        // 64 − 2 = 62, one wheat per cow, with nothing refilled from the chest.
        assertEquals(62, butcher.getSeedStack().getCount());
    }

    @Test
    void butcherSwitchingToAnotherFeedKeepsTheFeedItHeld() {
        BlockPos base = workArea(19);
        BlockPos chest = base.offset(3, 1, 3);
        LEVEL.setBlockAndUpdate(chest, Blocks.CHEST.defaultBlockState());
        ((Container) LEVEL.getBlockEntity(chest)).setItem(0, new ItemStack(Items.CARROT, 10));
        // A pig, which eats the carrots in the chest, not wheat.
        Pig pig = track(spawn(EntityType.PIG, base, 8.5, 8.5));
        SlaveEntity butcher = spawnSlave(base.offset(4, 1, 4), SlaveProfession.BUTCHER);
        // +100 so the pig is fed, not culled.
        butcher.adjustButcherPopulationThreshold(100);
        // Wheat that no animal in the chunk eats.
        butcher.getSeedInventory().setItem(0, new ItemStack(Items.WHEAT, 10));

        butcher.setFarmingEnabled(true);
        EXAMPLE.tick(60);

        // The pig was fed, so the butcher switched to carrots.
        assertTrue(pig.isInLove());
        // The 10 wheat it held must all still exist: in the chest, the harvest inventory, the feed
        // slot or on the ground.
        int wheat = count(chest, Items.WHEAT) + count(butcher.getHarvestInventory(), Items.WHEAT)
                + (butcher.getSeedStack().is(Items.WHEAT) ? butcher.getSeedStack().getCount() : 0)
                + takeGroundItems(base, Items.WHEAT);
        assertEquals(10, wheat);
    }

    @Test
    void slopsCarriedToATroughThatIsBrokenOnTheWayBecomeTheSlavesFood() {
        BlockPos base = workArea(20);
        BlockPos chest = base.offset(2, 1, 2);
        BlockPos trough = base.offset(13, 1, 13);
        LEVEL.setBlockAndUpdate(chest, Blocks.CHEST.defaultBlockState());
        ((Container) LEVEL.getBlockEntity(chest)).setItem(0, new ItemStack(ModItems.SLOPS.get(), 20));
        // The trough is in the far corner, so the slops are carried across the chunk.
        LEVEL.setBlockAndUpdate(trough, ModBlocks.FEEDING_TROUGH.get().defaultBlockState());
        SlaveEntity slave = spawnSlave(base.offset(4, 1, 4), SlaveProfession.FARMER);

        // Ticks until the chest is emptied of slops, up to 200.
        for (int i = 0; i < 200 && count(chest, ModItems.SLOPS.get()) > 0; i++) {
            EXAMPLE.tick(1);
        }
        assertEquals(0, count(chest, ModItems.SLOPS.get()));
        // None are food yet; they are still on the way to the trough.
        assertFalse(slave.hasFoodSlops());
        // The trough is removed while the slops are being carried.
        LEVEL.removeBlock(trough, false);
        // 100 ticks for the carried slops to end up with the slave.
        EXAMPLE.tick(100);

        // All twenty reach the slave; one of them may already be eaten.
        assertTrue(slave.getFoodStackCount() >= 19, "food " + slave.getFoodStackCount());
    }

    @Test
    void beekeeperWithRoomForOneHoneycombEmptiesTheHiveAndDropsTheRest() {
        BlockPos base = workArea(21);
        BlockPos hive = base.offset(10, 1, 10);
        LEVEL.setBlockAndUpdate(base.offset(3, 1, 3), Blocks.CHEST.defaultBlockState());
        // Honey level 5 is a full hive in vanilla.
        LEVEL.setBlockAndUpdate(hive, Blocks.BEEHIVE.defaultBlockState().setValue(BeehiveBlock.HONEY_LEVEL, 5));
        SlaveEntity keeper = spawnSlave(base.offset(4, 1, 4), SlaveProfession.CHOVATEL);
        // One cycle from the starting bee harvest mode.
        keeper.cycleBeeHarvestMode();
        // Slot n − 1 holds 63 honeycombs, room for one.
        fillHarvestInventoryButOne(keeper, Items.HONEYCOMB);
        keeper.setFarmingEnabled(true);

        for (int i = 0; i < 100 && count(keeper.getHarvestInventory(), Items.HONEYCOMB) == 63; i++) {
            EXAMPLE.tick(1);
        }

        assertEquals(64, count(keeper.getHarvestInventory(), Items.HONEYCOMB));
        assertEquals(0, LEVEL.getBlockState(hive).getValue(BeehiveBlock.HONEY_LEVEL), "one comb was taken but the hive is still full");
        // A full hive gives three combs in vanilla: one stored, two dropped.
        assertEquals(2, takeGroundItems(base, Items.HONEYCOMB));
    }

    @Test
    void aSlavesWorkChunkStaysForcedWhenItsTicketIsCheckedBeforeTheSlaveLoads() {
        BlockPos base = workArea(27);
        SlaveEntity slave = spawnSlave(base.offset(4, 1, 4), SlaveProfession.FARMER);
        slave.addSlopsFromTrough(5);
        EXAMPLE.tick(20);
        ChunkPos chunk = new ChunkPos(base);
        // The slave's work chunk is forced after it has ticked in the world.
        assertTrue(SlaveWorkChunkLoader.CONTROLLER.isChunkForced(LEVEL, chunk.x, chunk.z));

        // As after a restart: the level checks the saved tickets before its entities are loaded.
        slave.setRemoved(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        // The slave is marked unloaded to its chunk, not killed, and the ticket check runs in that
        // state; the chunk must stay forced.
        SlaveWorkChunkLoader.CONTROLLER.validateTickets(LEVEL);
        assertTrue(SlaveWorkChunkLoader.CONTROLLER.isChunkForced(LEVEL, chunk.x, chunk.z));
    }
}
