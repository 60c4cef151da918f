/*
 * Keeps a per-item multiplier for combustion generator output in a JSON file and turns a fuel's
 * burn time into FE per tick. load reads the file and adds a default entry for every registered
 * item with a positive burn time. It then swaps in an immutable lookup and rewrites the file only
 * when entries were added or the file did not exist. The FE formula scales the square root of burn
 * time by the global base scale and the item's multiplier. Before load runs, or after it fails,
 * every item uses 1.0.
 */
package cz.bravafen.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import cz.bravafen.SlavesMod;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Loads per-item FE multipliers for the combustion generator from
 * {@code config/slaves/fuel_energy_multipliers.json}.
 */
public final class CombustionGeneratorFuelEnergyConfig {

    /**
     * Pretty printing keeps the written file readable for hand editing.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Describes the file as a JSON object keyed by item id string, with one FuelEntry per key.
     */
    private static final Type FILE_TYPE = new TypeToken<Map<String, FuelEntry>>() {
    }.getType();
    private static final Path CONFIG_FILE = FMLPaths.CONFIGDIR.get()
        .resolve("slaves")
        .resolve("fuel_energy_multipliers.json");

    /**
     * Replaced as a whole on each load; the empty default makes every item use 1.0 until a load
     * succeeds.
     */
    private static Map<ResourceLocation, Double> multipliers = Map.of();

    private CombustionGeneratorFuelEnergyConfig() {
    }

    public static void load() {
        try {
            // If the directory cannot be created, no defaults could be written, so the load stops
            // with an empty lookup.
            Files.createDirectories(CONFIG_FILE.getParent());
        } catch (IOException e) {
            SlavesMod.LOGGER.error("Failed to create combustion fuel config directory", e);
            multipliers = Map.of();
            return;
        }

        Map<String, FuelEntry> fileEntries = readFileEntries();
        if (fileEntries == null) {
            // An unreadable file is left untouched and all multipliers fall back to 1.0.
            multipliers = Map.of();
            return;
        }
        // Only items registered at the moment load runs receive default entries; entries already
        // in the map keep their edited values.
        boolean changed = ensureFuelEntries(fileEntries);
        multipliers = buildMultiplierLookup(fileEntries);
        // The file is written after the lookup is built, so a write failure is only logged and the
        // loaded multipliers stay in effect.
        if (changed) {
            writeFileEntries(fileEntries);
        }
        SlavesMod.LOGGER.info("Loaded {} combustion generator fuel energy multipliers from {}",
            multipliers.size(), CONFIG_FILE);
    }

    public static double getItemMultiplier(final Item item) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        // Items missing from the file, including non-fuels, use 1.0.
        return multipliers.getOrDefault(id, 1.0);
    }

    public static int calculateFePerTick(final ItemStack fuel) {
        if (fuel.isEmpty()) {
            return 0;
        }
        int burnTime = fuel.getBurnTime(null);
        // A non-fuel yields 0 here, not the minimum of 1 that the formula below enforces.
        if (burnTime <= 0) {
            return 0;
        }
        return calculateFePerTick(burnTime, getItemMultiplier(fuel.getItem()));
    }

    public static int calculateFePerTick(final int burnTime, final double itemMultiplier) {
        if (burnTime <= 0) {
            return 0;
        }
        double baseScale = SlavesConfig.getCombustionGeneratorBaseEnergyScale();
        // A non-positive scale or multiplier falls back to 1 FE/t instead of 0, so any fuel that
        // burns yields something.
        if (baseScale <= 0.0 || itemMultiplier <= 0.0) {
            return 1;
        }
        // Example: burn time 1600, scale 0.5 and multiplier 1.5 give sqrt 40 × 0.5 × 1.5 = 30
        // FE/t. Burn time 200 at scale 1 and multiplier 1 gives 14.14, which rounds to 14. Results
        // below 0.5 round to 0 and are raised to 1.
        double energyValue = Math.sqrt(burnTime) * baseScale * itemMultiplier;
        return Math.max(1, (int) Math.round(energyValue));
    }

    private static Map<String, FuelEntry> readFileEntries() {
        // A missing file is not an error: the empty map lets defaults be generated and written.
        if (!Files.isRegularFile(CONFIG_FILE)) {
            return new TreeMap<>();
        }
        try (Reader reader = Files.newBufferedReader(CONFIG_FILE)) {
            Map<String, FuelEntry> loaded = GSON.fromJson(reader, FILE_TYPE);
            // Copying into a TreeMap lets new keys be added and makes the rewritten file list keys
            // in sorted order. Gson returns null for an empty file, which is treated like an empty
            // object.
            return loaded == null ? new TreeMap<>() : new TreeMap<>(loaded);
        } catch (IOException | JsonParseException e) {
            SlavesMod.LOGGER.error("Failed to read combustion fuel config {}", CONFIG_FILE, e);
            // Null, unlike an empty map, tells load not to overwrite a file that failed to parse.
            return null;
        }
    }

    private static boolean ensureFuelEntries(final Map<String, FuelEntry> fileEntries) {
        boolean changed = false;
        for (Item item : BuiltInRegistries.ITEM) {
            ItemStack stack = new ItemStack(item);
            // Items with no positive burn time are never added to the file.
            if (stack.getBurnTime(null) <= 0) {
                continue;
            }
            String key = BuiltInRegistries.ITEM.getKey(item).toString();
            if (!fileEntries.containsKey(key)) {
                fileEntries.put(key, new FuelEntry());
                changed = true;
            }
        }
        // Also true when the file is absent, so a first run writes the file even if no entries
        // were added.
        return changed || !Files.isRegularFile(CONFIG_FILE);
    }

    private static Map<ResourceLocation, Double> buildMultiplierLookup(final Map<String, FuelEntry> fileEntries) {
        Map<ResourceLocation, Double> lookup = new LinkedHashMap<>();
        for (Map.Entry<String, FuelEntry> entry : fileEntries.entrySet()) {
            // Keys that don't parse as resource locations stay in the file but are left out of the
            // lookup.
            ResourceLocation id = ResourceLocation.tryParse(entry.getKey());
            if (id == null) {
                SlavesMod.LOGGER.warn("Ignoring invalid combustion fuel config key '{}'", entry.getKey());
                continue;
            }
            FuelEntry fuelEntry = entry.getValue();
            // A JSON null value for an entry counts as the default multiplier 1.0.
            double multiplier = fuelEntry == null ? 1.0 : fuelEntry.energyMultiplier;
            // A zero or negative multiplier is replaced by 1.0 with a warning instead of failing
            // the load.
            if (multiplier <= 0.0) {
                SlavesMod.LOGGER.warn("Combustion fuel multiplier for {} must be positive, using 1.0", entry.getKey());
                multiplier = 1.0;
            }
            lookup.put(id, multiplier);
        }
        // The copy is immutable, so the shared static lookup cannot change between loads.
        return Map.copyOf(lookup);
    }

    private static void writeFileEntries(final Map<String, FuelEntry> fileEntries) {
        try (Writer writer = Files.newBufferedWriter(CONFIG_FILE)) {
            GSON.toJson(fileEntries, FILE_TYPE, writer);
        } catch (IOException e) {
            SlavesMod.LOGGER.error("Failed to write combustion fuel config {}", CONFIG_FILE, e);
        }
    }

    /**
     * Gson maps energyMultiplier by field name; an entry object that omits it keeps the 1.0
     * initializer through the implicit no-argument constructor.
     */
    public static final class FuelEntry {
        public double energyMultiplier = 1.0;
    }
}
