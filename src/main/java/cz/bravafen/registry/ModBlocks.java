/*
 * Declares the blocks of the "slaves" namespace in one deferred block register and sets each
 * block's physical behaviour: hardness and blast resistance, sound, occlusion, collision, light
 * and drops. Each field holds a DeferredBlock whose supplier runs only when the game fills the
 * block registry, so no block object exists until register has attached BLOCKS to the mod event
 * bus and that registry event has fired. Many entries start from a full copy of a vanilla block's
 * properties and override a few settings. The vanilla stair, slab, log, leaves and sapling blocks
 * used here are anonymous subclasses that take their display name from SlaveMessages.
 */
package cz.bravafen.registry;

import cz.bravafen.block.AccessTerminalBlock;
import cz.bravafen.block.AntiGravityDiskBlock;
import cz.bravafen.block.CamouflageBlock;
import cz.bravafen.block.CockroachTrapBlock;
import cz.bravafen.block.CombustionGeneratorBlock;
import cz.bravafen.block.CrimsonHerbCropBlock;
import cz.bravafen.block.ElectricFurnaceBlock;
import cz.bravafen.block.EnergyCableBlock;
import cz.bravafen.block.EnergyOrbBlock;
import cz.bravafen.block.FabricatorBlock;
import cz.bravafen.block.FeedingTroughBlock;
import cz.bravafen.block.FluidTankBlock;
import cz.bravafen.block.ItemPipeBlock;
import cz.bravafen.block.LandmineBlock;
import cz.bravafen.block.LightPanelBlock;
import cz.bravafen.block.MinerDroneBlock;
import cz.bravafen.block.ProcessingInterfaceBlock;
import cz.bravafen.block.ResearchTerminalBlock;
import cz.bravafen.block.RiftBerryCropBlock;
import cz.bravafen.block.SlaveMasterBlock;
import cz.bravafen.block.SlaveNamedBlock;
import cz.bravafen.block.SolarPanelBlock;
import cz.bravafen.block.StorageModuleBlock;
import cz.bravafen.block.door.AutomaticDoorBlock;
import cz.bravafen.util.SlaveMessages;
import cz.bravafen.world.ModTreeGrowers;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Static holder only: the private constructor blocks instances, and everything else is reached
 * through the static fields and register.
 */
public final class ModBlocks {
    private ModBlocks() {
    }

    /**
     * Every block below is queued on this one register under the "slaves" namespace, so each
     * block's full id is "slaves:" plus its name. A DeferredBlock from it can be resolved with
     * get() only after the block registry has been filled.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("slaves");

    /**
     * ofFullCopy(OAK_PLANKS) first takes every oak plank setting, such as map colour. The calls
     * after it then set hardness 2.0 and blast resistance 3.0, wood sounds, and noOcclusion.
     * noOcclusion keeps neighbouring faces drawn behind a model that is not a full cube.
     */
    public static final DeferredBlock<FeedingTroughBlock> FEEDING_TROUGH = BLOCKS.register(
            "feeding_trough",
            () -> new FeedingTroughBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS)
                            .strength(2.0F, 3.0F)
                            .sound(SoundType.WOOD)
                            .noOcclusion()));

    /**
     * Built from Properties.of() defaults instead of a copy, so only the hardness, resistance,
     * sound and occlusion set here differ from a bare block.
     */
    public static final DeferredBlock<CockroachTrapBlock> COCKROACH_TRAP = BLOCKS.register(
            "cockroach_trap",
            () -> new CockroachTrapBlock(
                    BlockBehaviour.Properties.of()
                            .strength(2.0F, 3.0F)
                            .sound(SoundType.WOOD)
                            .noOcclusion()));

    /**
     * Copying wheat's full properties gives the crop wheat's behaviour, including no collision,
     * random ticking and instant breaking.
     */
    public static final DeferredBlock<CrimsonHerbCropBlock> CRIMSON_HERB = BLOCKS.register(
            "crimson_herb",
            () -> new CrimsonHerbCropBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.WHEAT)));

    /**
     * Same wheat copy as the crop above, with the crop sound set explicitly on top.
     */
    public static final DeferredBlock<RiftBerryCropBlock> RIFT_BERRY_CROP = BLOCKS.register(
            "rift_berry_crop",
            () -> new RiftBerryCropBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.WHEAT)
                            .sound(SoundType.CROP)));

    /**
     * Lower hardness, 0.8, and resistance, 2.0, than the metal machines below, so it breaks faster
     * by hand.
     */
    public static final DeferredBlock<FluidTankBlock> FLUID_TANK = BLOCKS.register(
            "fluid_tank",
            () -> new FluidTankBlock(
                    BlockBehaviour.Properties.of()
                            .strength(0.8F, 2.0F)
                            .sound(SoundType.COPPER)
                            .noOcclusion()));

    /**
     * The storage module, terminals, fabricator and processing interface share one profile:
     * hardness 2.5, blast resistance 6.0, metal sounds, no occlusion.
     */
    public static final DeferredBlock<StorageModuleBlock> STORAGE_MODULE = BLOCKS.register(
            "storage_module",
            () -> new StorageModuleBlock(
                    BlockBehaviour.Properties.of()
                            .strength(2.5F, 6.0F)
                            .sound(SoundType.METAL)
                            .noOcclusion()));

    public static final DeferredBlock<AccessTerminalBlock> ACCESS_TERMINAL = BLOCKS.register(
            "access_terminal",
            () -> new AccessTerminalBlock(
                    BlockBehaviour.Properties.of()
                            .strength(2.5F, 6.0F)
                            .sound(SoundType.METAL)
                            .noOcclusion()));

    public static final DeferredBlock<ResearchTerminalBlock> RESEARCH_TERMINAL = BLOCKS.register(
            "research_terminal",
            () -> new ResearchTerminalBlock(
                    BlockBehaviour.Properties.of()
                            .strength(2.5F, 6.0F)
                            .sound(SoundType.METAL)
                            .noOcclusion()));

    public static final DeferredBlock<FabricatorBlock> FABRICATOR = BLOCKS.register(
            "fabricator",
            () -> new FabricatorBlock(
                    BlockBehaviour.Properties.of()
                            .strength(2.5F, 6.0F)
                            .sound(SoundType.METAL)
                            .noOcclusion()));

    public static final DeferredBlock<ProcessingInterfaceBlock> PROCESSING_INTERFACE = BLOCKS.register(
            "processing_interface",
            () -> new ProcessingInterfaceBlock(
                    BlockBehaviour.Properties.of()
                            .strength(2.5F, 6.0F)
                            .sound(SoundType.METAL)
                            .noOcclusion()));

    /**
     * Same metal profile as the machines above plus noCollission, so entities move through the
     * block's cell.
     */
    public static final DeferredBlock<MinerDroneBlock> MINER_DRONE = BLOCKS.register(
            "miner_drone",
            () -> new MinerDroneBlock(
                    BlockBehaviour.Properties.of()
                            .strength(2.5F, 6.0F)
                            .sound(SoundType.METAL)
                            .noOcclusion()
                            .noCollission()));

    /**
     * ofFullCopy takes every oak plank property first, and the calls that follow override only
     * strength, sound, occlusion and solidity. Anything not overridden here stays as on oak planks,
     * even though it sounds like metal.
     */
    public static final DeferredBlock<AutomaticDoorBlock> AUTOMATIC_DOOR = BLOCKS.register(
            "automatic_door",
            () -> new AutomaticDoorBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS)
                            .strength(2.0F, 3.0F)
                            .sound(SoundType.METAL)
                            .noOcclusion()
                            // An open door has no collision shape; forced solid, fluids do not
                            // flow into its cells and tear the door down.
                            .forceSolidOn()));

    /**
     * Ore properties are copied from the vanilla diamond ore, with requiresCorrectToolForDrops set
     * on top so the block drops loot only when mined with a suitable tool.
     */
    public static final DeferredBlock<SlaveNamedBlock> QUANTUM_ORE = BLOCKS.register(
            "quantum_ore",
            () -> new SlaveNamedBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.DIAMOND_ORE)
                            .requiresCorrectToolForDrops()));

    public static final DeferredBlock<SlaveNamedBlock> DEEPSLATE_QUANTUM_ORE = BLOCKS.register(
            "deepslate_quantum_ore",
            () -> new SlaveNamedBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.DEEPSLATE_DIAMOND_ORE)
                            .requiresCorrectToolForDrops()));

    /**
     * Full copy of iron block properties: hardness, resistance, sound and map colour match an iron
     * block.
     */
    public static final DeferredBlock<SlaveNamedBlock> QUANTUM_BLOCK = BLOCKS.register(
            "quantum_block",
            () -> new SlaveNamedBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)));

    /**
     * strength with one argument sets hardness and blast resistance both to 0.5.
     */
    public static final DeferredBlock<SlaveNamedBlock> MACHINE_CASING = BLOCKS.register(
            "machine_casing",
            () -> new SlaveNamedBlock(
                    BlockBehaviour.Properties.of()
                            .strength(0.5F)
                            .sound(SoundType.STONE)));

    public static final DeferredBlock<SlaveNamedBlock> ROUGH_COBBLESTONE_BRICKS = BLOCKS.register(
            "rough_cobblestone_bricks",
            () -> new SlaveNamedBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.COBBLESTONE)));

    /**
     * The stair is given the bricks block's default state, which the stair block uses as its base
     * state. get() works inside this supplier only because ROUGH_COBBLESTONE_BRICKS is registered
     * earlier in the same register and is bound first; placing this entry above the bricks would
     * make get() fail while the registry is being filled.
     */
    public static final DeferredBlock<StairBlock> ROUGH_COBBLESTONE_BRICK_STAIRS = BLOCKS.register(
            "rough_cobblestone_brick_stairs",
            () -> new StairBlock(
                    ROUGH_COBBLESTONE_BRICKS.get().defaultBlockState(),
                    BlockBehaviour.Properties.ofFullCopy(Blocks.COBBLESTONE_STAIRS)) {
                @Override
                public MutableComponent getName() {
                    // getDescriptionId is "block.slaves." plus the registry name, and the name
                    // component is built from it by SlaveMessages instead of the default
                    // translatable component.
                    return SlaveMessages.text(this.getDescriptionId());
                }
            });

    /**
     * Slab copies every property of the vanilla cobblestone slab and only changes how its name is
     * produced.
     */
    public static final DeferredBlock<SlabBlock> ROUGH_COBBLESTONE_BRICK_SLAB = BLOCKS.register(
            "rough_cobblestone_brick_slab",
            () -> new SlabBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.COBBLESTONE_SLAB)) {
                @Override
                public MutableComponent getName() {
                    return SlaveMessages.text(this.getDescriptionId());
                }
            });

    /**
     * dynamicShape stops the game caching this block's collision and outline shapes per state, so
     * getShape is asked each time. noOcclusion keeps neighbouring faces drawn around the thin
     * model.
     */
    public static final DeferredBlock<EnergyCableBlock> ENERGY_CABLE = BLOCKS.register(
            "energy_cable",
            () -> new EnergyCableBlock(
                    BlockBehaviour.Properties.of()
                            .strength(0.2F)
                            .sound(SoundType.COPPER)
                            .noOcclusion()
                            .dynamicShape()));

    /**
     * Same light, thin-shape profile as ENERGY_CABLE: hardness 0.2, copper sounds, shape not
     * cached.
     */
    public static final DeferredBlock<ItemPipeBlock> ITEM_PIPE = BLOCKS.register(
            "item_pipe",
            () -> new ItemPipeBlock(
                    BlockBehaviour.Properties.of()
                            .strength(0.2F)
                            .sound(SoundType.COPPER)
                            .noOcclusion()
                            .dynamicShape()));

    /**
     * Hardness and resistance 0.5 with stone sounds; noOcclusion leaves neighbouring faces drawn.
     */
    public static final DeferredBlock<CamouflageBlock> CAMOUFLAGE_BLOCK = BLOCKS.register(
            "camouflage_block",
            () -> new CamouflageBlock(
                    BlockBehaviour.Properties.of()
                            .strength(0.5F)
                            .sound(SoundType.STONE)
                            .noOcclusion()));

    /**
     * This and the four blocks that follow copy oak planks, so any oak setting not overridden
     * stays. ENERGY_ORB keeps wood sounds, while the others switch to metal sounds.
     */
    public static final DeferredBlock<EnergyOrbBlock> ENERGY_ORB = BLOCKS.register(
            "energy_orb",
            () -> new EnergyOrbBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS)
                            .strength(2.0F, 3.0F)
                            .sound(SoundType.WOOD)
                            .noOcclusion()));

    public static final DeferredBlock<CombustionGeneratorBlock> COMBUSTION_GENERATOR = BLOCKS.register(
            "combustion_generator",
            () -> new CombustionGeneratorBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS)
                            .strength(2.0F, 3.0F)
                            .sound(SoundType.METAL)
                            .noOcclusion()));

    public static final DeferredBlock<ElectricFurnaceBlock> ELECTRIC_FURNACE = BLOCKS.register(
            "electric_furnace",
            () -> new ElectricFurnaceBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS)
                            .strength(2.0F, 3.0F)
                            .sound(SoundType.METAL)
                            .noOcclusion()));

    public static final DeferredBlock<SolarPanelBlock> SOLAR_PANEL = BLOCKS.register(
            "solar_panel",
            () -> new SolarPanelBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS)
                            .strength(2.0F, 3.0F)
                            .sound(SoundType.METAL)
                            .noOcclusion()));

    public static final DeferredBlock<SlaveMasterBlock> SLAVEMASTER_9000 = BLOCKS.register(
            "slavemaster_9000",
            () -> new SlaveMasterBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS)
                            .strength(2.0F, 3.0F)
                            .sound(SoundType.METAL)
                            .noOcclusion()));

    /**
     * A destroy time of -1 makes the block unbreakable by mining, and the very high resistance
     * keeps explosions from removing it. With noCollission and replaceable, entities pass through
     * its cell and placing another block there overwrites it. noLootTable means removing it drops
     * nothing.
     */
    public static final DeferredBlock<AntiGravityDiskBlock> ANTI_GRAVITY_DISK = BLOCKS.register(
            "anti_gravity_disk",
            () -> new AntiGravityDiskBlock(
                    BlockBehaviour.Properties.of()
                            .strength(-1.0F, 3600000.0F)
                            .noCollission()
                            .noOcclusion()
                            .noLootTable()
                            .replaceable()));

    /**
     * Hardness and resistance are both only 0.5, so explosions remove it easily. noLootTable means
     * breaking it yields no drops.
     */
    public static final DeferredBlock<LandmineBlock> LANDMINE = BLOCKS.register(
            "landmine",
            () -> new LandmineBlock(
                    BlockBehaviour.Properties.of()
                            .strength(0.5F, 0.5F)
                            .sound(SoundType.METAL)
                            .noOcclusion()
                            .noLootTable()));

    /**
     * The light function ignores the state and returns 15, the maximum light level, for every
     * state.
     */
    public static final DeferredBlock<LightPanelBlock> LIGHT_PANEL = BLOCKS.register(
            "light_panel",
            () -> new LightPanelBlock(
                    BlockBehaviour.Properties.of()
                            .strength(0.3F)
                            .sound(SoundType.GLASS)
                            .lightLevel(state -> 15)
                            .noOcclusion()));

    /**
     * Log, leaves and sapling each copy their oak counterpart in full, keeping oak's axis, decay
     * and growth settings; only the name lookup is replaced.
     */
    public static final DeferredBlock<RotatedPillarBlock> RUBBER_LOG = BLOCKS.register(
            "rubber_log",
            () -> new RotatedPillarBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_LOG)) {
                @Override
                public MutableComponent getName() {
                    return SlaveMessages.text(this.getDescriptionId());
                }
            });

    public static final DeferredBlock<LeavesBlock> RUBBER_LEAVES = BLOCKS.register(
            "rubber_leaves",
            () -> new LeavesBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_LEAVES)) {
                @Override
                public MutableComponent getName() {
                    return SlaveMessages.text(this.getDescriptionId());
                }
            });

    /**
     * ModTreeGrowers.RUBBER decides which tree the sapling grows into; the rest of its behaviour
     * comes from the oak sapling copy.
     */
    public static final DeferredBlock<SaplingBlock> RUBBER_SAPLING = BLOCKS.register(
            "rubber_sapling",
            () -> new SaplingBlock(
                    ModTreeGrowers.RUBBER,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_SAPLING)) {
                @Override
                public MutableComponent getName() {
                    return SlaveMessages.text(this.getDescriptionId());
                }
            });

    public static final DeferredBlock<SlaveNamedBlock> RUBBER_PLANKS = BLOCKS.register(
            "rubber_planks",
            () -> new SlaveNamedBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS)));

    /**
     * Like the cobblestone stairs, this takes RUBBER_PLANKS' default state and so must stay below
     * the RUBBER_PLANKS entry to resolve it during registration.
     */
    public static final DeferredBlock<StairBlock> RUBBER_STAIRS = BLOCKS.register(
            "rubber_stairs",
            () -> new StairBlock(
                    RUBBER_PLANKS.get().defaultBlockState(),
                    BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_STAIRS)) {
                @Override
                public MutableComponent getName() {
                    return SlaveMessages.text(this.getDescriptionId());
                }
            });

    public static final DeferredBlock<SlabBlock> RUBBER_SLAB = BLOCKS.register(
            "rubber_slab",
            () -> new SlabBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_SLAB)) {
                @Override
                public MutableComponent getName() {
                    return SlaveMessages.text(this.getDescriptionId());
                }
            });

    /**
     * Attach the register to the mod event bus during mod construction, before the block registry
     * event fires. Until this is called, none of the suppliers above run and every get() on these
     * fields fails.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
    }
}
