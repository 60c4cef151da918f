/*
 * Serves as the mod's entry point. NeoForge constructs the @Mod class once and passes in the mod
 * event bus. The constructor turns on the built-in milk fluid, registers the common and client
 * config specs, attaches every deferred register to the bus and hooks up the ModBusEvents
 * handlers. Nothing is registered inside the constructor itself; the bus fires those events later.
 */
package cz.bravafen;

import com.mojang.logging.LogUtils;

import cz.bravafen.brain.registry.SlaveBrainSensors;
import cz.bravafen.config.SlavesClientConfig;
import cz.bravafen.config.SlavesConfig;
import cz.bravafen.recipe.ModRecipeConditions;
import cz.bravafen.recipe.ModRecipeSerializers;
import cz.bravafen.registry.ModAttachments;
import cz.bravafen.registry.ModBiomeModifiers;
import cz.bravafen.registry.ModBlockEntities;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.registry.ModCreativeTabs;
import cz.bravafen.registry.ModDataComponents;
import cz.bravafen.registry.ModEntities;
import cz.bravafen.registry.ModItems;
import cz.bravafen.registry.ModLootModifiers;
import cz.bravafen.registry.ModMenus;
import cz.bravafen.registry.ModSounds;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForgeMod;

import org.slf4j.Logger;

@Mod(SlavesMod.MOD_ID)
public class SlavesMod {

    public static final String MOD_ID = "slaves";
    public static final Logger LOGGER = LogUtils.getLogger();

    public SlavesMod(IEventBus modEventBus, ModContainer modContainer) {
        // Milk exists as a real fluid only if a mod opts in, and it has to be done here, during
        // construction, before fluids are registered.
        NeoForgeMod.enableMilkFluid();
        // Common config applies on both sides, while client config loads only on the physical
        // client.
        modContainer.registerConfig(ModConfig.Type.COMMON, SlavesConfig.SPEC);
        modContainer.registerConfig(ModConfig.Type.CLIENT, SlavesClientConfig.SPEC);

        // Each call attaches a deferred register to the bus. Entries are created when the bus
        // fires registration per registry type, so the order of these lines does not set the order
        // in which entries are created.
        ModBiomeModifiers.register(modEventBus);
        ModRecipeSerializers.register(modEventBus);
        ModRecipeConditions.register(modEventBus);
        ModItems.register(modEventBus);
        ModBlocks.register(modEventBus);
        ModSounds.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModEntities.register(modEventBus);
        ModDataComponents.register(modEventBus);
        ModMenus.register(modEventBus);
        ModCreativeTabs.register(modEventBus);
        ModAttachments.register(modEventBus);
        ModLootModifiers.register(modEventBus);
        SlaveBrainSensors.register(modEventBus);

        // addListener infers the event type from each method's parameter, so each handler receives
        // only its own event.
        modEventBus.addListener(ModBusEvents::commonSetup);
        modEventBus.addListener(ModBusEvents::registerAttributes);
        modEventBus.addListener(ModBusEvents::registerTicketControllers);
        modEventBus.addListener(ModBusEvents::registerSpawnPlacements);
        modEventBus.addListener(ModBusEvents::registerCapabilities);
        modEventBus.addListener(ModBusEvents::gatherData);
    }
}
