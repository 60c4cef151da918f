/*
 * Declares every item of the "slaves" namespace through one deferred item register, so nothing is
 * built when the class loads. Each field holds a lambda that creates its item only when the item
 * registry event fires, and the field's get() returns that item afterwards. Block items look up
 * their block inside the lambda through ModBlocks, which works because blocks are registered
 * before items. Entries differ only in their id, their Item class and the Properties they get, and
 * register(IEventBus) is the single call that attaches the register to the mod bus.
 */
package cz.bravafen.registry;

import cz.bravafen.item.AccessCardItem;
import cz.bravafen.item.AccessTerminalItem;
import cz.bravafen.item.AdminToolItem;
import cz.bravafen.item.AntiGravityDiskItem;
import cz.bravafen.item.AutomaticDoorItem;
import cz.bravafen.item.BoundSlaveItem;
import cz.bravafen.item.CamouflageBlockItem;
import cz.bravafen.item.CockroachSmasherItem;
import cz.bravafen.item.CockroachSpawnEggItem;
import cz.bravafen.item.CockroachTrapItem;
import cz.bravafen.item.CollarPartItem;
import cz.bravafen.item.CombustionGeneratorItem;
import cz.bravafen.item.ConfiguratorItem;
import cz.bravafen.item.CraftingDurabilityItem;
import cz.bravafen.item.CrimsonHerbSeedsItem;
import cz.bravafen.item.CrimsonLeafItem;
import cz.bravafen.item.ElectricFurnaceItem;
import cz.bravafen.item.EnergyCableItem;
import cz.bravafen.item.EnergyOrbItem;
import cz.bravafen.item.FabricatorItem;
import cz.bravafen.item.FeedingTroughItem;
import cz.bravafen.item.FluidTankItem;
import cz.bravafen.item.ItemPipeItem;
import cz.bravafen.item.LandmineItem;
import cz.bravafen.item.LiveCockroachItem;
import cz.bravafen.item.MinerDroneItem;
import cz.bravafen.item.MiningDrillItem;
import cz.bravafen.item.NightVisionGogglesItem;
import cz.bravafen.item.ProcessingInterfaceItem;
import cz.bravafen.item.ResearchTerminalItem;
import cz.bravafen.item.RiftBerryItem;
import cz.bravafen.item.RiftGrazerSpawnEggItem;
import cz.bravafen.item.RiftSeedsItem;
import cz.bravafen.item.SlaveCollarItem;
import cz.bravafen.item.SlaveMasterItem;
import cz.bravafen.item.SlaveNamedBlockItem;
import cz.bravafen.item.SlaveNamedItem;
import cz.bravafen.item.SlaveRemoteItem;
import cz.bravafen.item.SlopsItem;
import cz.bravafen.item.SolarPanelItem;
import cz.bravafen.item.SquashedCockroachItem;
import cz.bravafen.item.StorageModuleItem;
import cz.bravafen.item.WarriorHealingPotionItem;
import cz.bravafen.item.WarriorHealingPotionTier;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds only static state and cannot be instantiated. The first use of any member, including
 * register(), runs every field initializer below in declaration order, so all entries are queued
 * on ITEMS before it is attached to the bus.
 */
public final class ModItems {
    private ModItems() {}

    /**
     * Deferred item register for the namespace "slaves"; each id passed to register becomes
     * "slaves:<id>", the key under which stacks are saved in worlds, so stacks saved under a
     * renamed id no longer load as that item.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("slaves");

    /**
     * Default Properties, so the collar stacks to 64 like a plain item unless SlaveCollarItem
     * changes that itself.
     */
    public static final Supplier<Item> SLAVE_COLLAR =
            ITEMS.register("slave_collar",
                    () -> new SlaveCollarItem(new Item.Properties()));

    /** The four collar parts. */
    public static final Supplier<Item> COLLAR_PART_A =
            ITEMS.register("collar_part_a",
                    () -> new CollarPartItem(new Item.Properties().stacksTo(64), "a"));
    /**
     * Same CollarPartItem class as the other three parts; only the id and the letter argument, "a"
     * to "d", tell them apart, and stacksTo(64) equals the vanilla default, so it changes nothing.
     */
    public static final Supplier<Item> COLLAR_PART_B =
            ITEMS.register("collar_part_b",
                    () -> new CollarPartItem(new Item.Properties().stacksTo(64), "b"));
    public static final Supplier<Item> COLLAR_PART_C =
            ITEMS.register("collar_part_c",
                    () -> new CollarPartItem(new Item.Properties().stacksTo(64), "c"));
    public static final Supplier<Item> COLLAR_PART_D =
            ITEMS.register("collar_part_d",
                    () -> new CollarPartItem(new Item.Properties().stacksTo(64), "d"));

    /**
     * stacksTo(1) keeps every bound slave in its own stack, so two of them never merge into one.
     */
    public static final Supplier<Item> BOUND_SLAVE =
            ITEMS.register("bound_slave",
                    () -> new BoundSlaveItem(new Item.Properties().stacksTo(1)));

    /**
     * Also limited to one per stack, so each remote is a separate ItemStack.
     */
    public static final Supplier<Item> SLAVE_REMOTE  =
            ITEMS.register("slave_remote", () -> new SlaveRemoteItem(new Item.Properties().stacksTo(1)));

    /**
     * The food component comes from SlopsItem's static factory, called inside the lambda, so it is
     * built at registration time and not when this class loads.
     */
    public static final Supplier<Item> SLOPS =
            ITEMS.register("slops",
                    () -> new SlopsItem(new Item.Properties().stacksTo(64).food(SlopsItem.createFoodProperties())));

    /**
     * Unstackable, shown with EPIC rarity, and fireResistant, so a dropped tool survives fire and
     * lava instead of burning up.
     */
    public static final Supplier<Item> ADMIN_TOOL =
            ITEMS.register("admin_tool",
                    () -> new AdminToolItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant()));

    /**
     * ModBlocks.FEEDING_TROUGH.get() must stay inside the lambda, because calling it during class
     * loading, before blocks are registered, would fail; ModBlocks' own register must also be on
     * the same bus.
     */
    public static final Supplier<Item> FEEDING_TROUGH =
            ITEMS.register("feeding_trough",
                    () -> new FeedingTroughItem(ModBlocks.FEEDING_TROUGH.get(), new Item.Properties()));

    public static final Supplier<Item> FLUID_TANK =
            ITEMS.register("fluid_tank",
                    () -> new FluidTankItem(ModBlocks.FLUID_TANK.get(), new Item.Properties()));

    /**
     * Same deferred block lookup as the trough; the machines from here through MINER_DRONE each
     * wrap their own block in their own item class with default Properties.
     */
    public static final Supplier<Item> STORAGE_MODULE =
            ITEMS.register("storage_module",
                    () -> new cz.bravafen.item.StorageModuleItem(ModBlocks.STORAGE_MODULE.get(), new Item.Properties()));

    public static final Supplier<Item> ACCESS_TERMINAL =
            ITEMS.register("access_terminal",
                    () -> new cz.bravafen.item.AccessTerminalItem(ModBlocks.ACCESS_TERMINAL.get(), new Item.Properties()));

    public static final Supplier<Item> RESEARCH_TERMINAL =
            ITEMS.register("research_terminal",
                    () -> new cz.bravafen.item.ResearchTerminalItem(ModBlocks.RESEARCH_TERMINAL.get(), new Item.Properties()));

    public static final Supplier<Item> FABRICATOR =
            ITEMS.register("fabricator",
                    () -> new cz.bravafen.item.FabricatorItem(ModBlocks.FABRICATOR.get(), new Item.Properties()));

    public static final Supplier<Item> PROCESSING_INTERFACE =
            ITEMS.register("processing_interface",
                    () -> new cz.bravafen.item.ProcessingInterfaceItem(ModBlocks.PROCESSING_INTERFACE.get(), new Item.Properties()));

    public static final Supplier<Item> MINER_DRONE =
            ITEMS.register("miner_drone",
                    () -> new cz.bravafen.item.MinerDroneItem(ModBlocks.MINER_DRONE.get(), new Item.Properties()));

    /**
     * The access card and the configurator below have no block behind them and stack to one.
     */
    public static final Supplier<Item> ACCESS_CARD =
            ITEMS.register("access_card",
                    () -> new cz.bravafen.item.AccessCardItem(new Item.Properties().stacksTo(1)));

    public static final Supplier<Item> CONFIGURATOR =
            ITEMS.register("configurator",
                    () -> new cz.bravafen.item.ConfiguratorItem(new Item.Properties().stacksTo(1)));

    /**
     * The trap is placed as a block, while the smasher that follows has no block and does not
     * stack.
     */
    public static final Supplier<Item> COCKROACH_TRAP =
            ITEMS.register("cockroach_trap",
                    () -> new CockroachTrapItem(ModBlocks.COCKROACH_TRAP.get(), new Item.Properties()));

    public static final Supplier<Item> COCKROACH_SMASHER =
            ITEMS.register("cockroach_smasher",
                    () -> new CockroachSmasherItem(new Item.Properties().stacksTo(1)));

    /**
     * Passes the entity holder ModEntities.COCKROACH itself, not its resolved value, together with
     * two hex constants and default Properties.
     */
    public static final Supplier<Item> COCKROACH_SPAWN_EGG =
            ITEMS.register("cockroach_spawn_egg",
                    () -> new cz.bravafen.item.CockroachSpawnEggItem(
                            ModEntities.COCKROACH, 0x3A2A1C, 0xC85C28, new Item.Properties()));

    /**
     * Same construction as the cockroach egg, with its own class, entity holder and constants.
     */
    public static final Supplier<Item> RIFT_GRAZER_SPAWN_EGG =
            ITEMS.register("rift_grazer_spawn_egg",
                    () -> new RiftGrazerSpawnEggItem(
                            ModEntities.RIFT_GRAZER, 0x2A1A4A, 0x9A6AD4, new Item.Properties()));

    public static final Supplier<Item> SQUASHED_COCKROACH =
            ITEMS.register("squashed_cockroach",
                    () -> new SquashedCockroachItem(new Item.Properties().stacksTo(64)));

    public static final Supplier<Item> LIVE_COCKROACH =
            ITEMS.register("live_cockroach",
                    () -> new LiveCockroachItem(new Item.Properties().stacksTo(64)));

    /**
     * The three potions share WarriorHealingPotionItem and a stack size of 64; the
     * WarriorHealingPotionTier argument (SMALL, MEDIUM, LARGE) is the only difference, so anything
     * that separates the tiers is decided by that argument and not here.
     */
    public static final Supplier<Item> SMALL_HEALING_POTION =
            ITEMS.register("small_healing_potion",
                    () -> new WarriorHealingPotionItem(new Item.Properties().stacksTo(64), WarriorHealingPotionTier.SMALL));

    public static final Supplier<Item> MEDIUM_HEALING_POTION =
            ITEMS.register("medium_healing_potion",
                    () -> new WarriorHealingPotionItem(new Item.Properties().stacksTo(64), WarriorHealingPotionTier.MEDIUM));

    public static final Supplier<Item> LARGE_HEALING_POTION =
            ITEMS.register("large_healing_potion",
                    () -> new WarriorHealingPotionItem(new Item.Properties().stacksTo(64), WarriorHealingPotionTier.LARGE));

    /**
     * The seed item wraps the CRIMSON_HERB block, so the item id and the block it carries have
     * different names; the leaf below has no block at all.
     */
    public static final Supplier<Item> CRIMSON_HERB_SEEDS =
            ITEMS.register("crimson_herb_seeds",
                    () -> new CrimsonHerbSeedsItem(ModBlocks.CRIMSON_HERB.get(), new Item.Properties()));

    public static final Supplier<Item> CRIMSON_LEAF =
            ITEMS.register("crimson_leaf",
                    () -> new cz.bravafen.item.CrimsonLeafItem(new Item.Properties()));

    /**
     * Rift seeds wrap the RIFT_BERRY_CROP block, while the berry itself is a separate food item
     * whose food component comes from RiftBerryItem's static factory.
     */
    public static final Supplier<Item> RIFT_SEEDS =
            ITEMS.register("rift_seeds",
                    () -> new RiftSeedsItem(ModBlocks.RIFT_BERRY_CROP.get(), new Item.Properties()));

    public static final Supplier<Item> RIFT_BERRY =
            ITEMS.register("rift_berry",
                    () -> new RiftBerryItem(new Item.Properties().stacksTo(64).food(RiftBerryItem.createFoodProperties())));

    /**
     * Crafting materials built with the one-argument SlaveNamedItem constructor; the entries
     * further down that add a string use the two-argument form.
     */
    public static final Supplier<Item> QUANTUM_FRAGMENT =
            ITEMS.register("quantum_fragment",
                    () -> new cz.bravafen.item.SlaveNamedItem(new Item.Properties()));

    public static final Supplier<Item> QUANTUM_INGOT =
            ITEMS.register("quantum_ingot",
                    () -> new cz.bravafen.item.SlaveNamedItem(new Item.Properties()));

    public static final Supplier<Item> QUANTUM_SHEET =
            ITEMS.register("quantum_sheet",
                    () -> new cz.bravafen.item.SlaveNamedItem(new Item.Properties()));

    /**
     * The extra string follows the pattern item.slaves.<id>.desc with the item's own id, so it has
     * to be changed along with the id if the item is ever renamed.
     */
    public static final Supplier<Item> STELLAR_SHARD =
            ITEMS.register("stellar_shard",
                    () -> new cz.bravafen.item.SlaveNamedItem(new Item.Properties(), "item.slaves.stellar_shard.desc"));

    public static final Supplier<Item> STELLAR_CRYSTAL =
            ITEMS.register("stellar_crystal",
                    () -> new cz.bravafen.item.SlaveNamedItem(new Item.Properties()));

    public static final Supplier<Item> RESONANCE_CRYSTAL =
            ITEMS.register("resonance_crystal",
                    () -> new cz.bravafen.item.SlaveNamedItem(new Item.Properties(), "item.slaves.resonance_crystal.desc"));

    public static final Supplier<Item> QUANTUM_WIRE =
            ITEMS.register("quantum_wire",
                    () -> new cz.bravafen.item.SlaveNamedItem(new Item.Properties()));

    public static final Supplier<Item> QUANTUM_CPU =
            ITEMS.register("quantum_cpu",
                    () -> new cz.bravafen.item.SlaveNamedItem(new Item.Properties()));

    /**
     * CraftingDurabilityItem takes an int after Properties and a description key in the same
     * item.slaves.<id>.desc pattern as the named materials.
     */
    public static final Supplier<Item> SMITHING_HAMMER =
            ITEMS.register("smithing_hammer",
                    () -> new cz.bravafen.item.CraftingDurabilityItem(
                            new Item.Properties(), 128,
                            "item.slaves.smithing_hammer.desc"));

    /**
     * Same class and key pattern as the hammer, with 64 in place of 128 as the int argument.
     */
    public static final Supplier<Item> TIN_SNIPS =
            ITEMS.register("tin_snips",
                    () -> new cz.bravafen.item.CraftingDurabilityItem(
                            new Item.Properties(), 64,
                            "item.slaves.tin_snips.desc"));

    public static final Supplier<Item> ROLLED_QUANTUM_SHEET =
            ITEMS.register("rolled_quantum_sheet",
                    () -> new cz.bravafen.item.SlaveNamedItem(new Item.Properties()));

    public static final Supplier<Item> RESONANCE_COIL =
            ITEMS.register("resonance_coil",
                    () -> new cz.bravafen.item.SlaveNamedItem(new Item.Properties()));

    public static final Supplier<Item> BATTERY_CASING =
            ITEMS.register("battery_casing",
                    () -> new cz.bravafen.item.SlaveNamedItem(new Item.Properties()));

    public static final Supplier<Item> QUANTUM_BATTERY =
            ITEMS.register("quantum_battery",
                    () -> new cz.bravafen.item.SlaveNamedItem(new Item.Properties()));

    public static final Supplier<Item> BASIC_CHIP =
            ITEMS.register("basic_chip",
                    () -> new cz.bravafen.item.SlaveNamedItem(new Item.Properties()));

    public static final Supplier<Item> ADVANCED_CHIP =
            ITEMS.register("advanced_chip",
                    () -> new cz.bravafen.item.SlaveNamedItem(new Item.Properties()));

    public static final Supplier<Item> RESISTOR =
            ITEMS.register("resistor",
                    () -> new cz.bravafen.item.SlaveNamedItem(new Item.Properties()));

    public static final Supplier<Item> CAPACITOR =
            ITEMS.register("capacitor",
                    () -> new cz.bravafen.item.SlaveNamedItem(new Item.Properties()));

    public static final Supplier<Item> QUANTUM_LEATHER =
            ITEMS.register("quantum_leather",
                    () -> new cz.bravafen.item.SlaveNamedItem(new Item.Properties(), "item.slaves.quantum_leather.desc"));

    public static final Supplier<Item> LED_DIODE =
            ITEMS.register("led_diode",
                    () -> new cz.bravafen.item.SlaveNamedItem(new Item.Properties()));

    public static final Supplier<Item> CONVERTER =
            ITEMS.register("converter",
                    () -> new cz.bravafen.item.SlaveNamedItem(new Item.Properties()));

    public static final Supplier<Item> DYNAMO =
            ITEMS.register("dynamo",
                    () -> new cz.bravafen.item.SlaveNamedItem(new Item.Properties()));

    public static final Supplier<Item> DISK_FRAME =
            ITEMS.register("disk_frame",
                    () -> new cz.bravafen.item.SlaveNamedItem(new Item.Properties()));

    public static final Supplier<Item> CAMOUFLAGE_FRAME =
            ITEMS.register("camouflage_frame",
                    () -> new cz.bravafen.item.SlaveNamedItem(new Item.Properties()));

    /**
     * Ores and building blocks use the shared SlaveNamedBlockItem class with default Properties,
     * unlike the machines above, which each have a dedicated item class.
     */
    public static final Supplier<Item> QUANTUM_ORE =
            ITEMS.register("quantum_ore",
                    () -> new SlaveNamedBlockItem(ModBlocks.QUANTUM_ORE.get(), new Item.Properties()));

    public static final Supplier<Item> DEEPSLATE_QUANTUM_ORE =
            ITEMS.register("deepslate_quantum_ore",
                    () -> new SlaveNamedBlockItem(ModBlocks.DEEPSLATE_QUANTUM_ORE.get(), new Item.Properties()));

    public static final Supplier<Item> QUANTUM_BLOCK =
            ITEMS.register("quantum_block",
                    () -> new SlaveNamedBlockItem(ModBlocks.QUANTUM_BLOCK.get(), new Item.Properties()));

    public static final Supplier<Item> MACHINE_CASING =
            ITEMS.register("machine_casing",
                    () -> new SlaveNamedBlockItem(ModBlocks.MACHINE_CASING.get(), new Item.Properties()));

    /**
     * The bricks, their stairs and their slab are three separate block items, each bound to its
     * own block in ModBlocks.
     */
    public static final Supplier<Item> ROUGH_COBBLESTONE_BRICKS =
            ITEMS.register("rough_cobblestone_bricks",
                    () -> new SlaveNamedBlockItem(ModBlocks.ROUGH_COBBLESTONE_BRICKS.get(), new Item.Properties()));
    public static final Supplier<Item> ROUGH_COBBLESTONE_BRICK_STAIRS =
            ITEMS.register("rough_cobblestone_brick_stairs",
                    () -> new SlaveNamedBlockItem(ModBlocks.ROUGH_COBBLESTONE_BRICK_STAIRS.get(), new Item.Properties()));
    public static final Supplier<Item> ROUGH_COBBLESTONE_BRICK_SLAB =
            ITEMS.register("rough_cobblestone_brick_slab",
                    () -> new SlaveNamedBlockItem(ModBlocks.ROUGH_COBBLESTONE_BRICK_SLAB.get(), new Item.Properties()));

    /**
     * Cables, pipes and the devices from here through LANDMINE each wrap their own block in a
     * dedicated item class, all with default Properties.
     */
    public static final Supplier<Item> ENERGY_CABLE =
            ITEMS.register("energy_cable",
                    () -> new EnergyCableItem(ModBlocks.ENERGY_CABLE.get(), new Item.Properties()));

    public static final Supplier<Item> ITEM_PIPE =
            ITEMS.register("item_pipe",
                    () -> new ItemPipeItem(ModBlocks.ITEM_PIPE.get(), new Item.Properties()));

    public static final Supplier<Item> CAMOUFLAGE_BLOCK =
            ITEMS.register("camouflage_block",
                    () -> new CamouflageBlockItem(ModBlocks.CAMOUFLAGE_BLOCK.get(), new Item.Properties()));

    public static final Supplier<Item> ENERGY_ORB =
            ITEMS.register("energy_orb",
                    () -> new EnergyOrbItem(ModBlocks.ENERGY_ORB.get(), new Item.Properties()));

    public static final Supplier<Item> COMBUSTION_GENERATOR =
            ITEMS.register("combustion_generator",
                    () -> new CombustionGeneratorItem(ModBlocks.COMBUSTION_GENERATOR.get(), new Item.Properties()));

    public static final Supplier<Item> ELECTRIC_FURNACE =
            ITEMS.register("electric_furnace",
                    () -> new ElectricFurnaceItem(ModBlocks.ELECTRIC_FURNACE.get(), new Item.Properties()));

    public static final Supplier<Item> SOLAR_PANEL =
            ITEMS.register("solar_panel",
                    () -> new SolarPanelItem(ModBlocks.SOLAR_PANEL.get(), new Item.Properties()));

    public static final Supplier<Item> AUTOMATIC_DOOR =
            ITEMS.register("automatic_door",
                    () -> new AutomaticDoorItem(ModBlocks.AUTOMATIC_DOOR.get(), new Item.Properties()));

    public static final Supplier<Item> SLAVEMASTER_9000 =
            ITEMS.register("slavemaster_9000",
                    () -> new SlaveMasterItem(ModBlocks.SLAVEMASTER_9000.get(), new Item.Properties()));

    /**
     * The disk and the goggles after it have no block and stack to one.
     */
    public static final Supplier<Item> ANTI_GRAVITY_DISK =
            ITEMS.register("anti_gravity_disk",
                    () -> new AntiGravityDiskItem(new Item.Properties().stacksTo(1)));

    public static final Supplier<Item> NIGHTVISION_GOOGLES =
            ITEMS.register("nightvision_googles",
                    () -> new NightVisionGogglesItem(new Item.Properties().stacksTo(1)));

    public static final Supplier<Item> LANDMINE =
            ITEMS.register("landmine",
                    () -> new LandmineItem(ModBlocks.LANDMINE.get(), new Item.Properties()));

    /**
     * The light panel uses the shared SlaveNamedBlockItem class again instead of a subclass of its
     * own.
     */
    public static final Supplier<Item> LIGHT_PANEL =
            ITEMS.register("light_panel",
                    () -> new SlaveNamedBlockItem(ModBlocks.LIGHT_PANEL.get(), new Item.Properties()));

    /**
     * No stacksTo call, so the stack limit is the default 64 unless MiningDrillItem sets its own.
     */
    public static final Supplier<Item> MINING_DRILL =
            ITEMS.register("mining_drill",
                    () -> new cz.bravafen.item.MiningDrillItem(new Item.Properties()));

    // ── Carrier variants ──────────────────────────────────────────────────────
    // Plain generic items with no special behaviour of their own.

    public static final Supplier<Item> CARRIER_BACKPACK =
            ITEMS.register("carrier_backpack",
                    () -> new Item(new Item.Properties()));

    public static final Supplier<Item> CARRIER_BUCKET =
            ITEMS.register("carrier_bucket",
                    () -> new Item(new Item.Properties()));

    /**
     * LANTERN and the tool-named entries after it are plain Item with default Properties, so their
     * names give them no vanilla tool, tier or block behaviour.
     */
    public static final Supplier<Item> LANTERN =
            ITEMS.register("lantern",
                    () -> new Item(new Item.Properties()));

    public static final Supplier<Item> CARRIER_SHEARS =
            ITEMS.register("carrier_shears",
                    () -> new Item(new Item.Properties()));

    public static final Supplier<Item> MEAT_CLEAVER =
            ITEMS.register("meat_cleaver",
                    () -> new Item(new Item.Properties()));

    public static final Supplier<Item> FARMER_HOE =
            ITEMS.register("farmer_hoe",
                    () -> new Item(new Item.Properties()));

    public static final Supplier<Item> LUMBERJACK_AXE =
            ITEMS.register("lumberjack_axe",
                    () -> new Item(new Item.Properties()));

    // ── Rubber line ──────────────────────────────────────────────────────────
    public static final Supplier<Item> RUBBER_LOG =
            ITEMS.register("rubber_log",
                    () -> new SlaveNamedBlockItem(ModBlocks.RUBBER_LOG.get(), new Item.Properties()));
    /**
     * The rubber wood set (log, leaves, sapling, planks, stairs and slab) uses the shared block
     * item class, each entry bound to its matching ModBlocks field.
     */
    public static final Supplier<Item> RUBBER_LEAVES =
            ITEMS.register("rubber_leaves",
                    () -> new SlaveNamedBlockItem(ModBlocks.RUBBER_LEAVES.get(), new Item.Properties()));
    public static final Supplier<Item> RUBBER_SAPLING =
            ITEMS.register("rubber_sapling",
                    () -> new SlaveNamedBlockItem(ModBlocks.RUBBER_SAPLING.get(), new Item.Properties()));
    public static final Supplier<Item> RUBBER_PLANKS =
            ITEMS.register("rubber_planks",
                    () -> new SlaveNamedBlockItem(ModBlocks.RUBBER_PLANKS.get(), new Item.Properties()));
    public static final Supplier<Item> RUBBER_STAIRS =
            ITEMS.register("rubber_stairs",
                    () -> new SlaveNamedBlockItem(ModBlocks.RUBBER_STAIRS.get(), new Item.Properties()));
    public static final Supplier<Item> RUBBER_SLAB =
            ITEMS.register("rubber_slab",
                    () -> new SlaveNamedBlockItem(ModBlocks.RUBBER_SLAB.get(), new Item.Properties()));
    /**
     * Latex, rubber and stripped wire are SlaveNamedItem materials, each carrying an
     * item.slaves.<id>.desc key.
     */
    public static final Supplier<Item> LATEX =
            ITEMS.register("latex",
                    () -> new cz.bravafen.item.SlaveNamedItem(new Item.Properties(), "item.slaves.latex.desc"));
    public static final Supplier<Item> RUBBER =
            ITEMS.register("rubber",
                    () -> new cz.bravafen.item.SlaveNamedItem(new Item.Properties(), "item.slaves.rubber.desc"));
    public static final Supplier<Item> STRIPPED_QUANTUM_WIRE =
            ITEMS.register("stripped_quantum_wire",
                    () -> new cz.bravafen.item.SlaveNamedItem(new Item.Properties(), "item.slaves.stripped_quantum_wire.desc"));

    /**
     * Call this once with the mod event bus while the mod is being constructed. The ITEMS
     * reference runs the static initializers first, so every entry above is queued. Without this
     * call no supplier runs and every field's get() fails.
     */
    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
    }
}
