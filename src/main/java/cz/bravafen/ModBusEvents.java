/*
 * Hooks the mod's content into NeoForge's mod-bus lifecycle. Each static method handles one event
 * and is attached as a listener in the mod constructor, so none is called directly. Together they
 * make the rubber blocks burnable, give the three custom mobs their attributes, register two
 * chunk-loading ticket controllers, add the recipe data generator, forward spawn rules, and expose
 * fluid, energy and item handlers on block entities and items. Each handler reads registry
 * suppliers through get(), which relies on the registries being filled before its event fires.
 */
package cz.bravafen;

import cz.bravafen.datagen.SlaveRecipeProvider;
import cz.bravafen.energy.AntiGravityDiskItemEnergyStorage;
import cz.bravafen.energy.EnergyOrbItemEnergyStorage;
import cz.bravafen.energy.MiningDrillItemEnergyStorage;
import cz.bravafen.energy.NightVisionGogglesItemEnergyStorage;
import cz.bravafen.entity.CockroachEntity;
import cz.bravafen.entity.RiftGrazerEntity;
import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.registry.ModBlockEntities;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.registry.ModEntities;
import cz.bravafen.registry.ModItems;
import cz.bravafen.world.CockroachSpawnPlacements;
import cz.bravafen.world.NetworkChunkLoader;
import cz.bravafen.world.RiftGrazerSpawnPlacements;
import cz.bravafen.world.SlaveWorkChunkLoader;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FireBlock;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

/**
 * Holds only static event handlers and is never instantiated.
 */
public final class ModBusEvents {

    private ModBusEvents() {}

    public static void commonSetup(FMLCommonSetupEvent event) {
        // Common setup runs in parallel across mods. The flammability writes are therefore queued
        // with enqueueWork so they run on the main thread, because FireBlock's flammability table
        // is shared game state.
        event.enqueueWork(() -> {
            // Blocks.FIRE is declared as a plain Block, so the cast is needed to reach
            // setFlammable, which only FireBlock has.
            FireBlock fire = (FireBlock) Blocks.FIRE;
            // The first number is how readily fire spreads onto the block and the second is how
            // fast it burns away. Leaves at 30/60 catch and burn much faster than the log at 5/5,
            // and the planks, stairs and slab share 5/20.
            fire.setFlammable(ModBlocks.RUBBER_LOG.get(), 5, 5);
            fire.setFlammable(ModBlocks.RUBBER_LEAVES.get(), 30, 60);
            fire.setFlammable(ModBlocks.RUBBER_PLANKS.get(), 5, 20);
            fire.setFlammable(ModBlocks.RUBBER_STAIRS.get(), 5, 20);
            fire.setFlammable(ModBlocks.RUBBER_SLAB.get(), 5, 20);
        });
    }

    /**
     * Each custom living entity type needs a default attribute map registered here before it can
     * be spawned. The builders come from each entity class.
     */
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(ModEntities.SLAVE.get(), SlaveEntity.createAttributes().build());
        event.put(ModEntities.COCKROACH.get(), CockroachEntity.createAttributes().build());
        event.put(ModEntities.RIFT_GRAZER.get(), RiftGrazerEntity.createAttributes().build());
    }

    /**
     * Controllers must be registered during this event before SlaveWorkChunkLoader and
     * NetworkChunkLoader can force chunks through them.
     */
    public static void registerTicketControllers(RegisterTicketControllersEvent event) {
        event.register(SlaveWorkChunkLoader.CONTROLLER);
        event.register(NetworkChunkLoader.CONTROLLER);
    }

    public static void gatherData(GatherDataEvent event) {
        // The recipe provider is added only when the data run includes server data. It receives
        // the pack output location and the future registry lookup that recipe generation may need.
        event.getGenerator().addProvider(event.includeServer(),
                new SlaveRecipeProvider(event.getGenerator().getPackOutput(), event.getLookupProvider()));
    }

    /**
     * Spawn rules live in the per-mob placement classes; this handler only passes the event on to
     * them.
     */
    public static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        CockroachSpawnPlacements.register(event);
        RiftGrazerSpawnPlacements.register(event);
    }

    /**
     * Block capabilities are bound per block entity type. Energy providers pass the queried side
     * on, so each block can answer per face, while the fluid tank returns the same handler for
     * every side.
     */
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, ModBlockEntities.FLUID_TANK.get(),
                (blockEntity, side) -> blockEntity.getFluidHandler());
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.ENERGY_CABLE.get(),
                (blockEntity, side) -> blockEntity.getEnergyHandler(side));
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.CAMOUFLAGE_BLOCK.get(),
                (blockEntity, side) -> blockEntity.getEnergyHandler(side));
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.ACCESS_TERMINAL.get(),
                (blockEntity, side) -> blockEntity.getEnergyHandler(side));
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.ENERGY_ORB.get(),
                (blockEntity, side) -> blockEntity.getEnergyHandler(side));
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.COMBUSTION_GENERATOR.get(),
                (blockEntity, side) -> blockEntity.getEnergyHandler(side));
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.ELECTRIC_FURNACE.get(),
                (blockEntity, side) -> blockEntity.getEnergyHandler(side));
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.SOLAR_PANEL.get(),
                (blockEntity, side) -> blockEntity.getEnergyHandler(side));
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.SLAVEMASTER_9000.get(),
                (blockEntity, side) -> blockEntity.getEnergyHandler(side));
        // InvWrapper exposes a vanilla Container as an item handler, so this registration needs
        // the generator, like the feeding trough below, to be a Container itself. A new wrapper is
        // built on every lookup.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.COMBUSTION_GENERATOR.get(),
                (blockEntity, side) -> new InvWrapper(blockEntity));
        // The electric furnace hands out its own item handler instead of a wrapper around itself.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.ELECTRIC_FURNACE.get(),
                (blockEntity, side) -> blockEntity.getItemHandler());
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.FEEDING_TROUGH.get(),
                (blockEntity, side) -> new InvWrapper(blockEntity));
        // Each query builds a new storage object around the stack, so charge that persists between
        // queries is kept through the stack rather than in the wrapper.
        event.registerItem(Capabilities.EnergyStorage.ITEM,
                (stack, context) -> new EnergyOrbItemEnergyStorage(stack), ModItems.ENERGY_ORB.get());
        event.registerItem(Capabilities.EnergyStorage.ITEM,
                (stack, context) -> new AntiGravityDiskItemEnergyStorage(stack), ModItems.ANTI_GRAVITY_DISK.get());
        event.registerItem(Capabilities.EnergyStorage.ITEM,
                (stack, context) -> new NightVisionGogglesItemEnergyStorage(stack), ModItems.NIGHTVISION_GOOGLES.get());
        event.registerItem(Capabilities.EnergyStorage.ITEM,
                (stack, context) -> new MiningDrillItemEnergyStorage(stack), ModItems.MINING_DRILL.get());
    }
}
