/*
 * Finds and drives item-handling blocks next to a processing interface block. findAllAdjacent
 * scans the six neighbours and skips storage, network and interface blocks. The find...ForProduct
 * and find...ForActiveJob methods choose one neighbour by recipe, with fallbacks. Insertion
 * helpers try the top face first, then the sides, then the bottom, and test with a simulated
 * insert before the real one. Extraction scans the bottom face first and gathers matching output
 * across every distinct handler. All helpers are static and keep no state between calls; each call
 * reads the level again.
 */
package cz.bravafen.processing;

import cz.bravafen.block.FabricatorBlock;
import cz.bravafen.block.ProcessingInterfaceBlock;
import cz.bravafen.block.ResearchTerminalBlock;
import cz.bravafen.craft.MachineRecipeLookup;
import cz.bravafen.craft.ModRecipeBridge;
import cz.bravafen.pipe.ItemPipeTargets;
import cz.bravafen.registry.ModBlocks;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToLongFunction;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

/** Pristup ke strojum pripojenym primo k procesnimu rozhrani. */
public final class ProcessingMachineAccess {

    /**
     * A machine is identified only by position; its block entity is looked up again on every use,
     * so it may be gone by then.
     */
    public record BoundMachine(BlockPos machinePos) {
    }

    // Poradi stran pro vkladani: horni, bocni, spodni.
    private static final Direction[] FACE_ORDER = {
            Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST, Direction.DOWN,
    };

    private ProcessingMachineAccess() {
    }

    /** Kazdy sousedni blok, ktery umi prijmout/vydat itemy (stroj). */
    public static List<BoundMachine> findAllAdjacent(ServerLevel level, BlockPos interfacePos) {
        List<BoundMachine> machines = new ArrayList<>();
        for (Direction dir : Direction.values()) {
            BlockPos machinePos = interfacePos.relative(dir);
            // The exclusion check runs first, so chests, barrels, hoppers, pipes and network
            // blocks never count as machines, even though they expose item handlers.
            if (isExcludedTarget(level, machinePos)) {
                continue;
            }
            // A neighbour qualifies if any face gives a handler with at least one slot, or if it
            // has an unsided handler.
            if (collectHandlers(level, machinePos).isEmpty() && !hasUnsidedHandler(level, machinePos)) {
                continue;
            }
            BlockEntity machineEntity = level.getBlockEntity(machinePos);
            if (machineEntity != null) {
                machines.add(new BoundMachine(machinePos));
            }
        }
        return machines;
    }

    /** Stroj ktery umi vyrobit konkretni produkt (pro pocatecni prirazeni davky). */
    @Nullable
    public static BoundMachine findMachineForProduct(ServerLevel level, BlockPos interfacePos, ItemStack product) {
        // Neighbours are tried in Direction.values() order, and the first one whose recipes can
        // make the product wins.
        for (BoundMachine machine : findAllAdjacent(level, interfacePos)) {
            if (canProduce(level, machine, product)) {
                return machine;
            }
        }
        return null;
    }

    /**
     * Stroj pro probihajici davku: nejdriv podle receptu, jinak Powah orb
     * nebo stroj, ve kterem uz produkt lezi.
     */
    @Nullable
    public static BoundMachine findMachineForActiveJob(ServerLevel level, BlockPos interfacePos, ItemStack product) {
        BoundMachine byRecipe = findMachineForProduct(level, interfacePos, product);
        if (byRecipe != null) {
            return byRecipe;
        }
        // Fallbacks for a job already running when no recipe match exists. For each neighbour in
        // turn, an energizing orb as reported by ModRecipeBridge is accepted whatever the product;
        // otherwise a machine whose slots already hold the product is accepted, so its output can
        // still be collected.
        for (BoundMachine machine : findAllAdjacent(level, interfacePos)) {
            var machineEntity = getMachineEntity(level, machine);
            if (ModRecipeBridge.isPowahEnergizingOrb(machineEntity)) {
                return machine;
            }
            if (hasProductInMachine(level, machine, product)) {
                return machine;
            }
        }
        return null;
    }

    /** Produkt uz lezi v nekterem slotu stroje. */
    public static boolean hasProductInMachine(ServerLevel level, BoundMachine machine, ItemStack product) {
        // An empty product never matches.
        if (product.isEmpty()) {
            return false;
        }
        for (IItemHandler handler : allHandlers(level, machine.machinePos())) {
            for (int slot = 0; slot < handler.getSlots(); slot++) {
                ItemStack inSlot = handler.getStackInSlot(slot);
                // A slot matches on item type alone, whatever its count.
                if (!inSlot.isEmpty() && (ItemStack.isSameItem(inSlot, product) || inSlot.getItem() == product.getItem())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Deprecated
    @Nullable
    public static BoundMachine findAdjacent(ServerLevel level, BlockPos interfacePos) {
        List<BoundMachine> all = findAllAdjacent(level, interfacePos);
        // Returns the first neighbour in Direction.values() order, or null when there is none.
        return all.isEmpty() ? null : all.get(0);
    }

    private static boolean hasUnsidedHandler(ServerLevel level, BlockPos pos) {
        var be = level.getBlockEntity(pos);
        if (be == null) {
            return false;
        }
        // Passing a null side asks for the block's unsided handler.
        return level.getCapability(Capabilities.ItemHandler.BLOCK, pos, level.getBlockState(pos), be, null) != null;
    }

    @Nullable
    public static BlockEntity getMachineEntity(ServerLevel level, BoundMachine machine) {
        return level.getBlockEntity(machine.machinePos());
    }

    public static List<RecipeHolder<?>> recipesForProduct(ServerLevel level, BoundMachine machine, ItemStack product) {
        return MachineRecipeLookup.findCompatible(level, getMachineEntity(level, machine), machine.machinePos(), product);
    }

    public static boolean canProduce(ServerLevel level, BoundMachine machine, ItemStack product) {
        return MachineRecipeLookup.canProduce(level, getMachineEntity(level, machine), machine.machinePos(), product);
    }

    /** Existuje aspon jeden napojeny stroj co umi vyrobit produkt. */
    public static boolean canAnyAdjacentProduce(ServerLevel level, BlockPos interfacePos, ItemStack product) {
        return findMachineForProduct(level, interfacePos, product) != null;
    }

    /**
     * Vybere recept s nejvetsi zasobou vstupu (u vice vstupu rozhoduje nejmensi zasoba);
     * bez zasoby vraci null.
     */
    @Nullable
    public static Recipe<?> pickRecipeWithStock(
            ServerLevel level,
            BoundMachine machine,
            ItemStack product,
            ToLongFunction<ItemStack> stockLookup
    ) {
        // Scores each compatible recipe by the stock available for its inputs, using the given
        // lookup.
        List<RecipeHolder<?>> candidates = recipesForProduct(level, machine, product);
        Recipe<?> best = null;
        long bestScore = -1;
        for (RecipeHolder<?> holder : candidates) {
            Recipe<?> recipe = holder.value();
            // With one ingredient or fewer, the score is the stock of the ingredient that
            // pickBestIngredient chooses; a null choice skips the recipe.
            if (MachineRecipeLookup.ingredientCount(recipe) <= 1) {
                ItemStack key = MachineRecipeLookup.pickBestIngredient(recipe, stockLookup);
                if (key == null) {
                    continue;
                }
                long score = stockLookup.applyAsLong(key);
                if (score > bestScore) {
                    bestScore = score;
                    best = recipe;
                }
                continue;
            }
            List<ItemStack> ingredients = MachineRecipeLookup.pickAllIngredients(recipe, stockLookup);
            if (ingredients == null) {
                continue;
            }
            // With several ingredients, the scarcest input limits how often the recipe can run, so
            // the minimum stock is the score. For example, inputs stocked 100 and 12 score 12, so
            // this recipe loses to a one-input recipe with 40 in stock.
            long min = Long.MAX_VALUE;
            for (ItemStack ingredient : ingredients) {
                min = Math.min(min, stockLookup.applyAsLong(ingredient));
            }
            // Strict comparison: on a tie, the earlier candidate is kept.
            if (min > bestScore) {
                bestScore = min;
                best = recipe;
            }
        }
        // A best score of 0 means nothing usable is in stock, so null is returned even though a
        // recipe was recorded.
        return bestScore > 0 ? best : null;
    }

    @Nullable
    public static IItemHandler findInsertHandler(ServerLevel level, BoundMachine machine, ItemStack stack) {
        BlockPos pos = machine.machinePos();
        var be = level.getBlockEntity(pos);
        Direction[] order = be instanceof AbstractFurnaceBlockEntity
                ? new Direction[]{Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST, Direction.DOWN}
                : FACE_ORDER;
        // The first face whose handler accepts a single item in simulation is returned. The
        // unsided handler below is only a last resort.
        for (Direction face : order) {
            IItemHandler handler = ItemPipeTargets.getHandler(level, pos, face);
            if (handler != null && canInsert(handler, stack)) {
                return handler;
            }
        }
        if (be != null) {
            IItemHandler unsided = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, level.getBlockState(pos), be, null);
            if (unsided != null && canInsert(unsided, stack)) {
                return unsided;
            }
        }
        return null;
    }

    /**
     * Rozdeli ingredience mezi ruzne handlery (ruzne strany stroje), aby sly do ruznych slotu.
     * Kdyz volna strana neni, pouzije se bezny vstupni handler.
     */
    @Nullable
    public static List<IItemHandler> findInsertHandlers(
            ServerLevel level,
            BoundMachine machine,
            List<ItemStack> ingredients
    ) {
        // Each ingredient claims a face that no earlier ingredient has used, so different
        // ingredients land in different input slots. If a top and a north handler both accept, the
        // first ingredient gets UP and the second gets NORTH. The returned list is index-aligned
        // with ingredients.
        List<IItemHandler> handlers = new ArrayList<>(ingredients.size());
        List<Direction> usedFaces = new ArrayList<>();
        for (ItemStack ingredient : ingredients) {
            IItemHandler chosen = null;
            for (Direction face : FACE_ORDER) {
                if (usedFaces.contains(face)) {
                    continue;
                }
                IItemHandler handler = ItemPipeTargets.getHandler(level, machine.machinePos(), face);
                if (handler != null && canInsert(handler, ingredient)) {
                    chosen = handler;
                    usedFaces.add(face);
                    break;
                }
            }
            // When no unused face accepts the ingredient, findInsertHandler may return a handler
            // already given to an earlier ingredient.
            if (chosen == null) {
                chosen = findInsertHandler(level, machine, ingredient);
            }
            // A single ingredient with no handler makes the whole result null, so callers never
            // get a partial list.
            if (chosen == null) {
                return null;
            }
            handlers.add(chosen);
        }
        return handlers;
    }

    /** Extrakce matching vystupu: nejdriv pres Powah, jinak ze vsech handleru stroje. */
    public static ItemStack tryExtractProduct(ServerLevel level, BoundMachine machine, ItemStack product, int maxAmount) {
        if (product.isEmpty() || maxAmount <= 0) {
            return ItemStack.EMPTY;
        }
        var beForPowah = level.getBlockEntity(machine.machinePos());
        // Extraction through ModRecipeBridge is tried first. A non-empty result is returned as-is,
        // without scanning the ordinary handlers.
        ItemStack powah = ModRecipeBridge.tryExtractPowahProduct(level, beForPowah, product, maxAmount);
        if (!powah.isEmpty()) {
            return powah;
        }
        ItemStack collected = ItemStack.EMPTY;
        int remaining = maxAmount;
        BlockPos pos = machine.machinePos();
        // Collects across handlers until maxAmount is met. With maxAmount 64, if one handler
        // yields 40, the next is asked for 24 at most.
        for (IItemHandler handler : allHandlers(level, pos)) {
            if (remaining <= 0) {
                break;
            }
            ItemStack got = tryExtractProductFromHandler(handler, product, remaining);
            if (got.isEmpty()) {
                continue;
            }
            if (collected.isEmpty()) {
                // The first stack extracted becomes the accumulator, and later extractions grow
                // its count.
                collected = got;
            } else {
                collected.grow(got.getCount());
            }
            remaining -= got.getCount();
        }
        return collected;
    }

    private static List<IItemHandler> allHandlers(ServerLevel level, BlockPos pos) {
        List<IItemHandler> handlers = new ArrayList<>();
        IdentityHashMap<IItemHandler, Boolean> seen = new IdentityHashMap<>();
        BlockState state = level.getBlockState(pos);
        var be = level.getBlockEntity(pos);
        // DOWN is scanned first, before the sides and UP, the reverse of insertion order. The
        // identity map drops a handler already seen, since several faces can return the same
        // object; without it, that handler would be scanned more than once.
        for (Direction face : new Direction[]{Direction.DOWN, Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST, Direction.UP}) {
            IItemHandler handler = ItemPipeTargets.getHandler(level, pos, face);
            if (handler != null && seen.put(handler, Boolean.TRUE) == null) {
                handlers.add(handler);
            }
        }
        if (be != null) {
            IItemHandler unsided = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, state, be, null);
            if (unsided != null && seen.put(unsided, Boolean.TRUE) == null) {
                handlers.add(unsided);
            }
        }
        return handlers;
    }

    /** Vytahne z handleru jen item shodny s produktem. */
    public static ItemStack tryExtractProductFromHandler(IItemHandler handler, ItemStack product, int maxAmount) {
        if (handler == null || product.isEmpty() || maxAmount <= 0) {
            return ItemStack.EMPTY;
        }
        ItemStack collected = ItemStack.EMPTY;
        int remaining = maxAmount;
        // The loop stops as soon as the requested amount is collected.
        for (int slot = 0; slot < handler.getSlots() && remaining > 0; slot++) {
            ItemStack inSlot = handler.getStackInSlot(slot);
            if (inSlot.isEmpty() || !ItemStack.isSameItem(inSlot, product)) {
                continue;
            }
            // Simulates first, then extracts exactly the simulated count, so a slot that refuses
            // extraction is skipped without change.
            ItemStack simulated = handler.extractItem(slot, remaining, true);
            if (simulated.isEmpty()) {
                continue;
            }
            ItemStack extracted = handler.extractItem(slot, simulated.getCount(), false);
            if (extracted.isEmpty()) {
                continue;
            }
            if (collected.isEmpty()) {
                collected = extracted;
            } else {
                collected.grow(extracted.getCount());
            }
            remaining -= extracted.getCount();
        }
        return collected;
    }

    @Deprecated
    public static ItemStack tryExtractProduct(IItemHandler handler, ItemStack product, int maxAmount) {
        return tryExtractProductFromHandler(handler, product, maxAmount);
    }

    public static boolean tryInsert(IItemHandler handler, ItemStack stack) {
        if (handler == null || stack.isEmpty()) {
            return false;
        }
        ItemStack simulated = ItemHandlerHelper.insertItem(handler, stack.copy(), true);
        // Gives up only when the simulation accepts nothing. Otherwise it inserts for real and
        // returns true if at least one item went in.
        if (!simulated.isEmpty() && simulated.getCount() >= stack.getCount()) {
            return false;
        }
        ItemStack remainder = ItemHandlerHelper.insertItem(handler, stack, false);
        return remainder.getCount() < stack.getCount();
    }

    /** Kolik kusu se vejde do vstupu stroje (zjisteno simulovanym vlozenim). */
    public static int countInsertCapacity(ServerLevel level, BoundMachine machine, ItemStack stack, int maxWanted) {
        if (stack.isEmpty() || maxWanted <= 0) {
            return 0;
        }
        IItemHandler input = findInsertHandler(level, machine, stack);
        if (input == null) {
            return 0;
        }
        int per = stack.getMaxStackSize();
        // Bounded by one full stack per slot. With stack size 64, 2 slots and maxWanted 200, want
        // is 128; a simulated remainder of 28 gives a capacity of 100.
        int want = Math.min(maxWanted, per * Math.max(1, input.getSlots()));
        ItemStack sim = ItemHandlerHelper.insertItem(input, stack.copyWithCount(want), true);
        return Math.max(0, want - sim.getCount());
    }

    /** Posle nejvyse {@code maxAmount} kusu do vstupu stroje; vraci pocet realne vlozenych. */
    public static int tryInsertLimited(ServerLevel level, BoundMachine machine, ItemStack stack, int maxAmount) {
        if (stack.isEmpty() || maxAmount <= 0) {
            return 0;
        }
        IItemHandler input = findInsertHandler(level, machine, stack);
        if (input == null) {
            return 0;
        }
        // The capacity comes from a simulation on the handler that findInsertHandler picks again
        // inside countInsertCapacity. The return value is the number actually inserted, measured
        // from the real remainder.
        int capacity = countInsertCapacity(level, machine, stack, maxAmount);
        if (capacity <= 0) {
            return 0;
        }
        int toInsert = Math.min(capacity, maxAmount);
        ItemStack toSend = stack.copyWithCount(toInsert);
        ItemStack remaining = ItemHandlerHelper.insertItem(input, toSend, false);
        return toInsert - remaining.getCount();
    }

    public static boolean hasMatchingInput(ServerLevel level, BoundMachine machine, ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        IItemHandler input = findInsertHandler(level, machine, stack);
        if (input == null) {
            return false;
        }
        // Only the slots of the chosen input handler are checked, not every handler of the
        // machine.
        for (int slot = 0; slot < input.getSlots(); slot++) {
            ItemStack inSlot = input.getStackInSlot(slot);
            if (!inSlot.isEmpty() && ItemStack.isSameItem(inSlot, stack)) {
                return true;
            }
        }
        return false;
    }

    private static boolean canInsert(IItemHandler handler, ItemStack stack) {
        if (handler == null || stack.isEmpty()) {
            return false;
        }
        // Probes with a single item, so a handler with room for just one still counts as able to
        // insert.
        ItemStack remainder = ItemHandlerHelper.insertItem(handler, stack.copyWithCount(1), true);
        return remainder.isEmpty();
    }

    private static boolean isExcludedTarget(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        Block block = state.getBlock();
        if (block instanceof ProcessingInterfaceBlock
                || block instanceof FabricatorBlock
                || block instanceof ResearchTerminalBlock
                || block instanceof ChestBlock
                || block instanceof BarrelBlock
                || block instanceof HopperBlock
                || state.is(ModBlocks.ITEM_PIPE.get())
                || state.is(ModBlocks.ACCESS_TERMINAL.get())
                || state.is(ModBlocks.STORAGE_MODULE.get())
                || state.is(ModBlocks.ENERGY_CABLE.get())
                || ItemPipeTargets.isNetworkAnchor(level, pos)) {
            return true;
        }
        var be = level.getBlockEntity(pos);
        // Also rejects chest and hopper block entities that sit on blocks not caught by the block
        // checks above.
        return be instanceof ChestBlockEntity || be instanceof HopperBlockEntity;
    }

    private static Map<Direction, IItemHandler> collectHandlers(ServerLevel level, BlockPos pos) {
        Map<Direction, IItemHandler> map = new EnumMap<>(Direction.class);
        for (Direction face : Direction.values()) {
            IItemHandler handler = ItemPipeTargets.getHandler(level, pos, face);
            // Handlers with zero slots are ignored. findAllAdjacent only checks whether this map
            // is empty.
            if (handler != null && handler.getSlots() > 0) {
                map.put(face, handler);
            }
        }
        return map;
    }
}
