/*
 * Registers the mod's menu types under the "slaves" namespace so the receiving side can rebuild
 * each screen's container from the extra data sent when the menu opens. Each entry pairs a
 * registry name with a factory that reads that data from the buffer, finds the matching entity or
 * block entity in the player's own level, and builds the menu around it. When the target is
 * missing or of another type, the factory throws IllegalStateException. MENUS must be declared
 * first because static initializers run in textual order, and register must attach it to the mod
 * event bus before any supplier resolves.
 */
package cz.bravafen.registry;

import cz.bravafen.block.entity.AccessTerminalBlockEntity;
import cz.bravafen.block.entity.CamouflageBlockEntity;
import cz.bravafen.block.entity.CockroachTrapBlockEntity;
import cz.bravafen.block.entity.CombustionGeneratorBlockEntity;
import cz.bravafen.block.entity.ElectricFurnaceBlockEntity;
import cz.bravafen.block.entity.EnergyOrbBlockEntity;
import cz.bravafen.block.entity.FabricatorBlockEntity;
import cz.bravafen.block.entity.FeedingTroughBlockEntity;
import cz.bravafen.block.entity.ItemPipeBlockEntity;
import cz.bravafen.block.entity.MinerDroneBlockEntity;
import cz.bravafen.block.entity.ProcessingInterfaceBlockEntity;
import cz.bravafen.block.entity.ResearchTerminalBlockEntity;
import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.menu.AccessTerminalMenu;
import cz.bravafen.menu.CockroachTrapMenu;
import cz.bravafen.menu.CombustionGeneratorMenu;
import cz.bravafen.menu.ElectricFurnaceMenu;
import cz.bravafen.menu.EnergyOrbMenu;
import cz.bravafen.menu.FabricatorMenu;
import cz.bravafen.menu.FeedingTroughMenu;
import cz.bravafen.menu.ItemPipeEndpointMenu;
import cz.bravafen.menu.MinerDroneMenu;
import cz.bravafen.menu.ProcessingInterfaceMenu;
import cz.bravafen.menu.ResearchTerminalMenu;
import cz.bravafen.menu.SlaveMenu;
import cz.bravafen.menu.SlaveProfessionMenu;
import cz.bravafen.menu.StorageMenu;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenus {
    /**
     * Only static fields live here, so no instance is ever needed.
     */
    private ModMenus() {}

    /**
     * Deferred register for menu types. The holders it hands out resolve only after register has
     * hooked it onto the mod bus and registration has run.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "slaves");

    /**
     * This menu opens for an entity rather than a block, so the buffer carries the entity's
     * numeric id instead of a position.
     */
    public static final Supplier<MenuType<SlaveMenu>> SLAVE_MENU =
            MENUS.register("slave", () -> IMenuTypeExtension.create((windowId, inventory, data) -> {
                // The reads in each factory must match, in type and order, what the opening side
                // wrote into the buffer. A mismatch misreads every later field.
                int entityId = data.readVarInt();
                // Looks the id up in the player's copy of the level. If the entity is not loaded
                // there, or is not a SlaveEntity, no menu can be built and opening fails.
                Entity entity = inventory.player.level().getEntity(entityId);
                if (entity instanceof SlaveEntity slave) {
                    return new SlaveMenu(windowId, inventory, slave);
                }
                throw new IllegalStateException("Unknown slave entity for menu");
            }));

    /**
     * Parsing is left entirely to SlaveProfessionMenu.fromNetwork, so the layout of the buffer for
     * this menu is defined there, not here.
     */
    public static final Supplier<MenuType<SlaveProfessionMenu>> SLAVE_PROFESSION_MENU =
            MENUS.register("slave_profession", () -> IMenuTypeExtension.create((windowId, inventory, data) ->
                    SlaveProfessionMenu.fromNetwork(windowId, inventory, data)));

    public static final Supplier<MenuType<FeedingTroughMenu>> FEEDING_TROUGH_MENU =
            MENUS.register("feeding_trough", () -> IMenuTypeExtension.create((windowId, inventory, data) -> {
                BlockPos pos = data.readBlockPos();
                // Uses the trough's own lookup helper, which reports absence as null rather than
                // as a mismatched type, hence the explicit null check instead of instanceof.
                FeedingTroughBlockEntity trough = FeedingTroughBlockEntity.at(inventory.player.level(), pos);
                if (trough == null) {
                    throw new IllegalStateException("Missing feeding trough at " + pos);
                }
                return new FeedingTroughMenu(windowId, inventory, trough, pos);
            }));

    public static final Supplier<MenuType<CockroachTrapMenu>> COCKROACH_TRAP_MENU =
            MENUS.register("cockroach_trap", () -> IMenuTypeExtension.create((windowId, inventory, data) -> {
                BlockPos pos = data.readBlockPos();
                BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
                if (blockEntity instanceof CockroachTrapBlockEntity trap) {
                    return new CockroachTrapMenu(windowId, inventory, trap, pos);
                }
                throw new IllegalStateException("Missing cockroach trap at " + pos);
            }));

    /**
     * Two positions arrive in a fixed order: first the storage block, then the access terminal
     * that serves it.
     */
    public static final Supplier<MenuType<StorageMenu>> STORAGE_MENU =
            MENUS.register("storage", () -> IMenuTypeExtension.create((windowId, inventory, data) -> {
                BlockPos storagePos = data.readBlockPos();
                BlockPos accessTerminalPos = data.readBlockPos();
                // The menu is bound to the terminal's block entity, and storagePos is only passed
                // through, never looked up here. For example, a buffer holding A then B opens
                // storage A through the terminal at B, and fails if B holds no
                // AccessTerminalBlockEntity, whatever sits at A.
                BlockEntity storageControllerEntity = inventory.player.level().getBlockEntity(accessTerminalPos);
                if (storageControllerEntity instanceof AccessTerminalBlockEntity controller) {
                    return new StorageMenu(windowId, inventory, controller, storagePos);
                }
                throw new IllegalStateException("Missing storage controller at " + accessTerminalPos);
            }));

    public static final Supplier<MenuType<AccessTerminalMenu>> ACCESS_TERMINAL_MENU =
            MENUS.register("access_terminal", () -> IMenuTypeExtension.create((windowId, inventory, data) -> {
                BlockPos pos = data.readBlockPos();
                // Same pattern as the other block menus: one position, one instanceof check, and
                // an exception naming the position when the block entity is absent or of another
                // type.
                BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
                if (blockEntity instanceof AccessTerminalBlockEntity controller) {
                    return new AccessTerminalMenu(windowId, inventory, controller, pos);
                }
                throw new IllegalStateException("Missing storage controller block at " + pos);
            }));

    public static final Supplier<MenuType<ResearchTerminalMenu>> RESEARCH_TERMINAL_MENU =
            MENUS.register("research_terminal", () -> IMenuTypeExtension.create((windowId, inventory, data) -> {
                BlockPos pos = data.readBlockPos();
                BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
                if (blockEntity instanceof ResearchTerminalBlockEntity terminal) {
                    return new ResearchTerminalMenu(windowId, inventory, terminal, pos);
                }
                throw new IllegalStateException("Missing research terminal at " + pos);
            }));

    public static final Supplier<MenuType<FabricatorMenu>> FABRICATOR_MENU =
            MENUS.register("fabricator", () -> IMenuTypeExtension.create((windowId, inventory, data) -> {
                BlockPos pos = data.readBlockPos();
                BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
                if (blockEntity instanceof FabricatorBlockEntity fabricator) {
                    return new FabricatorMenu(windowId, inventory, fabricator, pos);
                }
                throw new IllegalStateException("Missing fabricator at " + pos);
            }));

    public static final Supplier<MenuType<ProcessingInterfaceMenu>> PROCESSING_INTERFACE_MENU =
            MENUS.register("processing_interface", () -> IMenuTypeExtension.create((windowId, inventory, data) -> {
                BlockPos pos = data.readBlockPos();
                BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
                if (blockEntity instanceof ProcessingInterfaceBlockEntity processing) {
                    return new ProcessingInterfaceMenu(windowId, inventory, processing, pos);
                }
                throw new IllegalStateException("Missing processing interface at " + pos);
            }));

    public static final Supplier<MenuType<MinerDroneMenu>> MINER_DRONE_MENU =
            MENUS.register("miner_drone", () -> IMenuTypeExtension.create((windowId, inventory, data) -> {
                BlockPos pos = data.readBlockPos();
                BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
                if (blockEntity instanceof MinerDroneBlockEntity miner) {
                    return new MinerDroneMenu(windowId, inventory, miner, pos);
                }
                throw new IllegalStateException("Missing miner drone at " + pos);
            }));

    public static final Supplier<MenuType<EnergyOrbMenu>> ENERGY_ORB_MENU =
            MENUS.register("energy_orb", () -> IMenuTypeExtension.create((windowId, inventory, data) -> {
                BlockPos pos = data.readBlockPos();
                BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
                if (blockEntity instanceof EnergyOrbBlockEntity orb) {
                    return new EnergyOrbMenu(windowId, inventory, orb, pos);
                }
                throw new IllegalStateException("Missing energy orb at " + pos);
            }));

    /**
     * Each side of a pipe can have its own endpoint menu, so the buffer carries the side as well
     * as the position.
     */
    public static final Supplier<MenuType<ItemPipeEndpointMenu>> ITEM_PIPE_ENDPOINT_MENU =
            MENUS.register("item_pipe_endpoint", () -> IMenuTypeExtension.create((windowId, inventory, data) -> {
                BlockPos pos = data.readBlockPos();
                // The side arrives as a single byte holding the direction's 3D data value, read
                // after the position to match the write order.
                Direction direction = Direction.from3DDataValue(data.readByte());
                BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
                // A plain pipe is tried first. A camouflage block qualifies only while it
                // currently holds a pipe. In both cases the block entity builds the menu itself
                // for the given side instead of a constructor being called here.
                if (blockEntity instanceof ItemPipeBlockEntity pipe) {
                    return pipe.createEndpointMenu(windowId, inventory, direction);
                }
                if (blockEntity instanceof CamouflageBlockEntity camouflage && camouflage.hasItemPipe()) {
                    return camouflage.createEndpointMenu(windowId, inventory, direction);
                }
                throw new IllegalStateException("Missing item pipe at " + pos);
            }));

    public static final Supplier<MenuType<CombustionGeneratorMenu>> COMBUSTION_GENERATOR_MENU =
            MENUS.register("combustion_generator", () -> IMenuTypeExtension.create((windowId, inventory, data) -> {
                BlockPos pos = data.readBlockPos();
                BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
                if (blockEntity instanceof CombustionGeneratorBlockEntity generator) {
                    return new CombustionGeneratorMenu(windowId, inventory, generator, pos);
                }
                throw new IllegalStateException("Missing combustion generator at " + pos);
            }));

    public static final Supplier<MenuType<ElectricFurnaceMenu>> ELECTRIC_FURNACE_MENU =
            MENUS.register("electric_furnace", () -> IMenuTypeExtension.create((windowId, inventory, data) -> {
                BlockPos pos = data.readBlockPos();
                BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
                if (blockEntity instanceof ElectricFurnaceBlockEntity furnace) {
                    return new ElectricFurnaceMenu(windowId, inventory, furnace, pos);
                }
                throw new IllegalStateException("Missing electric furnace at " + pos);
            }));

    /**
     * Call once with the mod event bus during setup; without it none of the menu types above are
     * registered, and resolving their suppliers fails.
     */
    public static void register(IEventBus modEventBus) {
        MENUS.register(modEventBus);
    }
}
