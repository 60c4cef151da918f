/*
 * Declares one block entity type per machine or special block in the slaves namespace, each built
 * lazily from a constructor reference and the single matching block from ModBlocks. All entries
 * sit in one deferred register, which register attaches to the mod event bus. NeoForge evaluates
 * the suppliers while filling registries, after blocks are registered, so each ModBlocks call to
 * get inside a lambda finds its block. Calling get on one of these fields only makes sense after
 * that registration phase has run.
 */
package cz.bravafen.registry;

import cz.bravafen.block.entity.AccessTerminalBlockEntity;
import cz.bravafen.block.entity.CamouflageBlockEntity;
import cz.bravafen.block.entity.CockroachTrapBlockEntity;
import cz.bravafen.block.entity.CombustionGeneratorBlockEntity;
import cz.bravafen.block.entity.ElectricFurnaceBlockEntity;
import cz.bravafen.block.entity.EnergyCableBlockEntity;
import cz.bravafen.block.entity.EnergyOrbBlockEntity;
import cz.bravafen.block.entity.FabricatorBlockEntity;
import cz.bravafen.block.entity.FeedingTroughBlockEntity;
import cz.bravafen.block.entity.FluidTankBlockEntity;
import cz.bravafen.block.entity.ItemPipeBlockEntity;
import cz.bravafen.block.entity.LandmineBlockEntity;
import cz.bravafen.block.entity.MinerDroneBlockEntity;
import cz.bravafen.block.entity.ProcessingInterfaceBlockEntity;
import cz.bravafen.block.entity.ResearchTerminalBlockEntity;
import cz.bravafen.block.entity.SlaveMasterBlockEntity;
import cz.bravafen.block.entity.SolarPanelBlockEntity;
import cz.bravafen.block.entity.StorageModuleBlockEntity;
import cz.bravafen.block.entity.door.AutomaticDoorBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    private ModBlockEntities() {}

    /**
     * The namespace combined with each path below forms the stored block entity id, so
     * feeding_trough becomes slaves:feeding_trough. Saved chunks refer to that id, so renaming a
     * path stops existing block entities from loading back.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "slaves");

    /**
     * Builder.of takes a factory, called with position and state, plus the blocks allowed to host
     * the type. build receives null for the data-fixer type, so no data fixing is attached.
     */
    public static final Supplier<BlockEntityType<FeedingTroughBlockEntity>> FEEDING_TROUGH =
            BLOCK_ENTITIES.register("feeding_trough", () ->
                    BlockEntityType.Builder.of(FeedingTroughBlockEntity::new, ModBlocks.FEEDING_TROUGH.get()).build(null));

    /**
     * Fields are typed as plain Supplier, so callers only see get. The object the register call
     * returns is what stays bound to the registry entry.
     */
    public static final Supplier<BlockEntityType<CockroachTrapBlockEntity>> COCKROACH_TRAP =
            BLOCK_ENTITIES.register("cockroach_trap", () ->
                    BlockEntityType.Builder.of(CockroachTrapBlockEntity::new, ModBlocks.COCKROACH_TRAP.get()).build(null));

    public static final Supplier<BlockEntityType<FluidTankBlockEntity>> FLUID_TANK =
            BLOCK_ENTITIES.register("fluid_tank", () ->
                    BlockEntityType.Builder.of(FluidTankBlockEntity::new, ModBlocks.FLUID_TANK.get()).build(null));

    public static final Supplier<BlockEntityType<StorageModuleBlockEntity>> STORAGE_MODULE =
            BLOCK_ENTITIES.register("storage_module", () ->
                    BlockEntityType.Builder.of(StorageModuleBlockEntity::new, ModBlocks.STORAGE_MODULE.get()).build(null));

    public static final Supplier<BlockEntityType<AccessTerminalBlockEntity>> ACCESS_TERMINAL =
            BLOCK_ENTITIES.register("access_terminal", () ->
                    BlockEntityType.Builder.of(AccessTerminalBlockEntity::new, ModBlocks.ACCESS_TERMINAL.get()).build(null));

    public static final Supplier<BlockEntityType<ResearchTerminalBlockEntity>> RESEARCH_TERMINAL =
            BLOCK_ENTITIES.register("research_terminal", () ->
                    BlockEntityType.Builder.of(ResearchTerminalBlockEntity::new, ModBlocks.RESEARCH_TERMINAL.get()).build(null));

    public static final Supplier<BlockEntityType<FabricatorBlockEntity>> FABRICATOR =
            BLOCK_ENTITIES.register("fabricator", () ->
                    BlockEntityType.Builder.of(FabricatorBlockEntity::new, ModBlocks.FABRICATOR.get()).build(null));

    public static final Supplier<BlockEntityType<ProcessingInterfaceBlockEntity>> PROCESSING_INTERFACE =
            BLOCK_ENTITIES.register("processing_interface", () ->
                    BlockEntityType.Builder.of(ProcessingInterfaceBlockEntity::new, ModBlocks.PROCESSING_INTERFACE.get()).build(null));

    public static final Supplier<BlockEntityType<MinerDroneBlockEntity>> MINER_DRONE =
            BLOCK_ENTITIES.register("miner_drone", () ->
                    BlockEntityType.Builder.of(MinerDroneBlockEntity::new, ModBlocks.MINER_DRONE.get()).build(null));

    /**
     * The door's block entity class lives in its own subpackage but registers the same way, with
     * AUTOMATIC_DOOR as its only listed block.
     */
    public static final Supplier<BlockEntityType<AutomaticDoorBlockEntity>> AUTOMATIC_DOOR =
            BLOCK_ENTITIES.register("automatic_door", () ->
                    BlockEntityType.Builder.of(AutomaticDoorBlockEntity::new, ModBlocks.AUTOMATIC_DOOR.get()).build(null));

    /**
     * Pipe and cable each get their own type bound to one block, and only that block passes the
     * type's validity check.
     */
    public static final Supplier<BlockEntityType<ItemPipeBlockEntity>> ITEM_PIPE =
            BLOCK_ENTITIES.register("item_pipe", () ->
                    BlockEntityType.Builder.of(ItemPipeBlockEntity::new, ModBlocks.ITEM_PIPE.get()).build(null));

    public static final Supplier<BlockEntityType<EnergyCableBlockEntity>> ENERGY_CABLE =
            BLOCK_ENTITIES.register("energy_cable", () ->
                    BlockEntityType.Builder.of(EnergyCableBlockEntity::new, ModBlocks.ENERGY_CABLE.get()).build(null));

    public static final Supplier<BlockEntityType<CamouflageBlockEntity>> CAMOUFLAGE_BLOCK =
            BLOCK_ENTITIES.register("camouflage_block", () ->
                    BlockEntityType.Builder.of(CamouflageBlockEntity::new, ModBlocks.CAMOUFLAGE_BLOCK.get()).build(null));

    public static final Supplier<BlockEntityType<EnergyOrbBlockEntity>> ENERGY_ORB =
            BLOCK_ENTITIES.register("energy_orb", () ->
                    BlockEntityType.Builder.of(EnergyOrbBlockEntity::new, ModBlocks.ENERGY_ORB.get()).build(null));

    public static final Supplier<BlockEntityType<CombustionGeneratorBlockEntity>> COMBUSTION_GENERATOR =
            BLOCK_ENTITIES.register("combustion_generator", () ->
                    BlockEntityType.Builder.of(CombustionGeneratorBlockEntity::new, ModBlocks.COMBUSTION_GENERATOR.get()).build(null));

    /**
     * The furnace, the solar panel and the entries below follow the same one-block pattern, and
     * each lambda runs once, when the registry event reaches this register.
     */
    public static final Supplier<BlockEntityType<ElectricFurnaceBlockEntity>> ELECTRIC_FURNACE =
            BLOCK_ENTITIES.register("electric_furnace", () ->
                    BlockEntityType.Builder.of(ElectricFurnaceBlockEntity::new, ModBlocks.ELECTRIC_FURNACE.get()).build(null));

    public static final Supplier<BlockEntityType<SolarPanelBlockEntity>> SOLAR_PANEL =
            BLOCK_ENTITIES.register("solar_panel", () ->
                    BlockEntityType.Builder.of(SolarPanelBlockEntity::new, ModBlocks.SOLAR_PANEL.get()).build(null));

    /**
     * The registry path, not the field name, is what saves store, so it is the path that must stay
     * stable.
     */
    public static final Supplier<BlockEntityType<SlaveMasterBlockEntity>> SLAVEMASTER_9000 =
            BLOCK_ENTITIES.register("slavemaster_9000", () ->
                    BlockEntityType.Builder.of(SlaveMasterBlockEntity::new, ModBlocks.SLAVEMASTER_9000.get()).build(null));

    /**
     * The landmine's block entity type is registered unconditionally, since the landmine-crafting
     * config only gates recipes that carry its condition.
     */
    public static final Supplier<BlockEntityType<LandmineBlockEntity>> LANDMINE =
            BLOCK_ENTITIES.register("landmine", () ->
                    BlockEntityType.Builder.of(LandmineBlockEntity::new, ModBlocks.LANDMINE.get()).build(null));

    /**
     * Call this once during mod construction; without it, none of these types is registered and
     * their get calls have nothing to return.
     */
    public static void register(IEventBus modEventBus) {
        BLOCK_ENTITIES.register(modEventBus);
    }
}
