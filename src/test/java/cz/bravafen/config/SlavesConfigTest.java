/*
 * Sets SlavesConfig values directly and checks the helpers that read them: the per-player slave
 * limit, matching of banned miner drone dimensions, the runner energy table lookup, and loading of
 * the fuel multiplier file when its JSON is broken. restoreDefaults puts the three changed values
 * back after each test, and the file test restores the file and reloads it itself.
 */
package cz.bravafen.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SlavesConfigTest {
    @AfterEach
    void restoreDefaults() {
        SlavesConfig.MAX_SPAWNED_SLAVES_PER_PLAYER.set(SlavesConfig.MAX_SPAWNED_SLAVES_PER_PLAYER.getDefault());
        SlavesConfig.MINER_DRONE_BANNED_DIMENSIONS.set(SlavesConfig.MINER_DRONE_BANNED_DIMENSIONS.getDefault());
        SlavesConfig.RUNNER_FE_PER_TICK_BY_PRODUCTIVITY.set(SlavesConfig.RUNNER_FE_PER_TICK_BY_PRODUCTIVITY.getDefault());
    }

    @Test
    void slaveLimitMinusOneIsUnlimitedAndZeroDisablesAcquisition() {
        SlavesConfig.MAX_SPAWNED_SLAVES_PER_PLAYER.set(15);
        // The argument is the number already owned: 14 of 15 leaves room, 15 does not.
        assertTrue(SlavesConfig.canOwnMoreSlaves(14));
        assertFalse(SlavesConfig.canOwnMoreSlaves(15));
        SlavesConfig.MAX_SPAWNED_SLAVES_PER_PLAYER.set(-1);
        assertTrue(SlavesConfig.isSlaveLimitUnlimited());
        // -1 lifts the limit, so even 1,000 owned allows more.
        assertTrue(SlavesConfig.canOwnMoreSlaves(1_000));
        SlavesConfig.MAX_SPAWNED_SLAVES_PER_PLAYER.set(0);
        assertFalse(SlavesConfig.isSlaveAcquisitionEnabled());
        // 0 turns acquisition off, refusing even a player who owns none.
        assertFalse(SlavesConfig.canOwnMoreSlaves(0));
    }

    @Test
    void bannedDimensionsMatchAliasesPathsAndFolderForms() {
        // Entries may carry surrounding spaces and be a folder name, a bare path or a namespaced
        // id.
        SlavesConfig.MINER_DRONE_BANNED_DIMENSIONS.set(List.of(" DIM-1 ", "the_end", "somemod/mining_dim"));
        // DIM-1, once trimmed, matches the nether's id.
        assertTrue(SlavesConfig.isMinerDroneDimensionBanned(ResourceLocation.withDefaultNamespace("the_nether")));
        // A bare path matches that path in any namespace.
        assertTrue(SlavesConfig.isMinerDroneDimensionBanned(ResourceLocation.fromNamespaceAndPath("othermod", "the_end")));
        assertTrue(SlavesConfig.isMinerDroneDimensionBanned(ResourceLocation.fromNamespaceAndPath("somemod", "mining_dim")));
        assertFalse(SlavesConfig.isMinerDroneDimensionBanned(ResourceLocation.withDefaultNamespace("overworld")));
    }

    @Test
    void runnerEnergyClampsProductivityAndFallsBackPastAShortList() {
        SlavesConfig.RUNNER_FE_PER_TICK_BY_PRODUCTIVITY.set(List.of(1, 2, 3));
        // Negative productivity clamps to index 0, the first entry.
        assertEquals(1, SlavesConfig.getRunnerFePerTick(-3));
        // Index 2 is the last entry of the three.
        assertEquals(3, SlavesConfig.getRunnerFePerTick(2));
        List<? extends Integer> defaults = SlavesConfig.RUNNER_FE_PER_TICK_BY_PRODUCTIVITY.getDefault();
        // Past the short list the default table is read at the same index; 15 clamps to index 10
        // of the defaults.
        assertEquals(defaults.get(7), SlavesConfig.getRunnerFePerTick(7));
        assertEquals(defaults.get(10), SlavesConfig.getRunnerFePerTick(15));
    }

    @Test
    void aFuelConfigWithASyntaxErrorIsLeftAsWrittenAndReadsAsOne() throws IOException {
        Path file = FMLPaths.CONFIGDIR.get().resolve("slaves").resolve("fuel_energy_multipliers.json");
        Files.createDirectories(file.getParent());
        // The existing file, if any, is saved and put back in finally, then reloaded so later
        // tests see it.
        byte[] before = Files.exists(file) ? Files.readAllBytes(file) : null;
        // Truncated JSON: a trailing comma and no closing brace.
        String broken = "{ \"minecraft:coal\": { \"energyMultiplier\": 2.0 },";
        try {
            Files.writeString(file, broken);
            CombustionGeneratorFuelEnergyConfig.load();
            // The loader leaves the broken file untouched, and coal falls back to a multiplier of
            // 1.0.
            assertEquals(broken, Files.readString(file));
            assertEquals(1.0, CombustionGeneratorFuelEnergyConfig.getItemMultiplier(Items.COAL));
        } finally {
            if (before == null) {
                Files.deleteIfExists(file);
            } else {
                Files.write(file, before);
            }
            CombustionGeneratorFuelEnergyConfig.load();
        }
    }
}
