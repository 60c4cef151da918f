/*
 * Declares the mod's configuration entries and the static helpers that read and interpret them.
 * One shared ModConfigSpec.Builder is fed in source order. The field initializers define a few
 * top-level entries first. The static block then pushes named groups, defines each value inside
 * them, pops back out, and finally builds SPEC from everything defined. The public value handles
 * are the shared state. The getters read them on each call and derive game units from them: ticks
 * from minutes or seconds, a squared alert range, clamped per-productivity energy and random
 * reward amounts. List entries are checked by private validators when the file loads and matched
 * again at query time; the dimension ban list accepts several spellings of one dimension.
 */
package cz.bravafen.config;

import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Holds only static members. Java runs static initializers top to bottom, so BUILDER and
 * DEFAULT_RUNNER_FE_PER_TICK exist before any define or static-block step that uses them. Moving
 * either declaration below its first use would break class initialization.
 */
public final class SlavesConfig {
	/**
	 * Shared by every define below. The sequence of define, push and pop calls on it decides each
	 * entry's path and its position in the written file. It is consumed once by build() at the end
	 * of the static block.
	 */
	private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

	/**
	 * Each banner string is passed as the comment of the first entry or group of its section, so
	 * it appears as a separator line in the written file. It adds no key or value of its own.
	 */
	private static final String SECTION_GENERAL = "============================== GENERAL ==============================";
	private static final String SECTION_WORLDGEN = "============================== WORLDGEN ==============================";
	private static final String SECTION_LOOT = "============================== LOOT ==============================";
	private static final String SECTION_SLAVES_WORK = "============================== SLAVES / WORK ==============================";
	private static final String SECTION_ENERGY_MACHINES = "============================== ENERGY / MACHINES ==============================";
	private static final String SECTION_TOOLS_COMBAT = "============================== TOOLS / COMBAT ==============================";
	private static final String SECTION_WATCHDOG = "============================== Watchdog ==============================";

	/**
	 * Eleven defaults, one for each productivity point 0 through 10. This constant is the default
	 * of the runner list, the fallback in getRunnerFePerTick, and the source of that method's
	 * upper index clamp (size minus one). Changing its length therefore changes which productivity
	 * values can be read at all.
	 */
	private static final List<Integer> DEFAULT_RUNNER_FE_PER_TICK = List.of(
			30, 60, 120, 240, 480, 960, 3840, 7680, 15360, 30720, 61440);

	/**
	 * Stored in the file by constant name through defineEnum. Renaming or removing a constant
	 * leaves existing files holding a name that no longer matches any value.
	 */
	public enum MessageLanguage {
		CLIENT,
		CS,
		EN
	}

	/**
	 * Defined in a field initializer, which runs before the static block. This entry and the next
	 * three therefore become top-level keys written ahead of the quantumOre group, and the GENERAL
	 * banner lands above them.
	 */
	public static final ModConfigSpec.EnumValue<MessageLanguage> MESSAGE_LANGUAGE = BUILDER
			.comment(
					SECTION_GENERAL,
					"Language for slave alert messages, slave GUI texts, item names, and entity names.",
					"CLIENT = each player uses their own Minecraft language",
					"CS = always Czech",
					"EN = always English")
			.defineEnum("messageLanguage", MessageLanguage.CLIENT);

	/**
	 * Read as ticks through getEmptyTroughHungerMessageIntervalTicks. The upper bound of 1440
	 * keeps that multiplication well inside int range.
	 */
	public static final ModConfigSpec.IntValue EMPTY_TROUGH_HUNGER_MESSAGE_MINUTES = BUILDER
			.comment(
					"Minutes between hunger chat messages when a starving slave has food restock enabled",
					"and cannot eat: no nearby trough, or a nearby trough that is empty.")
			.defineInRange("emptyTroughHungerMessageIntervalMinutes", 15, 1, 1440);

	/**
	 * Read as a squared distance through getSlaveAlertRangeSqr rather than as the raw block count.
	 */
	public static final ModConfigSpec.IntValue SLAVE_ALERT_RANGE = BUILDER
			.comment("Distance in blocks within which players receive slave chat alerts.")
			.defineInRange("slaveAlertRange", 128, 16, 512);

	/**
	 * Interpreted by canOwnMoreSlaves, isSlaveLimitUnlimited and isSlaveAcquisitionEnabled.
	 * Because the lower bound is -1, the negative branch in those methods only ever sees -1.
	 */
	public static final ModConfigSpec.IntValue MAX_SPAWNED_SLAVES_PER_PLAYER = BUILDER
			.comment(
					"Maximum number of active spawned slaves each player may own at once.",
					"Use -1 for unlimited slaves.",
					"Use 0 to disable acquiring new slaves: placing bound slaves, enslaving villagers,",
					"crafting the slave collar, collar-part mob drops, and collar-part chest loot.")
			.defineInRange("maxSpawnedSlavesPerPlayer", 15, -1, Integer.MAX_VALUE);

	/**
	 * These handles are declared final without an initializer and assigned exactly once inside the
	 * static block, because each must be defined while its group is pushed on the builder. The
	 * compiler rejects the class if any of them is left unassigned or assigned twice, so every new
	 * field here needs a matching assignment below.
	 */
	public static final ModConfigSpec.BooleanValue QUANTUM_ORE_GENERATION_ENABLED;
	public static final ModConfigSpec.IntValue QUANTUM_ORE_MIN_Y;
	public static final ModConfigSpec.IntValue QUANTUM_ORE_MAX_Y;
	public static final ModConfigSpec.IntValue QUANTUM_ORE_VEIN_SIZE;
	public static final ModConfigSpec.IntValue QUANTUM_ORE_VEINS_PER_CHUNK;
	public static final ModConfigSpec.BooleanValue DEEPSLATE_QUANTUM_ORE_GENERATION_ENABLED;
	public static final ModConfigSpec.IntValue DEEPSLATE_QUANTUM_ORE_MIN_Y;
	public static final ModConfigSpec.IntValue DEEPSLATE_QUANTUM_ORE_MAX_Y;
	public static final ModConfigSpec.IntValue DEEPSLATE_QUANTUM_ORE_VEIN_SIZE;
	public static final ModConfigSpec.IntValue DEEPSLATE_QUANTUM_ORE_VEINS_PER_CHUNK;

	/**
	 * Nested under cockroachSpawn with a sub-group per biome profile. Repeated key names such as
	 * weight, minGroupSize and allowDaySpawn do not clash because each sits under a different
	 * group path.
	 */
	public static final ModConfigSpec.BooleanValue COCKROACH_SPAWN_ENABLED;
	public static final ModConfigSpec.IntValue COCKROACH_MAX_SPAWNED_IN_CHUNK;
	public static final ModConfigSpec.IntValue COCKROACH_CAVE_WEIGHT;
	public static final ModConfigSpec.IntValue COCKROACH_CAVE_MIN_GROUP_SIZE;
	public static final ModConfigSpec.IntValue COCKROACH_CAVE_MAX_GROUP_SIZE;
	public static final ModConfigSpec.IntValue COCKROACH_CAVE_MAX_Y;
	public static final ModConfigSpec.BooleanValue COCKROACH_VILLAGE_ENABLED;
	public static final ModConfigSpec.IntValue COCKROACH_VILLAGE_WEIGHT;
	public static final ModConfigSpec.IntValue COCKROACH_VILLAGE_MIN_GROUP_SIZE;
	public static final ModConfigSpec.IntValue COCKROACH_VILLAGE_MAX_GROUP_SIZE;
	public static final ModConfigSpec.BooleanValue COCKROACH_VILLAGE_ALLOW_DAY_SPAWN;
	public static final ModConfigSpec.IntValue COCKROACH_SWAMP_WEIGHT;
	public static final ModConfigSpec.IntValue COCKROACH_SWAMP_MIN_GROUP_SIZE;
	public static final ModConfigSpec.IntValue COCKROACH_SWAMP_MAX_GROUP_SIZE;
	public static final ModConfigSpec.BooleanValue COCKROACH_SWAMP_ALLOW_DAY_SPAWN;
	public static final ModConfigSpec.IntValue COCKROACH_MANGROVE_WEIGHT;
	public static final ModConfigSpec.IntValue COCKROACH_MANGROVE_MIN_GROUP_SIZE;
	public static final ModConfigSpec.IntValue COCKROACH_MANGROVE_MAX_GROUP_SIZE;
	public static final ModConfigSpec.BooleanValue COCKROACH_MANGROVE_ALLOW_DAY_SPAWN;
	public static final ModConfigSpec.BooleanValue COCKROACH_GLOBAL_ENABLED;
	public static final ModConfigSpec.IntValue COCKROACH_GLOBAL_WEIGHT;
	public static final ModConfigSpec.IntValue COCKROACH_GLOBAL_MIN_GROUP_SIZE;
	public static final ModConfigSpec.IntValue COCKROACH_GLOBAL_MAX_GROUP_SIZE;
	public static final ModConfigSpec.BooleanValue COCKROACH_GLOBAL_ALLOW_DAY_SPAWN;

	/**
	 * The drop-chance values are defined as doubles limited to 0.0 through 1.0 and are read
	 * straight from these handles; no getter below converts them.
	 */
	public static final ModConfigSpec.BooleanValue MOB_DROPS_ENABLED;
	public static final ModConfigSpec.DoubleValue ZOMBIE_DROP_CHANCE;
	public static final ModConfigSpec.DoubleValue SKELETON_DROP_CHANCE;
	public static final ModConfigSpec.DoubleValue VILLAGER_DROP_CHANCE;

	public static final ModConfigSpec.BooleanValue CHEST_LOOT_ENABLED;
	public static final ModConfigSpec.DoubleValue CHEST_LOOT_CHANCE;
	public static final ModConfigSpec.DoubleValue NETHER_CHEST_LOOT_CHANCE;
	public static final ModConfigSpec.BooleanValue HERB_SEEDS_CHEST_LOOT_ENABLED;
	public static final ModConfigSpec.DoubleValue HERB_SEEDS_NETHER_CHEST_LOOT_CHANCE;

	/**
	 * Read directly from the handle. No helper method in this class wraps it.
	 */
	public static final ModConfigSpec.BooleanValue WORK_CHUNK_FORCE_LOAD_ENABLED;

	/**
	 * Each element is validated by isValidResourceId when the file loads and matched at query time
	 * by matchesResourceId, through isExtraSeedItem, isExtraPlantBlock and isExtraSaplingItem.
	 */
	public static final ModConfigSpec.ConfigValue<List<? extends String>> EXTRA_SEED_ITEMS;
	public static final ModConfigSpec.ConfigValue<List<? extends String>> EXTRA_PLANT_BLOCKS;
	public static final ModConfigSpec.ConfigValue<List<? extends String>> EXTRA_SAPLING_ITEMS;

	public static final ModConfigSpec.BooleanValue WORK_CHUNK_FARMLAND_HYDRATION_ENABLED;

	/**
	 * The three part-count chances are separate defineInRange entries, each limited to 0.0 through
	 * 1.0. Nothing in this class relates them to one another.
	 */
	public static final ModConfigSpec.BooleanValue RELEASED_SLAVE_COLLAR_DROPS_ENABLED;
	public static final ModConfigSpec.DoubleValue RELEASED_SLAVE_DROP_ONE_PART_CHANCE;
	public static final ModConfigSpec.DoubleValue RELEASED_SLAVE_DROP_TWO_PARTS_CHANCE;
	public static final ModConfigSpec.DoubleValue RELEASED_SLAVE_DROP_THREE_PARTS_CHANCE;

	/**
	 * Queried by isWarriorExtraLootItem with the same parse-and-compare rule as the planting
	 * lists.
	 */
	public static final ModConfigSpec.ConfigValue<List<? extends String>> WARRIOR_EXTRA_LOOT_ITEMS;

	/**
	 * Typed as a list of Integer but validated by isValidNonNegativeInt, which accepts any Number
	 * within int range. getRunnerFePerTick still clamps the index and falls back per entry when
	 * reading it.
	 */
	public static final ModConfigSpec.ConfigValue<List<? extends Integer>> RUNNER_FE_PER_TICK_BY_PRODUCTIVITY;

	/**
	 * Each reward has a minimum and maximum pair that feeds rollAmount. rollAmount treats a
	 * maximum below the minimum as equal to the minimum, so a misordered pair yields a fixed
	 * amount instead of an error.
	 */
	public static final ModConfigSpec.IntValue FARMER_BONUS_REWARD_COOLDOWN_MINUTES;
	public static final ModConfigSpec.DoubleValue FARMER_STELLAR_SHARD_CHANCE;
	public static final ModConfigSpec.IntValue FARMER_STELLAR_SHARD_MIN_AMOUNT;
	public static final ModConfigSpec.IntValue FARMER_STELLAR_SHARD_MAX_AMOUNT;
	public static final ModConfigSpec.DoubleValue FARMER_RESONANCE_CRYSTAL_CHANCE;
	public static final ModConfigSpec.IntValue FARMER_RESONANCE_CRYSTAL_MIN_AMOUNT;
	public static final ModConfigSpec.IntValue FARMER_RESONANCE_CRYSTAL_MAX_AMOUNT;
	public static final ModConfigSpec.IntValue LUMBERJACK_BONUS_REWARD_COOLDOWN_MINUTES;
	public static final ModConfigSpec.DoubleValue LUMBERJACK_LATEX_CHANCE;
	public static final ModConfigSpec.IntValue LUMBERJACK_LATEX_MIN_AMOUNT;
	public static final ModConfigSpec.IntValue LUMBERJACK_LATEX_MAX_AMOUNT;

	public static final ModConfigSpec.BooleanValue NETWORK_CHUNK_FORCE_LOAD_ENABLED;

	/**
	 * Converted to game ticks by getCockroachTrapCatchTimeTicks.
	 */
	public static final ModConfigSpec.IntValue COCKROACH_TRAP_CATCH_TIME_SECONDS;

	public static final ModConfigSpec.IntValue ENERGY_CABLE_SEGMENT_CAPACITY;
	public static final ModConfigSpec.IntValue ACCESS_TERMINAL_ENERGY_CONSUMPTION;
	public static final ModConfigSpec.IntValue ACCESS_TERMINAL_ENERGY_CAPACITY;
	public static final ModConfigSpec.IntValue ACCESS_TERMINAL_STORAGE_MODULE_ENERGY_CONSUMPTION;
	public static final ModConfigSpec.IntValue ACCESS_TERMINAL_MAX_PER_PLAYER;
	public static final ModConfigSpec.IntValue ENERGY_ORB_CAPACITY;
	public static final ModConfigSpec.IntValue ENERGY_ORB_MAX_OUTPUT;
	public static final ModConfigSpec.IntValue ENERGY_ORB_ITEM_CHARGE_RATE;
	public static final ModConfigSpec.IntValue COMBUSTION_GENERATOR_BUFFER_CAPACITY;
	public static final ModConfigSpec.IntValue COMBUSTION_GENERATOR_MAX_OUTPUT;
	public static final ModConfigSpec.DoubleValue COMBUSTION_GENERATOR_BASE_ENERGY_SCALE;
	public static final ModConfigSpec.IntValue SOLAR_PANEL_GENERATION;

	public static final ModConfigSpec.IntValue ITEM_PIPE_TRANSFERS_PER_TICK;
	public static final ModConfigSpec.IntValue ITEM_PIPE_MAX_STACK_SIZE;
	public static final ModConfigSpec.IntValue ITEM_PIPE_IDLE_TICK_INTERVAL;
	public static final ModConfigSpec.IntValue ITEM_PIPE_BASE_BACKOFF_TICKS;
	public static final ModConfigSpec.IntValue ITEM_PIPE_MAX_BACKOFF_TICKS;
	public static final ModConfigSpec.IntValue FABRICATOR_IDLE_ENERGY_CONSUMPTION;
	public static final ModConfigSpec.IntValue FABRICATOR_CRAFTING_ENERGY_CONSUMPTION;
	public static final ModConfigSpec.IntValue RESEARCH_TERMINAL_IDLE_ENERGY_CONSUMPTION;
	public static final ModConfigSpec.IntValue RESEARCH_TERMINAL_SCANNING_ENERGY_CONSUMPTION;
	public static final ModConfigSpec.IntValue PROCESSING_INTERFACE_IDLE_ENERGY_CONSUMPTION;
	public static final ModConfigSpec.IntValue PROCESSING_INTERFACE_WORKING_ENERGY_CONSUMPTION;
	public static final ModConfigSpec.IntValue ELECTRIC_FURNACE_BUFFER_CAPACITY;
	public static final ModConfigSpec.IntValue ELECTRIC_FURNACE_ENERGY_PER_TICK_PER_SLOT;
	public static final ModConfigSpec.IntValue ELECTRIC_FURNACE_COOK_TIME_TICKS;
	public static final ModConfigSpec.IntValue MINER_DRONE_ENERGY_PER_BLOCK;
	public static final ModConfigSpec.BooleanValue MINER_DRONE_AUTOFILL_ENABLED;
	public static final ModConfigSpec.BooleanValue MINER_DRONE_LOCK_DURING_FILL;
	/**
	 * Entries may be written in several spellings. isValidDimensionBanEntry accepts them on load,
	 * and isMinerDroneDimensionBanned interprets them against a dimension ID.
	 */
	public static final ModConfigSpec.ConfigValue<List<? extends String>> MINER_DRONE_BANNED_DIMENSIONS;
	public static final ModConfigSpec.IntValue MINER_DRONE_TICKS_PER_BLOCK;
	public static final ModConfigSpec.IntValue MINER_DRONE_TICKS_PER_FILL;

	public static final ModConfigSpec.IntValue ANTI_GRAVITY_DISK_ENERGY_CAPACITY;
	public static final ModConfigSpec.DoubleValue ANTI_GRAVITY_DISK_WALK_FLIGHT_SPEED;
	public static final ModConfigSpec.DoubleValue ANTI_GRAVITY_DISK_SPRINT_FLIGHT_SPEED;
	public static final ModConfigSpec.DoubleValue ANTI_GRAVITY_DISK_IDLE_ENERGY_CONSUMPTION;
	public static final ModConfigSpec.DoubleValue ANTI_GRAVITY_DISK_WALK_ENERGY_CONSUMPTION;
	public static final ModConfigSpec.DoubleValue ANTI_GRAVITY_DISK_SPRINT_ENERGY_CONSUMPTION;
	public static final ModConfigSpec.IntValue NIGHT_VISION_GOGGLES_ENERGY_CAPACITY;
	public static final ModConfigSpec.DoubleValue NIGHT_VISION_GOGGLES_ENERGY_CONSUMPTION;
	public static final ModConfigSpec.DoubleValue LANDMINE_BLAST_RADIUS;
	public static final ModConfigSpec.DoubleValue LANDMINE_DAMAGE_MULTIPLIER;
	public static final ModConfigSpec.BooleanValue LANDMINE_DESTROYS_BLOCKS;
	public static final ModConfigSpec.BooleanValue LANDMINE_CRAFTING_ENABLED;
	public static final ModConfigSpec.IntValue MINING_DRILL_ENERGY_CAPACITY;
	public static final ModConfigSpec.IntValue MINING_DRILL_ENERGY_PER_BLOCK;
	public static final ModConfigSpec.DoubleValue MINING_DRILL_MINING_SPEED;
	public static final ModConfigSpec.IntValue MINING_DRILL_BREAK_DELAY_TICKS;

	public static final ModConfigSpec.BooleanValue SLAVE_AUDIT_TRACKING_ENABLED;

	/**
	 * Assigned last in the static block from BUILDER.build(). An entry must be defined before that
	 * call to become part of the spec.
	 */
	public static final ModConfigSpec SPEC;

	static {
		// A comment placed before push attaches to the group, so the WORLDGEN banner is written
		// above the quantumOre table rather than above one key inside it.
		BUILDER.comment(SECTION_WORLDGEN).push("quantumOre");
		QUANTUM_ORE_GENERATION_ENABLED = BUILDER
				.comment("Enable quantum ore generation in the overworld.")
				.define("enabled", true);
		QUANTUM_ORE_MIN_Y = BUILDER
				.comment("Minimum Y level for quantum ore veins.")
				.defineInRange("minY", 0, -64, 320);
		QUANTUM_ORE_MAX_Y = BUILDER
				.comment("Maximum Y level for quantum ore veins.")
				.defineInRange("maxY", 36, -64, 320);
		QUANTUM_ORE_VEIN_SIZE = BUILDER
				.comment("Maximum number of quantum ore blocks placed together in one vein.")
				.defineInRange("veinSize", 6, 1, 64);
		QUANTUM_ORE_VEINS_PER_CHUNK = BUILDER
				.comment("How many quantum ore veins are attempted per chunk.")
				.defineInRange("veinsPerChunk", 12, 0, 64);
		// Each pop must pair with the push above it. An extra or missing pop would shift every
		// later key into a different group and change its path in the file.
		BUILDER.pop();

		// Same key names as quantumOre, kept apart by this separate group name.
		BUILDER.push("deepslateQuantumOre");
		DEEPSLATE_QUANTUM_ORE_GENERATION_ENABLED = BUILDER
				.comment("Enable deepslate quantum ore generation in the overworld.")
				.define("enabled", true);
		DEEPSLATE_QUANTUM_ORE_MIN_Y = BUILDER
				.comment("Minimum Y level for deepslate quantum ore veins.")
				.defineInRange("minY", -59, -64, 320);
		DEEPSLATE_QUANTUM_ORE_MAX_Y = BUILDER
				.comment("Maximum Y level for deepslate quantum ore veins.")
				.defineInRange("maxY", -23, -64, 320);
		DEEPSLATE_QUANTUM_ORE_VEIN_SIZE = BUILDER
				.comment("Maximum number of deepslate quantum ore blocks placed together in one vein.")
				.defineInRange("veinSize", 5, 1, 64);
		DEEPSLATE_QUANTUM_ORE_VEINS_PER_CHUNK = BUILDER
				.comment("How many deepslate quantum ore veins are attempted per chunk.")
				.defineInRange("veinsPerChunk", 20, 0, 64);
		BUILDER.pop();

		// This group stays open across the five sub-groups below and is closed by the second of
		// the two pops after global.
		BUILDER.push("cockroachSpawn");
		COCKROACH_SPAWN_ENABLED = BUILDER.comment("Enable natural cockroach spawning.").define("enabled", true);
		COCKROACH_MAX_SPAWNED_IN_CHUNK = BUILDER.comment("Maximum cockroaches allowed per chunk.")
				.defineInRange("maxSpawnedInChunk", 12, 1, 64);

		// The caves sub-group defines no enabled toggle of its own, unlike village and global; it
		// exposes only weight, group sizes and maxY.
		BUILDER.push("caves");
		COCKROACH_CAVE_WEIGHT = BUILDER.comment(
				"Spawn weight for overworld cave spawns in biomes without a dedicated spawn profile",
				"(excludes village, swamp, and mangrove swamp).").defineInRange("weight", 25, 0, 1000);
		COCKROACH_CAVE_MIN_GROUP_SIZE = BUILDER.comment("Minimum group size for cave spawns.").defineInRange("minGroupSize", 6, 1, 64);
		COCKROACH_CAVE_MAX_GROUP_SIZE = BUILDER.comment("Maximum group size for cave spawns.").defineInRange("maxGroupSize", 12, 1, 64);
		COCKROACH_CAVE_MAX_Y = BUILDER.comment("Maximum Y level for cave spawns.").defineInRange("maxY", 64, -64, 320);
		BUILDER.pop();

		BUILDER.push("village");
		COCKROACH_VILLAGE_ENABLED = BUILDER.comment("Enable cockroach spawning in village biomes.").define("enabled", true);
		COCKROACH_VILLAGE_WEIGHT = BUILDER.comment("Spawn weight in village biomes.").defineInRange("weight", 15, 0, 1000);
		COCKROACH_VILLAGE_MIN_GROUP_SIZE = BUILDER.comment("Minimum group size in village biomes.").defineInRange("minGroupSize", 2, 1, 64);
		COCKROACH_VILLAGE_MAX_GROUP_SIZE = BUILDER.comment("Maximum group size in village biomes.").defineInRange("maxGroupSize", 4, 1, 64);
		COCKROACH_VILLAGE_ALLOW_DAY_SPAWN = BUILDER.comment("Allow cockroach spawning in village biomes during the day.").define("allowDaySpawn", true);
		BUILDER.pop();

		// The swamp and mangroveSwamp sub-groups have no enabled key, only weight, group sizes and
		// the day-spawn toggle.
		BUILDER.push("swamp");
		COCKROACH_SWAMP_WEIGHT = BUILDER.comment("Spawn weight in swamp biomes.").defineInRange("weight", 25, 0, 1000);
		COCKROACH_SWAMP_MIN_GROUP_SIZE = BUILDER.comment("Minimum group size in swamp biomes.").defineInRange("minGroupSize", 4, 1, 64);
		COCKROACH_SWAMP_MAX_GROUP_SIZE = BUILDER.comment("Maximum group size in swamp biomes.").defineInRange("maxGroupSize", 8, 1, 64);
		COCKROACH_SWAMP_ALLOW_DAY_SPAWN = BUILDER.comment("Allow cockroach spawning in swamp biomes during the day.").define("allowDaySpawn", true);
		BUILDER.pop();

		BUILDER.push("mangroveSwamp");
		COCKROACH_MANGROVE_WEIGHT = BUILDER.comment("Spawn weight in mangrove swamp biomes.").defineInRange("weight", 50, 0, 1000);
		COCKROACH_MANGROVE_MIN_GROUP_SIZE = BUILDER.comment("Minimum group size in mangrove swamp biomes.").defineInRange("minGroupSize", 4, 1, 64);
		COCKROACH_MANGROVE_MAX_GROUP_SIZE = BUILDER.comment("Maximum group size in mangrove swamp biomes.").defineInRange("maxGroupSize", 8, 1, 64);
		COCKROACH_MANGROVE_ALLOW_DAY_SPAWN = BUILDER.comment("Allow cockroach spawning in mangrove swamp biomes during the day.").define("allowDaySpawn", true);
		BUILDER.pop();

		BUILDER.push("global");
		COCKROACH_GLOBAL_ENABLED = BUILDER.comment(
				"Enable cockroach spawning in generic overworld biomes.",
				"Village, swamp, and mangrove swamp use their own settings instead.").define("enabled", true);
		COCKROACH_GLOBAL_WEIGHT = BUILDER.comment("Spawn weight in generic overworld biomes (excluding dedicated profiles).").defineInRange("weight", 10, 0, 1000);
		COCKROACH_GLOBAL_MIN_GROUP_SIZE = BUILDER.comment("Minimum group size in generic overworld biomes.").defineInRange("minGroupSize", 1, 1, 64);
		COCKROACH_GLOBAL_MAX_GROUP_SIZE = BUILDER.comment("Maximum group size in generic overworld biomes.").defineInRange("maxGroupSize", 3, 1, 64);
		COCKROACH_GLOBAL_ALLOW_DAY_SPAWN = BUILDER.comment("Allow cockroach spawning in generic overworld biomes during the day.").define("allowDaySpawn", true);
		BUILDER.pop();
		// Closes cockroachSpawn. The pop just above closes global.
		BUILDER.pop();

		// The LOOT banner is attached to the mobDrops group, the first group of that section.
		BUILDER.comment(SECTION_LOOT).push("mobDrops");
		MOB_DROPS_ENABLED = BUILDER.comment("Enable collar part drops from supported mobs.").define("enabled", true);
		ZOMBIE_DROP_CHANCE = BUILDER.comment("Chance for a player-killed zombie to drop one random collar part.")
				.defineInRange("zombieChance", 0.05D, 0.0D, 1.0D);
		SKELETON_DROP_CHANCE = BUILDER.comment("Chance for a player-killed skeleton to drop one random collar part.")
				.defineInRange("skeletonChance", 0.05D, 0.0D, 1.0D);
		VILLAGER_DROP_CHANCE = BUILDER.comment("Chance for a player-killed villager to drop one random collar part.")
				.defineInRange("villagerChance", 0.15D, 0.0D, 1.0D);
		BUILDER.pop();

		// Two chances are defined here, an overworld-style default and a Nether value, both
		// limited to 0.0 through 1.0.
		BUILDER.push("chestLoot");
		CHEST_LOOT_ENABLED = BUILDER.comment("Enable collar parts in generated chest loot tables.").define("enabled", true);
		CHEST_LOOT_CHANCE = BUILDER.comment("Chance for a generated minecraft:chests/* loot roll to include one random collar part.")
				.defineInRange("chance", 0.15D, 0.0D, 1.0D);
		NETHER_CHEST_LOOT_CHANCE = BUILDER.comment("Chest loot chance override when the chest is generated in the Nether.")
				.defineInRange("netherChance", 0.20D, 0.0D, 1.0D);
		BUILDER.pop();

		BUILDER.push("herbSeedsChestLoot");
		HERB_SEEDS_CHEST_LOOT_ENABLED = BUILDER
				.comment("Enable crimson leaf seeds in generated Nether chest loot tables.")
				.define("enabled", true);
		HERB_SEEDS_NETHER_CHEST_LOOT_CHANCE = BUILDER
				.comment(
						"Chance for a generated minecraft:chests/* loot roll in the Nether to include 1-4",
						"crimson leaf seeds.")
				.defineInRange("netherChance", 0.25D, 0.0D, 1.0D);
		BUILDER.pop();

		// The SLAVES / WORK banner is attached to the first group of that section.
		BUILDER.comment(SECTION_SLAVES_WORK).push("workChunkForceLoad");
		WORK_CHUNK_FORCE_LOAD_ENABLED = BUILDER.comment(
				"When enabled, a satiated slave's work chunk stays force-loaded so farming can continue",
				"without a nearby player.").define("enabled", true);
		BUILDER.pop();

		BUILDER.push("planting");
		// The empty default means isExtraSeedItem returns false for every ID until entries are
		// added. Elements that fail isValidResourceId do not pass validation.
		EXTRA_SEED_ITEMS = BUILDER
				.comment(
						"Additional item IDs allowed in the farmer seed slot.",
						"Vanilla and modded crop seeds (BlockItem -> CropBlock/StemBlock/etc.) are detected",
						"automatically; list only edge-case items here.",
						"Format: namespace:item_id",
						"extraSeeds = [\"somemod:custom_item\", \"somemod:custom_item\"]")
				.defineList(
						"extraSeeds",
						List.of(),
						SlavesConfig::isValidResourceId);
		// Shares the same empty default and validator as the seed list, and is queried through
		// isExtraPlantBlock.
		EXTRA_PLANT_BLOCKS = BUILDER
				.comment(
						"Additional block IDs allowed as placeable tall plants (cactus / sugar cane style).",
						"Vanilla cactus and sugar cane are always allowed.",
						"Format: namespace:block_id",
						"extraPlantBlocks = [\"somemod:custom_item\", \"somemod:custom_item\"]")
				.defineList(
						"extraPlantBlocks",
						List.of(),
						SlavesConfig::isValidResourceId);
		// Queried through isExtraSaplingItem with the same parse-and-compare rule.
		EXTRA_SAPLING_ITEMS = BUILDER
				.comment(
						"Additional item IDs allowed as plantable saplings.",
						"Vanilla saplings (BlockTags.SAPLINGS) are detected automatically.",
						"Format: namespace:item_id",
						"extraSaplings = [\"somemod:custom_item\", \"somemod:custom_item\"]")
				.defineList(
						"extraSaplings",
						List.of(),
						SlavesConfig::isValidResourceId);
		BUILDER.pop();

		BUILDER.push("workChunkFarmlandHydration");
		WORK_CHUNK_FARMLAND_HYDRATION_ENABLED = BUILDER.comment(
				"When enabled, a farmer with an assigned work chunk keeps farmland in that chunk hydrated",
				"as if water were nearby. Uses vanilla moisture rules, so fields do not flicker dry/wet.",
				"Independent of force-loading and the farming toggle.").define("enabled", true);
		BUILDER.pop();

		BUILDER.push("releasedSlaveDrops");
		RELEASED_SLAVE_COLLAR_DROPS_ENABLED = BUILDER.comment(
				"Enable collar part drops when a released slave finishes their release sequence.")
				.define("enabled", true);
		RELEASED_SLAVE_DROP_ONE_PART_CHANCE = BUILDER.comment("Chance for a released slave to drop one random collar part.")
				.defineInRange("onePartChance", 0.25D, 0.0D, 1.0D);
		RELEASED_SLAVE_DROP_TWO_PARTS_CHANCE = BUILDER.comment("Chance for a released slave to drop two different collar parts.")
				.defineInRange("twoPartsChance", 0.10D, 0.0D, 1.0D);
		RELEASED_SLAVE_DROP_THREE_PARTS_CHANCE = BUILDER.comment("Chance for a released slave to drop three different collar parts.")
				.defineInRange("threePartsChance", 0.05D, 0.0D, 1.0D);
		BUILDER.pop();

		BUILDER.push("warrior");
		// Same empty default and validator as the planting lists.
		WARRIOR_EXTRA_LOOT_ITEMS = BUILDER
				.comment(
						"Additional item IDs warriors vacuum-pick into personal inventory.",
						"Applies in patrol, guard, and follow. Built-in monster loot is always collected;",
						"use this for modded mob drops (Format: namespace:item_id).",
						"extraLootItems = [\"somemod:custom_item\", \"somemod:custom_item\"]")
				.defineList(
						"extraLootItems",
						List.of(),
						SlavesConfig::isValidResourceId);
		BUILDER.pop();

		BUILDER.push("runner");
		// The default comes from DEFAULT_RUNNER_FE_PER_TICK, the same constant getRunnerFePerTick
		// falls back to when an index is missing. Each element must pass isValidNonNegativeInt.
		RUNNER_FE_PER_TICK_BY_PRODUCTIVITY = BUILDER
				.comment(
						"FE generated per tick by a Runner on SlaveMaster 9000 for productivity points 0 through 10.",
						"List must have 11 entries (index = productivity). Values below 0 are treated as 0.",
						"Defaults: 30, 60, 120, 240, 480, 960, 3840, 7680, 15360, 30720, 61440.")
				.defineList(
						"fePerTickByProductivity",
						DEFAULT_RUNNER_FE_PER_TICK,
						SlavesConfig::isValidNonNegativeInt);
		BUILDER.pop();

		BUILDER.push("farmer");
		// Converted by getFarmerBonusRewardCooldownTicks. The default 30 minutes becomes 36,000
		// ticks, and 0 becomes 0 ticks.
		FARMER_BONUS_REWARD_COOLDOWN_MINUTES = BUILDER.comment(
				"Minutes after a farmer receives any harvest bonus item (stellar shard or resonance crystal)",
				"before another bonus can drop. Applies per farmer slave.",
				"Set to 0 to disable the cooldown.")
				.defineInRange("bonusRewardCooldownMinutes", 30, 0, 1440);
		// A nested group inside farmer. It is closed by the pop after the max-amount entry, and
		// farmer itself is closed by the second pop after resonanceCrystal.
		BUILDER.push("stellarShard");
		FARMER_STELLAR_SHARD_CHANCE = BUILDER.comment(
				"Chance for a farmer to receive stellar shards after fully completing one harvest batch.",
				"A batch is the whole crop scan in the work chunk; partial deposits to storage mid-harvest",
				"do not count as completion.",
				"If multiple harvest bonus rolls succeed, one reward is picked at random.",
				"See farmer.bonusRewardCooldownMinutes for the shared cooldown after any bonus drop.")
				.defineInRange("chance", 0.10D, 0.0D, 1.0D);
		// The minimum and maximum are independent entries in 1 through 64.
		// rollFarmerStellarShardAmount passes both to rollAmount; with the defaults of 1 and 1, it
		// always returns 1.
		FARMER_STELLAR_SHARD_MIN_AMOUNT = BUILDER.comment("Minimum stellar shards awarded when the farmer harvest batch shard reward succeeds.")
				.defineInRange("minAmount", 1, 1, 64);
		FARMER_STELLAR_SHARD_MAX_AMOUNT = BUILDER.comment("Maximum stellar shards awarded when the farmer harvest batch shard reward succeeds.")
				.defineInRange("maxAmount", 1, 1, 64);
		BUILDER.pop();
		BUILDER.push("resonanceCrystal");
		FARMER_RESONANCE_CRYSTAL_CHANCE = BUILDER.comment("Chance for a farmer to receive resonance crystals after fully completing one harvest batch.",
						"If multiple harvest bonus rolls succeed, one reward is picked at random.")
				.defineInRange("chance", 0.20D, 0.0D, 1.0D);
		// With the defaults of 1 and 2, rollFarmerResonanceCrystalAmount returns 1 or 2 with equal
		// odds.
		FARMER_RESONANCE_CRYSTAL_MIN_AMOUNT = BUILDER.comment("Minimum resonance crystals awarded when the farmer harvest batch crystal reward succeeds.")
				.defineInRange("minAmount", 1, 1, 64);
		FARMER_RESONANCE_CRYSTAL_MAX_AMOUNT = BUILDER.comment("Maximum resonance crystals awarded when the farmer harvest batch crystal reward succeeds.")
				.defineInRange("maxAmount", 2, 1, 64);
		BUILDER.pop();
		// Closes farmer.
		BUILDER.pop();

		BUILDER.push("lumberjack");
		// Converted by getLumberjackBonusRewardCooldownTicks. The default 2 minutes becomes 2,400
		// ticks.
		LUMBERJACK_BONUS_REWARD_COOLDOWN_MINUTES = BUILDER.comment(
				"Minutes after a lumberjack receives latex from chopping a rubber log",
				"before another latex bonus can drop. Applies per lumberjack slave.",
				"Set to 0 to disable the cooldown.")
				.defineInRange("bonusRewardCooldownMinutes", 2, 0, 1440);
		BUILDER.push("latex");
		LUMBERJACK_LATEX_CHANCE = BUILDER.comment(
				"Chance for a lumberjack to receive latex when chopping a rubber log.",
				"Only slaves:rubber_log triggers this roll. See lumberjack.bonusRewardCooldownMinutes.")
				.defineInRange("chance", 0.20D, 0.0D, 1.0D);
		// With the defaults of 2 and 4, rollLumberjackLatexAmount returns 2, 3 or 4.
		LUMBERJACK_LATEX_MIN_AMOUNT = BUILDER.comment("Minimum latex awarded when the lumberjack rubber-log latex reward succeeds.")
				.defineInRange("minAmount", 2, 1, 64);
		LUMBERJACK_LATEX_MAX_AMOUNT = BUILDER.comment("Maximum latex awarded when the lumberjack rubber-log latex reward succeeds.")
				.defineInRange("maxAmount", 4, 1, 64);
		BUILDER.pop();
		// Closes lumberjack after its nested latex group.
		BUILDER.pop();

		// The ENERGY / MACHINES banner is attached to the first group of that section.
		BUILDER.comment(SECTION_ENERGY_MACHINES).push("networkChunkForceLoad");
		NETWORK_CHUNK_FORCE_LOAD_ENABLED = BUILDER.comment(
				"When enabled, active access terminals (programmed card and sufficient energy)",
				"and linked storage modules keep their chunks force-loaded.").define("enabled", true);
		BUILDER.pop();

		BUILDER.push("cockroachTrap");
		// With a lower bound of 5, the tick value from getCockroachTrapCatchTimeTicks is never
		// below 100.
		COCKROACH_TRAP_CATCH_TIME_SECONDS = BUILDER
				.comment(
						"How long it takes for a cockroach trap to catch one cockroach, in seconds.",
						"The trap only works when light level at the block is 7 or lower.",
						"Default 180 = 3 minutes.")
				.defineInRange("catchTimeSeconds", 180, 5, 3600);
		BUILDER.pop();

		BUILDER.push("energyCable");
		ENERGY_CABLE_SEGMENT_CAPACITY = BUILDER
				.comment(
						"Energy buffer capacity per cable segment in FE.",
						"Total network capacity is this value multiplied by the number of connected cables.")
				.defineInRange("segmentCapacity", 200000, 1, 10_000_000);
		BUILDER.pop();

		BUILDER.push("accessTerminal");
		ACCESS_TERMINAL_ENERGY_CONSUMPTION = BUILDER
				.comment("Base energy consumed per tick by an active access terminal in FE.")
				.defineInRange("energyConsumption", 5, 0, 1_000_000);
		ACCESS_TERMINAL_ENERGY_CAPACITY = BUILDER
				.comment("Internal energy buffer capacity of an access terminal in FE. Default 3 MFE.")
				.defineInRange("energyCapacity", 3_000_000, 1, 1_000_000_000);
		ACCESS_TERMINAL_STORAGE_MODULE_ENERGY_CONSUMPTION = BUILDER
				.comment("Additional energy consumed per tick for each linked and active storage module in FE.")
				.defineInRange("storageModuleEnergyConsumption", 2, 0, 1_000_000);
		// -1 is recognized by isAccessTerminalLimitUnlimited. The range also admits 0, which that
		// method does not treat specially.
		ACCESS_TERMINAL_MAX_PER_PLAYER = BUILDER
				.comment(
						"Maximum number of access terminals each player may place per dimension.",
						"Use -1 for unlimited terminals in a dimension.",
						"Unless you really need more, keep the default of 1 per dimension \u2014 multiple",
						"terminals in the same dimension can lead to unpredictable storage network behavior.")
				.defineInRange("maxPerPlayer", 1, -1, 64);
		BUILDER.pop();

		BUILDER.push("energyOrb");
		ENERGY_ORB_CAPACITY = BUILDER
				.comment("Internal energy buffer capacity of an energy orb in FE. Default 500 MFE.")
				.defineInRange("capacity", 500_000_000, 1, 1_000_000_000);
		ENERGY_ORB_MAX_OUTPUT = BUILDER
				.comment("Maximum energy output per tick from an energy orb side in FE. Default 500 kFE/t.")
				.defineInRange("maxOutput", 500_000, 1, 10_000_000);
		ENERGY_ORB_ITEM_CHARGE_RATE = BUILDER
				.comment(
						"Maximum energy transferred per tick when charging an item in an energy orb charge slot,",
						"and the max receive rate of an energy orb item when charged externally.",
						"Default 16 kFE/t.")
				.defineInRange("itemChargeRate", 16_000, 1, 10_000_000);
		BUILDER.pop();

		BUILDER.push("combustionGenerator");
		COMBUSTION_GENERATOR_BUFFER_CAPACITY = BUILDER
				.comment("Internal energy buffer capacity of a combustion generator in FE. Default 64 kFE.")
				.defineInRange("bufferCapacity", 64_000, 1, 1_000_000_000);
		COMBUSTION_GENERATOR_MAX_OUTPUT = BUILDER
				.comment("Maximum energy output per tick from a combustion generator in FE.")
				.defineInRange("maxOutput", 408, 1, 10_000_000);
		// The lower bound equals the default of 0.1, so the scale can be raised from the default
		// but not lowered below it.
		COMBUSTION_GENERATOR_BASE_ENERGY_SCALE = BUILDER
				.comment(
						"Base scale for combustion generator FE/t calculation.",
						"FE/t = max(1, round(sqrt(burnTime) * baseEnergyScale * itemMultiplier)).",
						"At 0.1 a stick with 100 burn ticks produces 1 FE/t, coal 4 FE/t, lava bucket 14 FE/t.",
						"Per-item multipliers are configured in config/slaves/fuel_energy_multipliers.json.")
				.defineInRange("baseEnergyScale", 0.1D, 0.1D, 1000.0D);
		BUILDER.pop();

		BUILDER.push("solarPanel");
		SOLAR_PANEL_GENERATION = BUILDER
				.comment("Energy generated per tick by a solar panel in FE when exposed to daylight and clear sky.")
				.defineInRange("generation", 28, 1, 10_000_000);
		BUILDER.pop();

		BUILDER.push("itemPipe");
		// The pipe timing entries are read unchanged through the getItemPipe methods. No relation
		// between them is enforced here.
		ITEM_PIPE_TRANSFERS_PER_TICK = BUILDER
				.comment("Maximum number of successful item transfers a pipe network may perform per game tick.")
				.defineInRange("transfersPerTick", 1, 1, 64);
		ITEM_PIPE_MAX_STACK_SIZE = BUILDER
				.comment("Maximum stack size moved by a single item pipe transfer.")
				.defineInRange("maxStackSize", 64, 1, 64);
		ITEM_PIPE_IDLE_TICK_INTERVAL = BUILDER
				.comment("When a pipe network cannot move items, wait this many ticks before trying again.")
				.defineInRange("idleTickInterval", 20, 1, 200);
		ITEM_PIPE_BASE_BACKOFF_TICKS = BUILDER
				.comment("Initial backoff delay for an extract route after a failed transfer attempt.")
				.defineInRange("baseBackoffTicks", 5, 1, 200);
		ITEM_PIPE_MAX_BACKOFF_TICKS = BUILDER
				.comment("Maximum backoff delay for an extract route after repeated failed transfer attempts.")
				.defineInRange("maxBackoffTicks", 40, 1, 600);
		BUILDER.pop();

		BUILDER.push("fabricator");
		FABRICATOR_IDLE_ENERGY_CONSUMPTION = BUILDER
				.comment("Energy consumed per tick by each linked fabricator while idle in FE.")
				.defineInRange("idleEnergyConsumption", 10, 0, 1_000_000);
		FABRICATOR_CRAFTING_ENERGY_CONSUMPTION = BUILDER
				.comment(
						"Energy consumed per tick by each linked fabricator while it has active craft jobs in FE.",
						"Applies independently per fabricator (two crafting fabricators = 2x this value).")
				.defineInRange("craftingEnergyConsumption", 500, 0, 1_000_000);
		BUILDER.pop();

		BUILDER.push("researchTerminal");
		RESEARCH_TERMINAL_IDLE_ENERGY_CONSUMPTION = BUILDER
				.comment("Energy consumed per tick by each linked research terminal while idle in FE.")
				.defineInRange("idleEnergyConsumption", 10, 0, 1_000_000);
		RESEARCH_TERMINAL_SCANNING_ENERGY_CONSUMPTION = BUILDER
				.comment("Energy consumed per tick by each linked research terminal while scanning a recipe in FE.")
				.defineInRange("scanningEnergyConsumption", 50, 0, 1_000_000);
		BUILDER.pop();

		BUILDER.push("processingInterface");
		PROCESSING_INTERFACE_IDLE_ENERGY_CONSUMPTION = BUILDER
				.comment("Energy consumed per tick by each linked processing interface with configured products in FE.")
				.defineInRange("idleEnergyConsumption", 10, 0, 1_000_000);
		PROCESSING_INTERFACE_WORKING_ENERGY_CONSUMPTION = BUILDER
				.comment("Energy consumed per tick by each linked processing interface while processing jobs in FE.")
				.defineInRange("workingEnergyConsumption", 100, 0, 1_000_000);
		BUILDER.pop();

		BUILDER.push("electricFurnace");
		ELECTRIC_FURNACE_BUFFER_CAPACITY = BUILDER
				.comment("Internal energy buffer capacity of an electric furnace in FE. Default 64 kFE.")
				.defineInRange("bufferCapacity", 64_000, 1, 1_000_000_000);
		ELECTRIC_FURNACE_ENERGY_PER_TICK_PER_SLOT = BUILDER
				.comment("FE consumed per tick for each input slot that is actively smelting.")
				.defineInRange("energyPerTickPerSlot", 10, 0, 10_000_000);
		ELECTRIC_FURNACE_COOK_TIME_TICKS = BUILDER
				.comment(
						"Ticks to smelt one item in any electric furnace input slot.",
						"20 ticks = 1 second. Default 100 (~5 s).")
				.defineInRange("cookTimeTicks", 100, 1, 20_000);
		BUILDER.pop();

		BUILDER.push("minerDrone");
		// The order of define calls sets the file layout, not the order of field declarations. For
		// this reason, ticksPerBlock and ticksPerFill are written before autofillEnabled even
		// though their fields are declared after it.
		MINER_DRONE_ENERGY_PER_BLOCK = BUILDER
				.comment(
						"Energy consumed per mined block by a miner drone in FE (drawn from the linked Access Terminal).",
						"Default 5 FE.")
				.defineInRange("energyPerBlock", 5, 0, 1_000_000);
		MINER_DRONE_TICKS_PER_BLOCK = BUILDER
				.comment(
						"Ticks spent mining one block. 20 ticks = 1 second.",
						"Default 4 (~256 blocks in ~51 seconds).")
				.defineInRange("ticksPerBlock", 4, 1, 200);
		MINER_DRONE_TICKS_PER_FILL = BUILDER
				.comment(
						"Ticks spent placing one autofill block. 20 ticks = 1 second.",
						"Default 1 (~256 blocks in ~13 seconds). Fill costs no energy.")
				.defineInRange("ticksPerFill", 1, 1, 200);
		MINER_DRONE_AUTOFILL_ENABLED = BUILDER
				.comment(
						"When true, after the chunk is fully excavated the miner drone fills the hole back up",
						"from one block above the solid bedrock floor up to one below placement Y.",
						"Overworld: stone below Y=56, dirt above; top surface band restores landscape blocks.",
						"Nether: fills with netherrack.",
						"If the chunk has no solid bedrock floor (End, void/custom dims), autofill is skipped",
						"and the chunk is only marked mined \u2014 same as End.",
						"Fill costs no energy. When false, the drone returns to the dock when mining is done.")
				.define("autofillEnabled", true);
		MINER_DRONE_LOCK_DURING_FILL = BUILDER
				.comment(
						"When true (and autofill is enabled), while the drone is filling the shaft it cannot be",
						"broken, pushed, disabled, or opened via GUI until fill finishes. Default false.")
				.define("lockDuringFill", false);
		// The empty default means isMinerDroneDimensionBanned returns false for every dimension
		// until entries are added.
		MINER_DRONE_BANNED_DIMENSIONS = BUILDER
				.comment(
						"Dimensions where the miner drone cannot be placed or enabled.",
						"Use modern IDs: \"minecraft:the_nether\", \"minecraft:the_end\", \"somemod:custom_dim\".",
						"Legacy world-folder aliases are also accepted: \"DIM-1\" (Nether), \"DIM1\" (End).",
						"Custom dims from the save's dimensions/<namespace>/<path> folder use namespace:path.",
						"Example: bannedDimensions = [\"minecraft:the_end\", \"DIM-1\", \"somemod:mining_dim\"]")
				.defineList(
						"bannedDimensions",
						List.of(),
						SlavesConfig::isValidDimensionBanEntry);
		BUILDER.pop();

		// The TOOLS / COMBAT banner is attached to the antiGravityDisk group.
		BUILDER.comment(SECTION_TOOLS_COMBAT).push("antiGravityDisk");
		ANTI_GRAVITY_DISK_ENERGY_CAPACITY = BUILDER
				.comment(
						"Internal energy capacity of an antigravity disk in FE.",
						"Default 72 kFE (~10 hours of idle hover at 0.1 FE/t).")
				.defineInRange("energyCapacity", 72_000, 1, 1_000_000_000);
		ANTI_GRAVITY_DISK_WALK_FLIGHT_SPEED = BUILDER
				.comment(
						"Flight speed multiplier while using an antigravity disk without sprinting.",
						"1.0 = vanilla creative flight speed, 1.5 = 50% faster.")
				.defineInRange("walkFlightSpeed", 1.5D, 0.1D, 10.0D);
		ANTI_GRAVITY_DISK_SPRINT_FLIGHT_SPEED = BUILDER
				.comment(
						"Flight speed multiplier while using an antigravity disk and sprinting.",
						"1.0 = vanilla creative sprint-flight speed, 2.5 = 150% faster.")
				.defineInRange("sprintFlightSpeed", 2.5D, 0.1D, 10.0D);
		// Fractional per-tick costs are kept as doubles and returned unchanged by the getters.
		ANTI_GRAVITY_DISK_IDLE_ENERGY_CONSUMPTION = BUILDER
				.comment(
						"Energy consumed per tick while hovering still on an antigravity disk in FE.",
						"Fractional values are supported (e.g. 0.1 = 1 FE every 10 ticks). Default 0.1 FE/t.")
				.defineInRange("idleEnergyConsumption", 0.1D, 0.0D, 1_000_000.0D);
		ANTI_GRAVITY_DISK_WALK_ENERGY_CONSUMPTION = BUILDER
				.comment(
						"Energy consumed per tick while flying on an antigravity disk without sprinting in FE.",
						"Default 2 FE/t.")
				.defineInRange("walkEnergyConsumption", 2.0D, 0.0D, 1_000_000.0D);
		ANTI_GRAVITY_DISK_SPRINT_ENERGY_CONSUMPTION = BUILDER
				.comment(
						"Energy consumed per tick while sprint-flying on an antigravity disk in FE.",
						"Default 5 FE/t.")
				.defineInRange("sprintEnergyConsumption", 5.0D, 0.0D, 1_000_000.0D);
		BUILDER.pop();

		BUILDER.push("nightVisionGoggles");
		NIGHT_VISION_GOGGLES_ENERGY_CAPACITY = BUILDER
				.comment(
						"Internal energy capacity of night-vision goggles in FE.",
						"Default 64 kFE.")
				.defineInRange("energyCapacity", 64_000, 1, 1_000_000_000);
		NIGHT_VISION_GOGGLES_ENERGY_CONSUMPTION = BUILDER
				.comment(
						"Energy consumed per tick while night-vision goggles are enabled in FE.",
						"Fractional values are supported. Default 0.2 FE/t.")
				.defineInRange("energyConsumption", 0.2D, 0.0D, 1_000_000.0D);
		BUILDER.pop();

		BUILDER.push("landmine");
		// Read as a float through getLandmineBlastRadius, as is the damage multiplier below.
		LANDMINE_BLAST_RADIUS = BUILDER
				.comment(
						"Landmine explosion blast radius. Vanilla TNT uses 4.0; default 8.0 is double TNT.",
						"Affects how far blocks are destroyed when block damage is enabled.")
				.defineInRange("blastRadius", 8.0D, 0.1D, 64.0D);
		LANDMINE_DAMAGE_MULTIPLIER = BUILDER
				.comment(
						"Landmine entity damage multiplier relative to vanilla TNT damage at the same distance.",
						"Default 6.0 means six times TNT damage. Blast radius above does not change this formula.")
				.defineInRange("damageMultiplier", 6.0D, 0.0D, 100.0D);
		LANDMINE_DESTROYS_BLOCKS = BUILDER
				.comment("When true, landmine explosions destroy blocks. When false, only entities are damaged.")
				.define("destroysBlocks", true);
		LANDMINE_CRAFTING_ENABLED = BUILDER
				.comment(
						"When false, the landmine crafting recipe is disabled (requires /reload after change).",
						"Creative tab and existing items are unaffected.")
				.define("craftingEnabled", true);
		BUILDER.pop();

		BUILDER.push("miningDrill");
		MINING_DRILL_ENERGY_CAPACITY = BUILDER
				.comment("Internal energy capacity of a mining drill in FE. Default 64 kFE.")
				.defineInRange("energyCapacity", 64_000, 1, 1_000_000_000);
		MINING_DRILL_ENERGY_PER_BLOCK = BUILDER
				.comment("Energy consumed per broken block by a mining drill in FE. Default 10 FE.")
				.defineInRange("energyPerBlock", 10, 1, 1_000_000);
		MINING_DRILL_MINING_SPEED = BUILDER
				.comment("Block destroy speed while mining with a charged mining drill.")
				.defineInRange("miningSpeed", 500.0D, 1.0D, 1000.0D);
		MINING_DRILL_BREAK_DELAY_TICKS = BUILDER
				.comment(
						"Ticks to wait after breaking a block before the mining drill can break another.",
						"20 ticks = 1 second. Default 4 (~0.2 s). Set 0 to disable.")
				.defineInRange("breakDelayTicks", 4, 0, 200);
		BUILDER.pop();

		// The Watchdog banner is attached to the admin group, the last group defined.
		BUILDER.comment(SECTION_WATCHDOG).push("admin");
		SLAVE_AUDIT_TRACKING_ENABLED = BUILDER
				.comment(
						"When enabled, records slave placement / recall / release for admin /slaves check.",
						"Intended for multiplayer servers investigating grief. Default off for singleplayer.")
				.define("slaveAuditTracking", false);
		BUILDER.pop();

		// Must remain the final step of the static block, after every push has been matched by a
		// pop.
		SPEC = BUILDER.build();
	}

	/**
	 * Prevents instances; the class is used only through its static members.
	 */
	private SlavesConfig() {
	}

	public static boolean isNetworkChunkForceLoadEnabled() {
		return NETWORK_CHUNK_FORCE_LOAD_ENABLED.get();
	}

	/**
	 * Minutes times 60 seconds times 20 ticks per second. The default 15 gives 18,000 ticks, and
	 * the maximum of 1440 gives 1,728,000, far below the int limit.
	 */
	public static int getEmptyTroughHungerMessageIntervalTicks() {
		return EMPTY_TROUGH_HUNGER_MESSAGE_MINUTES.get() * 60 * 20;
	}

	/**
	 * Seconds times 20 ticks per second. The default 180 gives 3,600 ticks, and the maximum of
	 * 3600 gives 72,000.
	 */
	public static int getCockroachTrapCatchTimeTicks() {
		return COCKROACH_TRAP_CATCH_TIME_SECONDS.get() * 20;
	}

	/**
	 * Widened to double before squaring, so the default 128 yields 16,384.0 and the maximum 512
	 * yields 262,144.0. A squared value like this can be compared with a squared distance without
	 * taking a square root.
	 */
	public static double getSlaveAlertRangeSqr() {
		double range = SLAVE_ALERT_RANGE.get();
		return range * range;
	}

	public static int getMaxSpawnedSlavesPerPlayer() {
		return MAX_SPAWNED_SLAVES_PER_PLAYER.get();
	}

	/**
	 * Given the -1 lower bound, this is true only when the configured value is exactly -1.
	 */
	public static boolean isSlaveLimitUnlimited() {
		return getMaxSpawnedSlavesPerPlayer() < 0;
	}

	/**
	 * True for -1 and for every positive cap; false only for 0.
	 */
	public static boolean isSlaveAcquisitionEnabled() {
		return getMaxSpawnedSlavesPerPlayer() != 0;
	}

	/**
	 * Checks the limit as three cases in order. A negative value allows everything. Zero refuses
	 * even an owner with no slaves. Otherwise a strict less-than comparison applies: with a cap of
	 * 15, an owner with 14 slaves may take one more, while one with 15 may not.
	 */
	public static boolean canOwnMoreSlaves(int ownedCount) {
		int max = getMaxSpawnedSlavesPerPlayer();
		if (max < 0) {
			return true;
		}
		if (max == 0) {
			return false;
		}
		return ownedCount < max;
	}

	/**
	 * This getter and most of those that follow return the stored value unchanged. The limits they
	 * can produce are the bounds passed to defineInRange above; for example, this one is always
	 * between 1 and 10,000,000.
	 */
	public static int getEnergyCableSegmentCapacity() {
		return ENERGY_CABLE_SEGMENT_CAPACITY.get();
	}

	public static int getAccessTerminalEnergyConsumption() {
		return ACCESS_TERMINAL_ENERGY_CONSUMPTION.get();
	}

	public static int getAccessTerminalStorageModuleEnergyConsumption() {
		return ACCESS_TERMINAL_STORAGE_MODULE_ENERGY_CONSUMPTION.get();
	}

	public static int getFabricatorIdleEnergyConsumption() {
		return FABRICATOR_IDLE_ENERGY_CONSUMPTION.get();
	}

	public static int getFabricatorCraftingEnergyConsumption() {
		return FABRICATOR_CRAFTING_ENERGY_CONSUMPTION.get();
	}

	public static int getResearchTerminalIdleEnergyConsumption() {
		return RESEARCH_TERMINAL_IDLE_ENERGY_CONSUMPTION.get();
	}

	public static int getResearchTerminalScanningEnergyConsumption() {
		return RESEARCH_TERMINAL_SCANNING_ENERGY_CONSUMPTION.get();
	}

	public static int getProcessingInterfaceIdleEnergyConsumption() {
		return PROCESSING_INTERFACE_IDLE_ENERGY_CONSUMPTION.get();
	}

	public static int getProcessingInterfaceWorkingEnergyConsumption() {
		return PROCESSING_INTERFACE_WORKING_ENERGY_CONSUMPTION.get();
	}

	public static int getAccessTerminalEnergyCapacity() {
		return ACCESS_TERMINAL_ENERGY_CAPACITY.get();
	}

	public static int getAccessTerminalMaxPerPlayer() {
		return ACCESS_TERMINAL_MAX_PER_PLAYER.get();
	}

	/**
	 * Recognizes only -1 as unlimited. It has no zero case like isSlaveAcquisitionEnabled.
	 */
	public static boolean isAccessTerminalLimitUnlimited() {
		return getAccessTerminalMaxPerPlayer() < 0;
	}

	public static int getEnergyOrbCapacity() {
		return ENERGY_ORB_CAPACITY.get();
	}

	public static int getEnergyOrbMaxOutput() {
		return ENERGY_ORB_MAX_OUTPUT.get();
	}

	public static int getEnergyOrbItemChargeRate() {
		return ENERGY_ORB_ITEM_CHARGE_RATE.get();
	}

	public static int getAntiGravityDiskEnergyCapacity() {
		return ANTI_GRAVITY_DISK_ENERGY_CAPACITY.get();
	}

	public static double getAntiGravityDiskIdleEnergyConsumption() {
		return ANTI_GRAVITY_DISK_IDLE_ENERGY_CONSUMPTION.get();
	}

	public static double getAntiGravityDiskWalkEnergyConsumption() {
		return ANTI_GRAVITY_DISK_WALK_ENERGY_CONSUMPTION.get();
	}

	public static double getAntiGravityDiskSprintEnergyConsumption() {
		return ANTI_GRAVITY_DISK_SPRINT_ENERGY_CONSUMPTION.get();
	}

	/**
	 * The config stores a double, and floatValue narrows it for float-based callers. Values such
	 * as the default 1.5 convert exactly.
	 */
	public static float getAntiGravityDiskWalkFlightSpeed() {
		return ANTI_GRAVITY_DISK_WALK_FLIGHT_SPEED.get().floatValue();
	}

	public static float getAntiGravityDiskSprintFlightSpeed() {
		return ANTI_GRAVITY_DISK_SPRINT_FLIGHT_SPEED.get().floatValue();
	}

	public static int getNightVisionGogglesEnergyCapacity() {
		return NIGHT_VISION_GOGGLES_ENERGY_CAPACITY.get();
	}

	public static double getNightVisionGogglesEnergyConsumption() {
		return NIGHT_VISION_GOGGLES_ENERGY_CONSUMPTION.get();
	}

	public static int getMiningDrillEnergyCapacity() {
		return MINING_DRILL_ENERGY_CAPACITY.get();
	}

	public static int getMiningDrillEnergyPerBlock() {
		return MINING_DRILL_ENERGY_PER_BLOCK.get();
	}

	/**
	 * Narrowed to float like the flight speeds; the range 1.0 through 1000.0 keeps it positive.
	 */
	public static float getMiningDrillMiningSpeed() {
		return MINING_DRILL_MINING_SPEED.get().floatValue();
	}

	public static int getMiningDrillBreakDelayTicks() {
		return MINING_DRILL_BREAK_DELAY_TICKS.get();
	}

	public static int getCombustionGeneratorBufferCapacity() {
		return COMBUSTION_GENERATOR_BUFFER_CAPACITY.get();
	}

	public static int getCombustionGeneratorMaxOutput() {
		return COMBUSTION_GENERATOR_MAX_OUTPUT.get();
	}

	public static double getCombustionGeneratorBaseEnergyScale() {
		return COMBUSTION_GENERATOR_BASE_ENERGY_SCALE.get();
	}

	public static int getElectricFurnaceBufferCapacity() {
		return ELECTRIC_FURNACE_BUFFER_CAPACITY.get();
	}

	public static int getElectricFurnaceEnergyPerTickPerSlot() {
		return ELECTRIC_FURNACE_ENERGY_PER_TICK_PER_SLOT.get();
	}

	public static int getElectricFurnaceCookTimeTicks() {
		return ELECTRIC_FURNACE_COOK_TIME_TICKS.get();
	}

	public static int getMinerDroneEnergyPerBlock() {
		return MINER_DRONE_ENERGY_PER_BLOCK.get();
	}

	public static boolean isMinerDroneAutofillEnabled() {
		return MINER_DRONE_AUTOFILL_ENABLED.get();
	}

	public static boolean isMinerDroneLockDuringFill() {
		return MINER_DRONE_LOCK_DURING_FILL.get();
	}

	/**
	 * Resolves the level's dimension key to its ID and applies the same ban rules as the overload
	 * below.
	 */
	public static boolean isMinerDroneDimensionBanned(Level level) {
		return isMinerDroneDimensionBanned(level.dimension().location());
	}

	/**
	 * Tests one dimension against every ban entry and returns true on the first entry that matches
	 * under any accepted spelling.
	 */
	public static boolean isMinerDroneDimensionBanned(ResourceLocation dimensionId) {
		List<? extends String> banned = MINER_DRONE_BANNED_DIMENSIONS.get();
		// No configured entries means no dimension is banned.
		if (banned == null || banned.isEmpty()) {
			return false;
		}

		// Three comparison forms are computed once per call. For minecraft:the_nether they are the
		// full ID "minecraft:the_nether", the bare path "the_nether", and the folder form
		// "minecraft/the_nether".
		String full = dimensionId.toString();
		String path = dimensionId.getPath();
		String folderStyle = dimensionId.getNamespace() + "/" + dimensionId.getPath();

		for (String raw : banned) {
			// Null or blank elements are skipped rather than failing the whole check.
			if (raw == null || raw.isBlank()) {
				continue;
			}
			// The entry is trimmed and lowercased before comparison, so " Minecraft:The_End "
			// matches the End. A lowercased copy is kept separately because the tryParse step
			// below uses the trimmed original.
			String entry = raw.trim();
			String lower = entry.toLowerCase(Locale.ROOT);

			// Legacy aliases are tested first. An alias that names a different dimension does not
			// return false; the loop goes on to the other forms.
			if (matchesLegacyDimensionAlias(lower, dimensionId)) {
				return true;
			}
			// A bare-path entry matches on the path alone, whatever the namespace. For example,
			// "the_end" matches minecraft:the_end and also any other namespace's the_end.
			if (lower.equals(full) || lower.equals(path) || lower.equals(folderStyle)) {
				return true;
			}
			if (lower.contains("/") && lower.replace('/', ':').equals(full)) {
				return true;
			}

			// Last form: the original-case entry with slashes turned into colons, parsed as a
			// resource ID. tryParse returns null for text it cannot parse, and that case simply
			// falls through to the next entry.
			ResourceLocation parsed = ResourceLocation.tryParse(entry.replace('/', ':'));
			if (parsed != null && parsed.equals(dimensionId)) {
				return true;
			}
		}

		// Reached when every entry was blank or matched no form.
		return false;
	}

	/**
	 * Maps the six legacy spellings onto the three vanilla dimension keys. It expects the
	 * already-lowercased entry, which makes "DIM-1" and "dim-1" equivalent. The same six strings
	 * are listed in isValidDimensionBanEntry, so adding an alias here without adding it there
	 * would make the new alias fail load-time validation.
	 */
	private static boolean matchesLegacyDimensionAlias(String lowerEntry, ResourceLocation dimensionId) {
		if (lowerEntry.equals("dim-1") || lowerEntry.equals("dim_nether")) {
			return dimensionId.equals(Level.NETHER.location());
		}
		if (lowerEntry.equals("dim1") || lowerEntry.equals("dim_end")) {
			return dimensionId.equals(Level.END.location());
		}
		if (lowerEntry.equals("dim0") || lowerEntry.equals("dim_overworld")) {
			return dimensionId.equals(Level.OVERWORLD.location());
		}
		// Any string that is not one of the six aliases falls through to the caller's other
		// comparisons.
		return false;
	}

	public static int getMinerDroneTicksPerBlock() {
		return MINER_DRONE_TICKS_PER_BLOCK.get();
	}

	public static int getMinerDroneTicksPerFill() {
		return MINER_DRONE_TICKS_PER_FILL.get();
	}

	public static int getSolarPanelGeneration() {
		return SOLAR_PANEL_GENERATION.get();
	}

	/**
	 * Returns the per-tick output for one productivity level. Out-of-range inputs are clamped
	 * rather than rejected, and missing or null configured entries fall back to the built-in
	 * default for that index.
	 */
	public static int getRunnerFePerTick(int productivity) {
		// Clamps the index to 0 through 10, the last index of the 11-entry default. For example,
		// productivity -3 reads index 0, and productivity 15 reads index 10. Configured entries
		// beyond index 10 are never read.
		int index = Math.max(0, Math.min(productivity, DEFAULT_RUNNER_FE_PER_TICK.size() - 1));
		List<? extends Integer> configured = RUNNER_FE_PER_TICK_BY_PRODUCTIVITY.get();
		// A configured list shorter than the index falls back to the default at that index. For
		// example, with only five configured values, productivity 7 returns the eighth default
		// value.
		if (configured != null && index < configured.size()) {
			Integer value = configured.get(index);
			if (value != null) {
				// Negative values are raised to 0, matching the config comment's rule, although
				// the list validator already rejects them.
				return Math.max(0, value);
			}
		}
		// Fallback to the built-in default; the clamp above guarantees the index is within its
		// bounds.
		return DEFAULT_RUNNER_FE_PER_TICK.get(index);
	}

	public static boolean isSlaveAuditTrackingEnabled() {
		return SLAVE_AUDIT_TRACKING_ENABLED.get();
	}

	public static int getItemPipeTransfersPerTick() {
		return ITEM_PIPE_TRANSFERS_PER_TICK.get();
	}

	public static int getItemPipeMaxStackSize() {
		return ITEM_PIPE_MAX_STACK_SIZE.get();
	}

	public static int getItemPipeIdleTickInterval() {
		return ITEM_PIPE_IDLE_TICK_INTERVAL.get();
	}

	public static int getItemPipeBaseBackoffTicks() {
		return ITEM_PIPE_BASE_BACKOFF_TICKS.get();
	}

	public static int getItemPipeMaxBackoffTicks() {
		return ITEM_PIPE_MAX_BACKOFF_TICKS.get();
	}

	public static float getLandmineBlastRadius() {
		return LANDMINE_BLAST_RADIUS.get().floatValue();
	}

	public static float getLandmineDamageMultiplier() {
		return LANDMINE_DAMAGE_MULTIPLIER.get().floatValue();
	}

	public static boolean doesLandmineDestroyBlocks() {
		return LANDMINE_DESTROYS_BLOCKS.get();
	}

	public static boolean isLandmineCraftingEnabled() {
		return LANDMINE_CRAFTING_ENABLED.get();
	}

	/**
	 * The four list lookups share matchesResourceId, so each entry is parsed again on every call.
	 * Matching is exact after parsing: "wheat_seeds" and "minecraft:wheat_seeds" parse to the same
	 * ID.
	 */
	public static boolean isExtraSeedItem(ResourceLocation itemId) {
		return matchesResourceId(EXTRA_SEED_ITEMS.get(), itemId);
	}

	public static boolean isExtraPlantBlock(ResourceLocation blockId) {
		return matchesResourceId(EXTRA_PLANT_BLOCKS.get(), blockId);
	}

	public static boolean isExtraSaplingItem(ResourceLocation itemId) {
		return matchesResourceId(EXTRA_SAPLING_ITEMS.get(), itemId);
	}

	public static boolean isWarriorExtraLootItem(ResourceLocation itemId) {
		return matchesResourceId(WARRIOR_EXTRA_LOOT_ITEMS.get(), itemId);
	}

	public static float getFarmerStellarShardChance() {
		return FARMER_STELLAR_SHARD_CHANCE.get().floatValue();
	}

	/**
	 * Returns a count between the configured minimum and maximum inclusive, using the caller's
	 * random source.
	 */
	public static int rollFarmerStellarShardAmount(RandomSource random) {
		return rollAmount(random, FARMER_STELLAR_SHARD_MIN_AMOUNT.get(), FARMER_STELLAR_SHARD_MAX_AMOUNT.get());
	}

	public static float getFarmerResonanceCrystalChance() {
		return FARMER_RESONANCE_CRYSTAL_CHANCE.get().floatValue();
	}

	public static int rollFarmerResonanceCrystalAmount(RandomSource random) {
		return rollAmount(random, FARMER_RESONANCE_CRYSTAL_MIN_AMOUNT.get(), FARMER_RESONANCE_CRYSTAL_MAX_AMOUNT.get());
	}

	/**
	 * Minutes to ticks, as for the hunger message. The default 30 gives 36,000, and 0 gives 0,
	 * which leaves no cooldown.
	 */
	public static int getFarmerBonusRewardCooldownTicks() {
		return FARMER_BONUS_REWARD_COOLDOWN_MINUTES.get() * 60 * 20;
	}

	public static float getLumberjackLatexChance() {
		return LUMBERJACK_LATEX_CHANCE.get().floatValue();
	}

	public static int rollLumberjackLatexAmount(RandomSource random) {
		return rollAmount(random, LUMBERJACK_LATEX_MIN_AMOUNT.get(), LUMBERJACK_LATEX_MAX_AMOUNT.get());
	}

	/**
	 * The default 2 minutes gives 2,400 ticks; the maximum of 1440 gives 1,728,000.
	 */
	public static int getLumberjackBonusRewardCooldownTicks() {
		return LUMBERJACK_BONUS_REWARD_COOLDOWN_MINUTES.get() * 60 * 20;
	}

	/**
	 * Draws a uniform integer in the closed range min to max. The min and max entries are
	 * validated separately, so their order is repaired here rather than trusted.
	 */
	private static int rollAmount(RandomSource random, int min, int max) {
		// Repairs a reversed pair by using the minimum. For example, min 3 with max 1 always
		// yields 3.
		if (max < min) {
			max = min;
		}
		// Equal bounds return directly without consuming a value from the random source.
		if (min == max) {
			return min;
		}
		// nextInt excludes its bound, so the +1 makes max reachable. For min 2 and max 4,
		// nextInt(3) gives 0, 1 or 2, and the result is 2, 3 or 4.
		return min + random.nextInt(max - min + 1);
	}

	/**
	 * Linear scan that parses each entry and compares it with id. An entry that fails to parse
	 * yields null and never matches. id itself must not be null, because equals is called on it.
	 */
	private static boolean matchesResourceId(List<? extends String> entries, ResourceLocation id) {
		for (String entry : entries) {
			if (id.equals(ResourceLocation.tryParse(entry))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Accepts any string that parses as a resource ID, including a bare path such as "stone",
	 * which parses into the default minecraft namespace. Non-string elements are rejected.
	 */
	private static boolean isValidResourceId(Object value) {
		return value instanceof String string && ResourceLocation.tryParse(string) != null;
	}

	/**
	 * Load-time check for ban entries. It accepts the same six legacy aliases as
	 * matchesLegacyDimensionAlias, plus anything that parses as an ID once slashes become colons.
	 */
	private static boolean isValidDimensionBanEntry(Object value) {
		if (!(value instanceof String string) || string.isBlank()) {
			return false;
		}
		String entry = string.trim();
		String lower = entry.toLowerCase(Locale.ROOT);
		// The alias test runs on the lowercased entry, so any capitalization of these six is
		// accepted.
		if (lower.equals("dim0") || lower.equals("dim1") || lower.equals("dim-1")
				|| lower.equals("dim_overworld") || lower.equals("dim_nether") || lower.equals("dim_end")) {
			return true;
		}
		// Unlike the alias test, parsing uses the original case, so a mixed-case ID such as
		// "Minecraft:The_End" fails this check because tryParse accepts only lowercase characters.
		// The folder form "somemod/mining_dim" is accepted as "somemod:mining_dim".
		String normalized = entry.replace('/', ':');
		return ResourceLocation.tryParse(normalized) != null;
	}

	/**
	 * Accepts any Number whose long value lies in 0 through Integer.MAX_VALUE. longValue truncates
	 * fractions, so 12.7 passes as 12, while a long of three billion or any negative value fails.
	 * Non-numbers are rejected.
	 */
	private static boolean isValidNonNegativeInt(Object value) {
		if (value instanceof Number number) {
			long asLong = number.longValue();
			return asLong >= 0L && asLong <= Integer.MAX_VALUE;
		}
		return false;
	}
}
