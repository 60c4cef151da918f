/*
 * Connects the mod's client side to NeoForge's mod event bus. At client setup it assigns block
 * render layers and attaches lazily built GeckoLib item renderers to eight items. The registration
 * events bind entity and block entity renderers, a model layer, standalone models, tint handlers,
 * a tooltip factory and menu screens. Config loading and reloading both go through one private
 * helper, which refreshes two client settings singletons only for the client config spec. Each
 * public method is a static handler the bus calls; the only mutable state is the renderer cache
 * inside each anonymous provider.
 */
package cz.bravafen.client;

import cz.bravafen.client.antigravity.AntiGravityDiskItemRenderer;
import cz.bravafen.client.cockroach.CockroachGeoRenderer;
import cz.bravafen.client.cockroach.CockroachItemRenderer;
import cz.bravafen.client.door.AutomaticDoorItemRenderer;
import cz.bravafen.client.door.AutomaticDoorRenderer;
import cz.bravafen.client.drill.MiningDrillClientExtensions;
import cz.bravafen.client.drill.MiningDrillRenderer;
import cz.bravafen.client.electricfurnace.ElectricFurnaceRenderer;
import cz.bravafen.client.gui.AccessTerminalScreen;
import cz.bravafen.client.gui.CockroachTrapScreen;
import cz.bravafen.client.gui.CombustionGeneratorScreen;
import cz.bravafen.client.gui.ElectricFurnaceScreen;
import cz.bravafen.client.gui.EnergyOrbScreen;
import cz.bravafen.client.gui.FabricatorScreen;
import cz.bravafen.client.gui.FeedingTroughScreen;
import cz.bravafen.client.gui.ItemPipeEndpointScreen;
import cz.bravafen.client.gui.MinerDroneScreen;
import cz.bravafen.client.gui.ProcessingInterfaceScreen;
import cz.bravafen.client.gui.ResearchTerminalScreen;
import cz.bravafen.client.gui.SlaveProfessionScreen;
import cz.bravafen.client.gui.SlaveScreen;
import cz.bravafen.client.gui.StorageScreen;
import cz.bravafen.client.gui.storage.StorageGridSettings;
import cz.bravafen.client.miner.MinerDroneItemRenderer;
import cz.bravafen.client.miner.MinerDroneRenderer;
import cz.bravafen.client.nightvision.NightVisionGogglesItemRenderer;
import cz.bravafen.client.processing.ProcessingInterfaceItemRenderer;
import cz.bravafen.client.processing.ProcessingInterfaceRenderer;
import cz.bravafen.client.riftgrazer.RiftGrazerGeoRenderer;
import cz.bravafen.client.slavemaster.SlaveMasterItemRenderer;
import cz.bravafen.client.slavemaster.SlaveMasterRenderer;
import cz.bravafen.client.tooltip.HelpClientTooltipComponent;
import cz.bravafen.config.SlavesClientConfig;
import cz.bravafen.item.AntiGravityDiskItem;
import cz.bravafen.item.AutomaticDoorItem;
import cz.bravafen.item.LiveCockroachItem;
import cz.bravafen.item.MinerDroneItem;
import cz.bravafen.item.MiningDrillItem;
import cz.bravafen.item.NightVisionGogglesItem;
import cz.bravafen.item.ProcessingInterfaceItem;
import cz.bravafen.item.SlaveMasterItem;
import cz.bravafen.registry.ModBlockEntities;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.registry.ModEntities;
import cz.bravafen.registry.ModItems;
import cz.bravafen.registry.ModMenus;
import cz.bravafen.tooltip.HelpTooltipComponent;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.IClientMobEffectExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;

/**
 * Client-side mod setup events: layer definitions, render registration, and model registration.
 *
 * <p>Subscribed via {@code @EventBusSubscriber(modid = "slaves", value = Dist.CLIENT)}.
 */
@EventBusSubscriber(modid = "slaves", value = Dist.CLIENT)
public class ClientModEvents {

    /**
     * The private constructor keeps the class from being instantiated, because the bus only calls
     * its static handlers.
     */
    private ClientModEvents() {}

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the lambda to the main thread after the parallel setup phase, so the
        // render layer map and the renderProviderHolder values are written there and not on a
        // setup worker thread.
        event.enqueueWork(() -> {
            // Herb / crop blocks need cutout render layer (transparent pixels in textures)
            ItemBlockRenderTypes.setRenderLayer(ModBlocks.CRIMSON_HERB.get(), RenderType.cutout());
            // The crop uses the same cutout layer as the herb, so fully transparent texels are
            // discarded instead of drawn as solid pixels.
            ItemBlockRenderTypes.setRenderLayer(ModBlocks.RIFT_BERRY_CROP.get(), RenderType.cutout());
            // FluidTank shell is non-opaque
            ItemBlockRenderTypes.setRenderLayer(ModBlocks.FLUID_TANK.get(), RenderType.cutout());
            // AutomaticDoor renders in the translucent layer
            ItemBlockRenderTypes.setRenderLayer(ModBlocks.AUTOMATIC_DOOR.get(), RenderType.translucent());
            // EnergyCable is a non-opaque block
            ItemBlockRenderTypes.setRenderLayer(ModBlocks.ENERGY_CABLE.get(), RenderType.cutout());
            // Pipes, camouflage blocks, the access terminal, the energy orb and the combustion
            // generator all use cutout, which keeps hard-edged transparency with no sorting cost;
            // only the automatic door above needs translucent blending.
            ItemBlockRenderTypes.setRenderLayer(ModBlocks.ITEM_PIPE.get(), RenderType.cutout());
            ItemBlockRenderTypes.setRenderLayer(ModBlocks.CAMOUFLAGE_BLOCK.get(), RenderType.cutout());
            ItemBlockRenderTypes.setRenderLayer(ModBlocks.ACCESS_TERMINAL.get(), RenderType.cutout());
            ItemBlockRenderTypes.setRenderLayer(ModBlocks.ENERGY_ORB.get(), RenderType.cutout());
            ItemBlockRenderTypes.setRenderLayer(ModBlocks.COMBUSTION_GENERATOR.get(), RenderType.cutout());
            // Anti-gravity disk block — cutout
            ItemBlockRenderTypes.setRenderLayer(ModBlocks.ANTI_GRAVITY_DISK.get(), RenderType.cutout());
            // The landmine is also cutout; moving any of these blocks to solid would draw their
            // transparent pixels opaque.
            ItemBlockRenderTypes.setRenderLayer(ModBlocks.LANDMINE.get(), RenderType.cutout());
            // Light panel
            ItemBlockRenderTypes.setRenderLayer(ModBlocks.LIGHT_PANEL.get(), RenderType.cutout());
            // Rubber foliage — cutout_mipped
            ItemBlockRenderTypes.setRenderLayer(ModBlocks.RUBBER_LEAVES.get(), RenderType.cutoutMipped());
            // Rubber sapling — cutout
            ItemBlockRenderTypes.setRenderLayer(ModBlocks.RUBBER_SAPLING.get(), RenderType.cutout());
            // AutomaticDoorItem — GeckoLib item renderer
            if (ModItems.AUTOMATIC_DOOR.get() instanceof AutomaticDoorItem doorItem) {
                // The instanceof pattern means setValue is skipped silently if the registered item
                // is not an AutomaticDoorItem. The provider builds its renderer on the first
                // getGeoItemRenderer call, not during setup, and returns that same instance on
                // every later call.
                doorItem.renderProviderHolder.setValue(new GeoRenderProvider() {
                    private AutomaticDoorItemRenderer renderer;
                    @Override
                    public net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                        if (renderer == null) renderer = new AutomaticDoorItemRenderer();
                        return renderer;
                    }
                });
            }
            // SlaveMasterItem — GeckoLib item renderer
            if (ModItems.SLAVEMASTER_9000.get() instanceof SlaveMasterItem smItem) {
                // This uses the same lazy, cached provider pattern for the SlaveMaster item; the
                // renderer field lives in this anonymous instance, so each item owns exactly one
                // renderer.
                smItem.renderProviderHolder.setValue(new GeoRenderProvider() {
                    private SlaveMasterItemRenderer renderer;
                    @Override
                    public net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                        if (renderer == null) renderer = new SlaveMasterItemRenderer();
                        return renderer;
                    }
                });
            }

            // ProcessingInterfaceItem — GeckoLib item renderer
            if (ModItems.PROCESSING_INTERFACE.get() instanceof ProcessingInterfaceItem piItem) {
                // The processing interface item gets its own ProcessingInterfaceItemRenderer here.
                // The block entity form is drawn separately by ProcessingInterfaceRenderer, which
                // is registered in registerRenderers.
                piItem.renderProviderHolder.setValue(new GeoRenderProvider() {
                    private ProcessingInterfaceItemRenderer renderer;
                    @Override
                    public net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                        if (renderer == null) renderer = new ProcessingInterfaceItemRenderer();
                        return renderer;
                    }
                });
            }

            // MinerDroneItem — GeckoLib item renderer
            if (ModItems.MINER_DRONE.get() instanceof MinerDroneItem mdItem) {
                // The miner drone item is drawn by MinerDroneItemRenderer, while the placed drone
                // uses MinerDroneRenderer as a block entity renderer. Changing one does not affect
                // the other.
                mdItem.renderProviderHolder.setValue(new GeoRenderProvider() {
                    private MinerDroneItemRenderer renderer;
                    @Override
                    public net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                        if (renderer == null) renderer = new MinerDroneItemRenderer();
                        return renderer;
                    }
                });
            }

            // MiningDrillItem — GeckoLib item renderer
            if (ModItems.MINING_DRILL.get() instanceof MiningDrillItem drillItem) {
                // The drill reuses MiningDrillRenderer directly as its item renderer, because no
                // separate item renderer class is involved. Its other client behaviour is attached
                // separately in registerClientExtensions.
                drillItem.renderProviderHolder.setValue(new GeoRenderProvider() {
                    private MiningDrillRenderer renderer;
                    @Override
                    public net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                        if (renderer == null) renderer = new MiningDrillRenderer();
                        return renderer;
                    }
                });
            }

            // AntiGravityDiskItem — GeckoLib item renderer
            if (ModItems.ANTI_GRAVITY_DISK.get() instanceof AntiGravityDiskItem agdItem) {
                // The anti-gravity disk item gets a GeckoLib renderer here, while the placed disk
                // block only has its cutout layer set above.
                agdItem.renderProviderHolder.setValue(new GeoRenderProvider() {
                    private AntiGravityDiskItemRenderer renderer;
                    @Override
                    public net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                        if (renderer == null) renderer = new AntiGravityDiskItemRenderer();
                        return renderer;
                    }
                });
            }

            // NightVisionGogglesItem — GeckoLib item renderer
            if (ModItems.NIGHTVISION_GOOGLES.get() instanceof NightVisionGogglesItem googlesItem) {
                // The goggles item follows the same pattern. Hiding the goggles' Night Vision
                // effect is handled separately in registerClientExtensions.
                googlesItem.renderProviderHolder.setValue(new GeoRenderProvider() {
                    private NightVisionGogglesItemRenderer renderer;
                    @Override
                    public net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                        if (renderer == null) renderer = new NightVisionGogglesItemRenderer();
                        return renderer;
                    }
                });
            }

            // LiveCockroachItem — GeckoLib item renderer
            if (ModItems.LIVE_COCKROACH.get() instanceof LiveCockroachItem cockroachItem) {
                // CockroachItemRenderer draws the held or inventory cockroach item, whereas the
                // cockroach entity uses CockroachGeoRenderer, which is registered in
                // registerRenderers.
                cockroachItem.renderProviderHolder.setValue(new GeoRenderProvider() {
                    private CockroachItemRenderer renderer;
                    @Override
                    public net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                        if (renderer == null) renderer = new CockroachItemRenderer();
                        return renderer;
                    }
                });
            }
        });
    }

    /**
     * This attaches client extensions to one item and one vanilla effect. Because the Night Vision
     * override is registered against MobEffects.NIGHT_VISION itself, every Night Vision instance
     * on the client passes through these visibility checks.
     */
    @SubscribeEvent
    public static void registerClientExtensions(RegisterClientExtensionsEvent event) {
        event.registerItem(MiningDrillClientExtensions.INSTANCE, ModItems.MINING_DRILL.get());

        // Hide the Night Vision effect applied by the goggles from the inventory and HUD effect lists.
        event.registerMobEffect(new IClientMobEffectExtensions() {
            @Override
            public boolean isVisibleInInventory(MobEffectInstance effect) {
                // The result is the negation of isGogglesEffect, so instances the goggles applied
                // are hidden, while any other Night Vision instance is still listed in the
                // inventory.
                return !NightVisionGogglesClientEvents.isGogglesEffect(effect);
            }

            @Override
            public boolean isVisibleInGui(MobEffectInstance effect) {
                // This applies the same test to the HUD effect icons, so the inventory list and
                // the on-screen list always agree on which Night Vision instances are shown.
                return !NightVisionGogglesClientEvents.isGogglesEffect(effect);
            }
        }, MobEffects.NIGHT_VISION);
    }

    /**
     * The handler ignores state, level, position and tint index and returns a constant, so the
     * leaves keep the same colours in every biome instead of taking a biome foliage tint.
     */
    @SubscribeEvent
    public static void registerBlockColors(RegisterColorHandlersEvent.Block event) {
        // RubberLeaves: white tint so the texture colours pass through unchanged
        event.register((state, world, pos, tintIndex) -> 0xFFFFFF, ModBlocks.RUBBER_LEAVES.get());
    }

    @SubscribeEvent
    public static void registerItemColors(RegisterColorHandlersEvent.Item event) {
        // The leaves' item form gets the same constant white, so the inventory icon matches the
        // placed block. Passing the block works because it also identifies its block item.
        event.register((stack, tintIndex) -> 0xFFFFFF, ModBlocks.RUBBER_LEAVES.get());
    }

    /**
     * Loading and reloading share one helper, so the first load and later edits to the config file
     * are applied the same way.
     */
    @SubscribeEvent
    public static void onClientConfigLoading(ModConfigEvent.Loading event) { onClientConfigEvent(event); }

    /**
     * Reloading fires when the config file changes while the game runs; it goes through the same
     * path as the initial load.
     */
    @SubscribeEvent
    public static void onClientConfigReloading(ModConfigEvent.Reloading event) { onClientConfigEvent(event); }

    /**
     * These config events fire for each of the mod's configs, so the helper has to filter by spec
     * before touching client-only settings.
     */
    private static void onClientConfigEvent(ModConfigEvent event) {
        // This is an identity comparison against the single static SPEC instance; events for any
        // other spec fall through and do nothing.
        if (event.getConfig().getSpec() == SlavesClientConfig.SPEC) {
            // Reload the client settings whenever the client config is loaded or changed.
            StorageGridSettings.get().loadFromConfig();
            // HudLayoutSettings is refreshed on the same event, so both singletons always reflect
            // the same config snapshot.
            HudLayoutSettings.get().loadFromConfig();
        }
    }

    @SubscribeEvent
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // SlaveModel's body layer is registered under its LAYER_LOCATION here. A renderer that
        // bakes this location without a matching definition fails when the model is looked up.
        event.registerLayerDefinition(SlaveModel.LAYER_LOCATION, SlaveModel::createBodyLayer);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each constructor reference is a factory that runs later with the renderer context, not
        // at registration time. The slave, cockroach and rift grazer entity types each get their
        // own renderer.
        event.registerEntityRenderer(ModEntities.SLAVE.get(), SlaveRenderer::new);
        event.registerEntityRenderer(ModEntities.COCKROACH.get(), CockroachGeoRenderer::new);
        event.registerEntityRenderer(ModEntities.RIFT_GRAZER.get(), RiftGrazerGeoRenderer::new);
        // Invisible hitbox entity — NoopRenderer (renders nothing)
        event.registerEntityRenderer(ModEntities.MINER_DRONE_HITBOX.get(), NoopRenderer::new);
        // Block entity renderers are registered the same way: the factory receives the block
        // entity renderer context each time renderers are rebuilt.
        event.registerBlockEntityRenderer(ModBlockEntities.COCKROACH_TRAP.get(), CockroachTrapRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.FLUID_TANK.get(), FluidTankRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.STORAGE_MODULE.get(), StorageModuleRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.AUTOMATIC_DOOR.get(), AutomaticDoorRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.SLAVEMASTER_9000.get(), SlaveMasterRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.PROCESSING_INTERFACE.get(), ProcessingInterfaceRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.MINER_DRONE.get(), MinerDroneRenderer::new);
        // The camouflage block has both this block entity renderer and the cutout layer set during
        // client setup.
        event.registerBlockEntityRenderer(ModBlockEntities.CAMOUFLAGE_BLOCK.get(), CamouflageRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.LANDMINE.get(), LandmineRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.ELECTRIC_FURNACE.get(), ElectricFurnaceRenderer::new);
        // The research terminal renderer is the code that can fetch the two standalone screen
        // models registered in registerAdditionalModels.
        event.registerBlockEntityRenderer(ModBlockEntities.RESEARCH_TERMINAL.get(), ResearchTerminalRenderer::new);
    }

    /**
     * Registers the research terminal screen models as standalone models so they are baked and
     * can be looked up at render time.
     */
    @SubscribeEvent
    public static void registerAdditionalModels(ModelEvent.RegisterAdditional event) {
        // A standalone ModelResourceLocation makes the model at
        // slaves:block/research_terminal/idle_screen get baked even though no block state
        // references it. Any lookup at render time must build the same standalone location.
        event.register(ModelResourceLocation.standalone(
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                        "slaves", "block/research_terminal/idle_screen")));
        // The scan screen model is registered the same way under
        // slaves:block/research_terminal/scan_screen, so both screen variants are baked together.
        event.register(ModelResourceLocation.standalone(
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                        "slaves", "block/research_terminal/scan_screen")));
    }

    @SubscribeEvent
    public static void registerTooltipComponentFactories(RegisterClientTooltipComponentFactoriesEvent event) {
        // This maps the common HelpTooltipComponent data to its client-side drawer by passing only
        // its lines. Tooltip data of other component types is not handled by this factory.
        event.register(HelpTooltipComponent.class,
                data -> HelpClientTooltipComponent.create(data.lines()));
    }

    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        // Each menu type is paired with a screen factory that receives the menu, the player
        // inventory and the title when the menu opens on the client. A menu type left out of this
        // list gets no screen.
        event.register(ModMenus.SLAVE_MENU.get(),
                (menu, inv, title) -> new SlaveScreen(menu, inv, title));
        event.register(ModMenus.SLAVE_PROFESSION_MENU.get(),
                (menu, inv, title) -> new SlaveProfessionScreen(menu, inv, title));
        event.register(ModMenus.FEEDING_TROUGH_MENU.get(),
                (menu, inv, title) -> new FeedingTroughScreen(menu, inv, title));
        event.register(ModMenus.COCKROACH_TRAP_MENU.get(),
                (menu, inv, title) -> new CockroachTrapScreen(menu, inv, title));
        // The storage screen is registered here, and the storage grid settings refreshed in
        // onClientConfigEvent are read through the StorageGridSettings singleton.
        event.register(ModMenus.STORAGE_MENU.get(),
                (menu, inv, title) -> new StorageScreen(menu, inv, title));
        event.register(ModMenus.ACCESS_TERMINAL_MENU.get(),
                (menu, inv, title) -> new AccessTerminalScreen(menu, inv, title));
        event.register(ModMenus.RESEARCH_TERMINAL_MENU.get(),
                (menu, inv, title) -> new ResearchTerminalScreen(menu, inv, title));
        event.register(ModMenus.FABRICATOR_MENU.get(),
                (menu, inv, title) -> new FabricatorScreen(menu, inv, title));
        event.register(ModMenus.PROCESSING_INTERFACE_MENU.get(),
                (menu, inv, title) -> new ProcessingInterfaceScreen(menu, inv, title));
        event.register(ModMenus.MINER_DRONE_MENU.get(),
                (menu, inv, title) -> new MinerDroneScreen(menu, inv, title));
        // The energy orb, combustion generator and electric furnace menus each map to their own
        // screen class, in the same pattern as the other menus.
        event.register(ModMenus.ENERGY_ORB_MENU.get(),
                (menu, inv, title) -> new EnergyOrbScreen(menu, inv, title));
        event.register(ModMenus.COMBUSTION_GENERATOR_MENU.get(),
                (menu, inv, title) -> new CombustionGeneratorScreen(menu, inv, title));
        event.register(ModMenus.ELECTRIC_FURNACE_MENU.get(),
                (menu, inv, title) -> new ElectricFurnaceScreen(menu, inv, title));
        // The item pipe endpoint is the last menu registered, and like the others it needs a
        // registered menu type in ModMenus before this lookup runs.
        event.register(ModMenus.ITEM_PIPE_ENDPOINT_MENU.get(),
                (menu, inv, title) -> new ItemPipeEndpointScreen(menu, inv, title));
    }
}
