/*
 * Stands in for the game loader so the mod can be driven from the console. The constructor does
 * all setup once, in an order each step relies on: first the mod and its reflected listeners are
 * attached to the buses, then the loading events are posted, then the server and recipes are
 * built, and finally the single operator player joins. load shares that one instance. run and main
 * then reuse its server, player and dispatcher. The feedback list is the shared state: the
 * player's message listener fills it, and run clears it before each command and copies it after
 * the ticks.
 */
package cz.bravafen.example;

import com.mojang.authlib.GameProfile;

import cz.bravafen.SlavesMod;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.DataProvider;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * The start. No host is served here, so this does the loader's part and no more: it builds the mod
 * bus, constructs the mod, registers its event subscribers, fires the loading events in the
 * loader's order, then starts a server with one level and one operator player. Each line of
 * standard input is run as a command that this player types; its feedback is printed, and one
 * second of game ticks runs between lines.
 */
public final class SlavesExample {
    /**
     * The marker type makes this bus take only events that implement IModBusEvent, which is why
     * registerSubscribers sends every other event type to the game bus.
     */
    public final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    /**
     * fireLoadingEvents reads the configs from this container, so it must be the same object that
     * the mod constructor receives.
     */
    public final ModContainer container = new ModContainer(SlavesMod.MOD_ID, "Slaves", modBus);
    public final MinecraftServer server;
    public final Commands commands = new Commands();
    public final ServerPlayer player;
    /**
     * Filled only by the message listener set in the constructor, and emptied and copied by run.
     */
    private final List<String> feedback = new ArrayList<>();

    private SlavesExample() {
        // Runs before registerSubscribers and fireLoadingEvents, so whatever the mod attaches to
        // modBus while it is constructed is already listening when the first event is posted.
        new SlavesMod(modBus, container);
        registerSubscribers();
        fireLoadingEvents();
        // Created only after every loading event has been posted.
        server = new MinecraftServer();
        // Reads the server's registry access and recipe manager, so it must follow server creation
        // and come before the server-start hooks.
        loadRecipes();
        ServerLifecycleHooks.handleServerAboutToStart(server);
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        // run parses commands against this dispatcher, so a command that no listener registers
        // during this event is unknown to run.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        // nameUUIDFromBytes derives the id from the name alone, so the player gets the same UUID
        // in every process.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)), "Player");
        player = new ServerPlayer(server, server.overworld(), profile, ClientInformation.createDefault());
        server.getPlayerList().op(profile);
        server.getPlayerList().placeNewPlayer(player);
        // Set after the player joins, so only messages sent from this point on reach feedback.
        player.setMessageListener(message -> feedback.add(message.getString()));
        NetworkRegistry.setConnectedPlayer(player);
    }

    /**
     * Read and written only inside the synchronized load.
     */
    private static SlavesExample loaded;

    /**
     * Loads the mod and starts the server, as the start does before it reads any input. The mod's
     * registries are static, so it is loaded once per process and later calls share it.
     */
    public static synchronized SlavesExample load() {
        // The first call builds the instance; every later call returns that same instance without
        // loading again.
        if (loaded == null) {
            loaded = new SlavesExample();
        }
        return loaded;
    }

    /** Runs one command as the player, then one second of game ticks; returns the feedback lines. */
    public List<String> run(String command) {
        // Cleared first, so the result holds only lines produced by this command and by the ticks
        // that follow it.
        feedback.clear();
        commands.performPrefixedCommand(player.createCommandSourceStack(), command);
        // 20 ticks is one second at the game's rate of 20 per second. Messages sent during these
        // ticks, such as those from delayed work, are collected too.
        tick(20);
        // An immutable copy, so the next run clearing feedback does not change a list that was
        // already returned.
        return List.copyOf(feedback);
    }

    /**
     * Runs the ticks back to back with no waiting. The supplier reports time left on every tick. A
     * count of zero or less runs nothing.
     */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer(() -> true);
        }
    }

    public static void main(String[] args) throws Exception {
        SlavesExample example = load();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Reads UTF-8 lines until end of input. Blank lines are skipped without running any ticks;
        // every other line is echoed with "> " and then run with its surrounding spaces trimmed.
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            if (line.isBlank()) {
                continue;
            }
            System.out.println("> " + line);
            example.run(line.trim()).forEach(System.out::println);
        }
    }

    /**
     * Posts the common registration and setup events first, then the client events, which take
     * their options, colors, models and renderers from Minecraft.getInstance().
     */
    private void fireLoadingEvents() {
        // Blocks come before items, then every other registry.
        List<Registry<?>> registries = new ArrayList<>(List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM));
        // contains skips the block and item registries already at the front, so each registry
        // receives exactly one RegisterEvent, and the rest follow REGISTRY's iteration order.
        BuiltInRegistries.REGISTRY.forEach(registry -> {
            if (!registries.contains(registry)) {
                registries.add(registry);
            }
        });
        registries.forEach(registry -> modBus.post(new RegisterEvent(registry.key(), registry)));
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new RegisterSpawnPlacementsEvent());
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new RegisterTicketControllersEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        // One Loading event per config held by the container; none are posted if it holds none.
        for (ModConfig config : container.getConfigs()) {
            modBus.post(new ModConfigEvent.Loading(config));
        }
        // runEnqueuedWork runs, right after the post returns, the work that listeners queued
        // during setup.
        modBus.post(new FMLCommonSetupEvent()).runEnqueuedWork();

        Minecraft minecraft = Minecraft.getInstance();
        modBus.post(new FMLClientSetupEvent()).runEnqueuedWork();
        modBus.post(new RegisterKeyMappingsEvent(minecraft.options));
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(new RegisterClientExtensionsEvent());
        modBus.post(new RegisterClientTooltipComponentFactoriesEvent());
        modBus.post(new RegisterColorHandlersEvent.Block(minecraft.getBlockColors()));
        modBus.post(new RegisterColorHandlersEvent.Item(minecraft.getItemColors(), minecraft.getBlockColors()));
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions(minecraft.getEntityModels()));
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new ModelEvent.RegisterAdditional());
        // Built only for the AddLayers event below; both player renderers share it.
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(minecraft.getItemRenderer(), minecraft.getBlockRenderer(),
                minecraft.getItemInHandRenderer(), minecraft.getModelManager(), minecraft.getEntityModels(), minecraft.font);
        Map<PlayerSkin.Model, EntityRenderer<?>> playerRenderers = new EnumMap<>(PlayerSkin.Model.class);
        // The boolean selects the slim arm model: false for WIDE, true for SLIM.
        playerRenderers.put(PlayerSkin.Model.WIDE, new PlayerRenderer(context, false));
        playerRenderers.put(PlayerSkin.Model.SLIM, new PlayerRenderer(context, true));
        // Listeners receive a renderer for each registered entity type plus one per player skin
        // model, so they can add layers to either kind.
        modBus.post(new EntityRenderersEvent.AddLayers(EntityRenderers.createEntityRenderers(context), playerRenderers, context));
    }

    /**
     * The mod's recipes come from its data generators; what they build under conditions that hold
     * is the data pack that the server loads.
     */
    private void loadRecipes() {
        // The output path is passed in, but generator.run is never called here; only recipe
        // providers are run, and their output is captured in memory.
        DataGenerator generator = new DataGenerator(Path.of("generated"));
        modBus.post(new GatherDataEvent(generator, CompletableFuture.completedFuture(server.registryAccess()), false, true));
        // Starts from the recipes the server already has, so generated recipes are added to them
        // rather than taking their place.
        List<RecipeHolder<?>> recipes = new ArrayList<>(server.getRecipeManager().getRecipes());
        for (DataProvider provider : generator.getProviders()) {
            if (provider instanceof RecipeProvider recipeProvider) {
                // Each recipe the provider emits arrives with its id and load conditions instead
                // of being written to a file.
                recipeProvider.run((id, recipe, conditions) -> {
                    // Conditions are tested against IContext.EMPTY. A recipe with no conditions
                    // passes, because allMatch on an empty stream is true. A recipe with any
                    // failing condition is dropped.
                    if (Arrays.stream(conditions).allMatch(condition -> condition.test(ICondition.IContext.EMPTY))) {
                        recipes.add(new RecipeHolder<>(id, recipe));
                    }
                });
            }
        }
        // Installs the combined list as the server's whole recipe set.
        server.getRecipeManager().replaceRecipes(recipes);
    }

    /**
     * Registers every static {@code @SubscribeEvent} method of the mod's {@code @EventBusSubscriber}
     * classes: mod-bus events go to the mod bus, the others to the game bus.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void registerSubscribers() {
        for (Class<?> type : modClasses()) {
            // Only the presence of the annotation is checked; none of its attributes are read,
            // because routing comes from each method's event type.
            if (!type.isAnnotationPresent(EventBusSubscriber.class)) {
                continue;
            }
            for (Method method : type.getDeclaredMethods()) {
                SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
                // Methods without @SubscribeEvent, instance methods, and methods that do not take
                // exactly one parameter are skipped without notice.
                if (subscribe == null || !Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1) {
                    continue;
                }
                Class<? extends Event> eventType = (Class<? extends Event>) method.getParameterTypes()[0];
                // Example: a RegisterEvent listener goes to modBus because that event implements
                // IModBusEvent, while a ServerStartingEvent listener goes to NeoForge.EVENT_BUS.
                IEventBus bus = IModBusEvent.class.isAssignableFrom(eventType) ? modBus : NeoForge.EVENT_BUS;
                // Lets private listener methods be invoked through reflection.
                method.setAccessible(true);
                // Priority and receiveCanceled are copied from the annotation, so listener order
                // and delivery of cancelled events follow what the method declares.
                bus.addListener(subscribe.priority(), subscribe.receiveCanceled(), (Class) eventType, event -> invoke(method, event));
            }
        }
    }

    /**
     * When the listener itself throws, the exception wrapped by InvocationTargetException becomes
     * the cause; an exception without a cause, such as an access failure, is passed as it is.
     */
    private static void invoke(Method method, Object event) {
        try {
            method.invoke(null, event);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Event listener " + method + " failed", exception.getCause() != null ? exception.getCause() : exception);
        }
    }

    /** The mod's classes, read from the directory or jar that holds {@link SlavesMod}. */
    private static List<Class<?>> modClasses() {
        List<String> names = new ArrayList<>();
        try {
            // The code source location is the classes directory or the jar that SlavesMod was
            // loaded from.
            Path location = Path.of(SlavesMod.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (Files.isDirectory(location)) {
                try (Stream<Path> files = Files.walk(location)) {
                    // Relative paths use the platform separator, which the class-name step below
                    // handles. Directories are listed too but are dropped by the .class filter.
                    files.map(file -> location.relativize(file).toString()).forEach(names::add);
                }
            } else {
                try (JarFile jar = new JarFile(location.toFile())) {
                    for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                        // Jar entry names always use '/' as the separator.
                        names.add(entries.nextElement().getName());
                    }
                }
            }
            List<Class<?>> classes = new ArrayList<>();
            for (String name : names) {
                if (name.endsWith(".class")) {
                    // Example: cz/bravafen/block/CockroachTrapBlock.class becomes
                    // cz.bravafen.block.CockroachTrapBlock. Both separators are replaced, so names
                    // from a directory and from a jar give the same result, and nested classes
                    // keep their '$'.
                    String className = name.substring(0, name.length() - ".class".length()).replace(File.separatorChar, '.').replace('/', '.');
                    // Loads each class without initializing it, so scanning does not run static
                    // initializers.
                    classes.add(Class.forName(className, false, SlavesMod.class.getClassLoader()));
                }
            }
            return classes;
        } catch (java.io.IOException | URISyntaxException | ClassNotFoundException exception) {
            throw new IllegalStateException("Cannot read the mod's classes", exception);
        }
    }
}
