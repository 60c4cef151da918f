/*
 * Drives a running server through SlavesExample in two ways: one test grows a placed rubber
 * sapling by forcing random ticks, the other reads the biome registry after loading and looks for
 * the mod's spawn and ore entries. The sapling test changes two world-wide settings, the random
 * tick rate and the time of day, and puts them back in a finally block so later tests on the same
 * server are not left with them.
 */
package cz.bravafen.world;

import static cz.bravafen.block.BlockTestSupport.near;
import static cz.bravafen.block.BlockTestSupport.place;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.bravafen.example.SlavesExample;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.registry.ModEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;
import org.junit.jupiter.api.Test;

/** The rubber tree and the biome modifiers of the mod's data pack, through the loaded mod, in chunk (-1320, -1250). */
class ModWorldgenTest {
    /**
     * Chunk coordinates times 16 give the block origin of the chunk: x = 16 * -1320 = -21120 and z
     * = 16 * -1250 = -20000, at y = 64.
     */
    private static final BlockPos BASE = new BlockPos(16 * -1320, 64, 16 * -1250);

    @Test
    void aRubberSaplingGrowsIntoARubberTree() {
        BlockPos sapling = BASE.offset(8, 1, 8);
        SlavesExample example = near(sapling);
        ServerLevel level = example.server.overworld();
        // Dirt goes under the sapling first so that it has ground it can stand and grow on.
        level.setBlockAndUpdate(sapling.below(), Blocks.DIRT.defaultBlockState());
        place(example, sapling, ModBlocks.RUBBER_SAPLING.get());
        GameRules.IntegerValue randomTickSpeed = level.getGameRules().getRule(GameRules.RULE_RANDOMTICKING);
        long dayTime = level.getDayTime();
        try {
            // With 4096 random ticks per tick and the time set to 6000, which is noon, the sapling
            // is ticked often enough and in daylight to grow within the 100 ticks run here.
            randomTickSpeed.set(4096, example.server);
            level.setDayTime(6000);
            example.tick(100);
        } finally {
            randomTickSpeed.set(3, example.server);
            level.setDayTime(dayTime);
        }

        // The trunk is expected as four logs starting at the sapling's own block, with leaves
        // capping it at height 4 and reaching two blocks east at height 3.
        for (int y = 0; y < 4; y++) {
            assertTrue(level.getBlockState(sapling.above(y)).is(ModBlocks.RUBBER_LOG.get()), "log " + y);
        }
        assertTrue(level.getBlockState(sapling.above(4)).is(ModBlocks.RUBBER_LEAVES.get()));
        assertTrue(level.getBlockState(sapling.above(3).east(2)).is(ModBlocks.RUBBER_LEAVES.get()));
    }

    @Test
    void overworldBiomesCarryTheCockroachSpawnAndTheQuantumOreOnceTheServerStarted() {
        SlavesExample.load();
        // The cockroach's registered category is looked up rather than fixed, so the spawn check
        // follows whatever category the entity type declares.
        MobCategory category = ModEntities.COCKROACH.get().getCategory();
        for (Biome biome : List.of(Biomes.holder(Biomes.PLAINS).value(), Biomes.holder(Biomes.DESERT).value())) {
            assertTrue(biome.getMobSettings().getMobs(category).unwrap().stream().anyMatch(spawn -> spawn.type == ModEntities.COCKROACH.get()));
            // Generation features are grouped by decoration step, so only the list at the
            // UNDERGROUND_ORES ordinal is searched, for an ore feature whose first target state is
            // the quantum ore.
            assertTrue(biome.getGenerationSettings().features().get(GenerationStep.Decoration.UNDERGROUND_ORES.ordinal()).stream()
                    .map(placed -> placed.value().feature().value().config())
                    .anyMatch(config -> config instanceof OreConfiguration ore && ore.targetStates.getFirst().state.is(ModBlocks.QUANTUM_ORE.get())));
        }
        Biome plains = Biomes.holder(Biomes.PLAINS).value();
        assertTrue(plains.getMobSettings().getMobs(MobCategory.CREATURE).unwrap().stream().anyMatch(spawn -> spawn.type == ModEntities.RIFT_GRAZER.get()));
        // The nether wastes list for that whole category must be empty, which is stricter than
        // merely having no cockroach in it.
        assertTrue(Biomes.holder(Biomes.NETHER_WASTES).value().getMobSettings().getMobs(category).isEmpty());
    }
}
