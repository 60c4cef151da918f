/*
 * Registers one creative tab for the "slaves" namespace and fills it with items and blocks from
 * ModItems and ModBlocks. Like the block register, the tab supplier is queued on a deferred
 * register, and its icon and contents are also suppliers. Both run only after the registries have
 * been filled, so the get() calls inside them find bound items. register must attach CREATIVE_TABS
 * to the mod event bus for the tab to exist at all.
 */
package cz.bravafen.registry;

import cz.bravafen.item.EnergyOrbItem;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {
    private ModCreativeTabs() {
    }

    /**
     * Deferred register for the vanilla creative tab registry, using the same "slaves" namespace
     * as the blocks, so the tab id is "slaves:slaves".
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(
            Registries.CREATIVE_MODE_TAB,
            "slaves");

    /**
     * The title is a literal, not a translation key, so it reads "Slaves" in every language. The
     * icon is a supplier, so the collar stack is built only when the tab is drawn, after items
     * exist.
     */
    public static final Supplier<CreativeModeTab> SLAVES_TAB = CREATIVE_TABS.register(
            "slaves",
            () -> CreativeModeTab.builder()
                    .title(Component.literal("Slaves"))
                    .icon(() -> new ItemStack(ModItems.SLAVE_COLLAR.get()))
                    .displayItems((parameters, output) -> {
                        // The order of accept calls is the order shown in the tab. The vanilla
                        // builder throws if the same stack is accepted twice, so an entry must not
                        // be repeated.
                        output.accept(ModItems.COLLAR_PART_A.get());
                        output.accept(ModItems.COLLAR_PART_B.get());
                        output.accept(ModItems.COLLAR_PART_C.get());
                        output.accept(ModItems.COLLAR_PART_D.get());
                        output.accept(ModItems.SLAVE_COLLAR.get());
                        output.accept(ModItems.BOUND_SLAVE.get());
                        output.accept(ModItems.SLOPS.get());
                        // A block is accepted through its item form, so each block listed needs an
                        // item registered for it.
                        output.accept(ModBlocks.FEEDING_TROUGH.get());
                        output.accept(ModBlocks.FLUID_TANK.get());
                        output.accept(ModBlocks.STORAGE_MODULE.get());
                        output.accept(ModBlocks.ACCESS_TERMINAL.get());
                        output.accept(ModBlocks.RESEARCH_TERMINAL.get());
                        output.accept(ModBlocks.FABRICATOR.get());
                        output.accept(ModBlocks.PROCESSING_INTERFACE.get());
                        output.accept(ModBlocks.MINER_DRONE.get());
                        output.accept(ModItems.ACCESS_CARD.get());
                        output.accept(ModItems.CONFIGURATOR.get());
                        output.accept(ModItems.SLAVE_REMOTE.get());
                        output.accept(ModItems.ADMIN_TOOL.get());
                        output.accept(ModItems.COCKROACH_SPAWN_EGG.get());
                        output.accept(ModItems.RIFT_GRAZER_SPAWN_EGG.get());
                        output.accept(ModBlocks.COCKROACH_TRAP.get());
                        output.accept(ModItems.COCKROACH_SMASHER.get());
                        output.accept(ModItems.LIVE_COCKROACH.get());
                        output.accept(ModItems.SQUASHED_COCKROACH.get());
                        output.accept(ModItems.SMALL_HEALING_POTION.get());
                        output.accept(ModItems.MEDIUM_HEALING_POTION.get());
                        output.accept(ModItems.LARGE_HEALING_POTION.get());
                        output.accept(ModItems.CRIMSON_HERB_SEEDS.get());
                        output.accept(ModItems.CRIMSON_LEAF.get());
                        output.accept(ModItems.RIFT_SEEDS.get());
                        output.accept(ModItems.RIFT_BERRY.get());
                        output.accept(ModItems.QUANTUM_FRAGMENT.get());
                        output.accept(ModItems.QUANTUM_INGOT.get());
                        output.accept(ModItems.QUANTUM_SHEET.get());
                        output.accept(ModBlocks.QUANTUM_BLOCK.get());
                        output.accept(ModBlocks.MACHINE_CASING.get());
                        output.accept(ModBlocks.ROUGH_COBBLESTONE_BRICKS.get());
                        output.accept(ModBlocks.ROUGH_COBBLESTONE_BRICK_STAIRS.get());
                        output.accept(ModBlocks.ROUGH_COBBLESTONE_BRICK_SLAB.get());
                        output.accept(ModBlocks.QUANTUM_ORE.get());
                        output.accept(ModBlocks.DEEPSLATE_QUANTUM_ORE.get());
                        output.accept(ModItems.STELLAR_SHARD.get());
                        output.accept(ModItems.STELLAR_CRYSTAL.get());
                        output.accept(ModItems.RESONANCE_CRYSTAL.get());
                        output.accept(ModItems.QUANTUM_WIRE.get());
                        output.accept(ModBlocks.ENERGY_CABLE.get());
                        output.accept(ModBlocks.ITEM_PIPE.get());
                        output.accept(ModBlocks.CAMOUFLAGE_BLOCK.get());
                        output.accept(ModBlocks.ENERGY_ORB.get());
                        // The plain orb block above and the stack from createFilledStack both go
                        // into the tab. Because duplicate stacks are rejected, this stack must
                        // differ from the plain orb item stack for the tab to build.
                        output.accept(EnergyOrbItem.createFilledStack(ModItems.ENERGY_ORB.get()));
                        output.accept(ModBlocks.COMBUSTION_GENERATOR.get());
                        output.accept(ModBlocks.ELECTRIC_FURNACE.get());
                        output.accept(ModBlocks.SOLAR_PANEL.get());
                        output.accept(ModBlocks.SLAVEMASTER_9000.get());
                        output.accept(ModItems.QUANTUM_CPU.get());
                        output.accept(ModItems.SMITHING_HAMMER.get());
                        output.accept(ModItems.TIN_SNIPS.get());
                        output.accept(ModItems.STRIPPED_QUANTUM_WIRE.get());
                        output.accept(ModItems.ROLLED_QUANTUM_SHEET.get());
                        output.accept(ModItems.RESONANCE_COIL.get());
                        output.accept(ModItems.BATTERY_CASING.get());
                        output.accept(ModItems.QUANTUM_BATTERY.get());
                        output.accept(ModItems.BASIC_CHIP.get());
                        output.accept(ModItems.ADVANCED_CHIP.get());
                        output.accept(ModItems.RESISTOR.get());
                        output.accept(ModItems.CAPACITOR.get());
                        output.accept(ModItems.QUANTUM_LEATHER.get());
                        output.accept(ModItems.LED_DIODE.get());
                        output.accept(ModItems.CONVERTER.get());
                        output.accept(ModItems.DYNAMO.get());
                        output.accept(ModItems.DISK_FRAME.get());
                        output.accept(ModItems.CAMOUFLAGE_FRAME.get());
                        output.accept(ModItems.AUTOMATIC_DOOR.get());
                        output.accept(ModItems.ANTI_GRAVITY_DISK.get());
                        output.accept(ModItems.NIGHTVISION_GOOGLES.get());
                        output.accept(ModItems.LANDMINE.get());
                        output.accept(ModBlocks.LIGHT_PANEL.get());
                        output.accept(ModItems.MINING_DRILL.get());
                        output.accept(ModBlocks.RUBBER_LOG.get());
                        output.accept(ModBlocks.RUBBER_LEAVES.get());
                        output.accept(ModBlocks.RUBBER_SAPLING.get());
                        output.accept(ModBlocks.RUBBER_PLANKS.get());
                        output.accept(ModBlocks.RUBBER_STAIRS.get());
                        output.accept(ModBlocks.RUBBER_SLAB.get());
                        output.accept(ModItems.LATEX.get());
                        output.accept(ModItems.RUBBER.get());
                    })
                    .build());

    public static void register(IEventBus modEventBus) {
        // Must be called during mod construction like ModBlocks.register; without it the tab is
        // never registered.
        CREATIVE_TABS.register(modEventBus);
    }
}
