/*
 * Works out which items a recipe from another mod needs and which machine block it fits, and
 * drives a Powah energizing orb through reflection. Inputs come from vanilla ingredients first,
 * with a reflective getInput chain used for Mekanism recipes. Machine matching compares registry
 * namespaces and substrings of registry paths. For the orb, the code finds its inventory object,
 * checks that it is idle, inserts an ingredient set with rollback, and later pulls finished output
 * through inventory methods or a fake player's right click. The reflective helpers catch failures
 * and return empty, false or null instead of throwing.
 */
package cz.bravafen.craft;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Isolates calls into other loaded mods. Mekanism and Powah compatibility is handled here through
 * registry ids and reflection.
 */
public final class ModRecipeBridge {
    /**
     * Only static helpers; no instances.
     */
    private ModRecipeBridge() {
    }

    /** One sample stack per vanilla input, falling back to the Mekanism input when there are none. */
    public static List<ItemStack> sampleInputs(Recipe<?> recipe) {
        // vanillaSamples returns an empty list both when the recipe has no vanilla ingredients and
        // when one of them lists no items, so either case falls through to the Mekanism input.
        List<ItemStack> fromVanilla = vanillaSamples(recipe);
        if (!fromVanilla.isEmpty()) {
            return fromVanilla;
        }
        return mekanismItemStackToItemStackInputs(recipe);
    }

    /**
     * Returns each vanilla input slot as an ordered choice list. Without vanilla ingredients the Mekanism
     * input is returned as a single choice list.
     */
    public static List<List<ItemStack>> inputOptions(Recipe<?> recipe) {
        // Shaped recipes fill blank grid cells with empty ingredients, which are skipped below, so
        // the result has one list per real slot; a 3x3 recipe with two filled cells gives two
        // choice lists.
        NonNullList<Ingredient> ingredients = recipe.getIngredients();
        List<List<ItemStack>> options = new ArrayList<>();
        boolean anyVanilla = false;
        for (Ingredient ingredient : ingredients) {
            if (ingredient.isEmpty()) {
                continue;
            }
            anyVanilla = true;
            List<ItemStack> stacks = new ArrayList<>();
            for (ItemStack stack : ingredient.getItems()) {
                if (!stack.isEmpty()) {
                    // Every choice is normalised to a count of 1, so ingredient counts are not
                    // carried into the options.
                    stacks.add(stack.copyWithCount(1));
                }
            }
            // A real slot with no usable item makes the whole recipe unfulfillable, so an empty
            // list is returned rather than a partial set of options.
            if (stacks.isEmpty()) {
                return List.of();
            }
            options.add(stacks);
        }
        if (anyVanilla) {
            return options;
        }
        List<ItemStack> mek = mekanismItemStackToItemStackInputs(recipe);
        if (mek.isEmpty()) {
            return List.of();
        }
        return List.of(mek);
    }

    /**
     * Counts non-empty vanilla ingredients without looking at their item lists; a recipe without
     * any counts as one slot when the Mekanism input resolves, otherwise as zero.
     */
    public static int inputSlotCount(Recipe<?> recipe) {
        int vanilla = 0;
        for (Ingredient ingredient : recipe.getIngredients()) {
            if (!ingredient.isEmpty()) {
                vanilla++;
            }
        }
        if (vanilla > 0) {
            return vanilla;
        }
        return mekanismItemStackToItemStackInputs(recipe).isEmpty() ? 0 : 1;
    }

    /**
     * Both the recipe type and the block must be in the mekanism namespace. A direct substring
     * test comes first; the switch then covers block names that differ from the type path, e.g.
     * type "crushing" with a block path containing "crusher", or type "enriching" with
     * "enrichment_chamber".
     */
    public static boolean mekanismMachineMatchesRecipe(BlockState state, Recipe<?> recipe) {
        RecipeType<?> type = recipe.getType();
        ResourceLocation typeId = BuiltInRegistries.RECIPE_TYPE.getKey(type);
        if (typeId == null || !"mekanism".equals(typeId.getNamespace())) {
            return false;
        }
        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (blockId == null || !"mekanism".equals(blockId.getNamespace())) {
            return false;
        }
        String typePath = typeId.getPath();
        String blockPath = blockId.getPath();
        if (blockPath.contains(typePath)) {
            return true;
        }
        return switch (typePath) {
            case "crushing" -> blockPath.contains("crusher");
            case "enriching" -> blockPath.contains("enrichment");
            case "smelting" -> blockPath.contains("smelter") || blockPath.contains("smelting");
            case "compressing" -> blockPath.contains("compressor") || blockPath.contains("compressing");
            case "combining" -> blockPath.contains("combiner") || blockPath.contains("combining");
            case "purifying" -> blockPath.contains("purification") || blockPath.contains("purifying");
            case "injecting" -> blockPath.contains("injection") || blockPath.contains("injecting");
            case "infusing" -> blockPath.contains("infuser") || blockPath.contains("infusing");
            case "sawing" -> blockPath.contains("sawmill") || blockPath.contains("sawing");
            default -> false;
        };
    }

    /**
     * True for any mekanism block whose registry path contains "smelting" or "smelter"; recipe
     * types play no part here.
     */
    public static boolean isMekanismSmeltingMachine(BlockState state) {
        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (blockId == null || !"mekanism".equals(blockId.getNamespace())) {
            return false;
        }
        String path = blockId.getPath();
        return path.contains("smelting") || path.contains("smelter");
    }

    /**
     * The block entity type namespace is tried first, then the namespace of the block it sits on;
     * either one being mekanism is enough.
     */
    public static boolean isMekanismMachine(BlockEntity be) {
        if (be == null) {
            return false;
        }
        ResourceLocation typeId = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(be.getType());
        if (typeId != null && "mekanism".equals(typeId.getNamespace())) {
            return true;
        }
        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(be.getBlockState().getBlock());
        return blockId != null && "mekanism".equals(blockId.getNamespace());
    }

    /**
     * Three checks in turn: the block id, then the block entity type id, both needing a powah
     * namespace and a path containing "energizing" and "orb", then the class name alone.
     */
    public static boolean isPowahEnergizingOrb(BlockEntity be) {
        if (be == null) {
            return false;
        }
        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(be.getBlockState().getBlock());
        if (blockId != null && "powah".equals(blockId.getNamespace())) {
            String path = blockId.getPath();
            if (path.contains("energizing") && path.contains("orb")) {
                return true;
            }
        }
        ResourceLocation typeId = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(be.getType());
        if (typeId != null && "powah".equals(typeId.getNamespace())) {
            String path = typeId.getPath();
            if (path.contains("energizing") && path.contains("orb")) {
                return true;
            }
        }
        // The class-name test ignores namespaces and accepts both a CamelCase type name and a
        // dotted package path.
        String name = be.getClass().getName();
        return name.contains("EnergizingOrb") || name.contains("energizing.orb");
    }

    public static boolean isPowahEnergizingRecipe(Recipe<?> recipe) {
        if (recipe == null) {
            return false;
        }
        ResourceLocation typeId = BuiltInRegistries.RECIPE_TYPE.getKey(recipe.getType());
        // Only the recipe type decides: namespace powah and a path containing "energizing".
        return typeId != null && "powah".equals(typeId.getNamespace()) && typeId.getPath().contains("energizing");
    }

    /**
     * The orb takes one ingredient set and must finish it before the next one is inserted; all
     * other block entities report false.
     */
    public static boolean isSequentialOneAtATime(BlockEntity be) {
        return isPowahEnergizingOrb(be);
    }

    /**
     * Non-orb blocks are always ready. An orb is ready only when its inventory object resolves and
     * every slot reads empty; an orb whose inventory cannot be found is never ready.
     */
    public static boolean isReadyForNewCraft(BlockEntity be) {
        if (!isPowahEnergizingOrb(be)) {
            return true;
        }
        Object invObj = powahInventoryObject(be);
        return invObj != null && !powahInventoryHasItems(invObj);
    }

    /**
     * With an empty product any pulled stack is accepted. With a product set, a pulled stack of a
     * different item is written back into slot 0 and EMPTY is returned; if that write fails or the
     * method is absent, EMPTY is still returned.
     */
    public static ItemStack tryExtractPowahProduct(ServerLevel level, BlockEntity be, ItemStack product, int maxAmount) {
        ItemStack pulled = tryPullPowahFinishedOutput(level, be, maxAmount);
        if (pulled.isEmpty()) {
            return ItemStack.EMPTY;
        }
        if (!product.isEmpty() && !ItemStack.isSameItem(pulled, product) && pulled.getItem() != product.getItem()) {
            Object invObj = powahInventoryObject(be);
            Method setStack = invObj == null ? null : findPublicMethod(invObj.getClass(), "setStackInSlot",
                    int.class, ItemStack.class);
            if (setStack != null) {
                try {
                    setStack.invoke(invObj, 0, pulled);
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                }
            }
            return ItemStack.EMPTY;
        }
        return pulled;
    }

    /** Prefer {@link #tryExtractPowahProduct(ServerLevel, BlockEntity, ItemStack, int)}. */
    @Deprecated
    public static ItemStack tryExtractPowahProduct(BlockEntity be, ItemStack product, int maxAmount) {
        // Takes the level from the block entity; without a level, or on a client level, nothing is
        // pulled.
        if (be == null || !(be.getLevel() instanceof ServerLevel serverLevel)) {
            return ItemStack.EMPTY;
        }
        return tryExtractPowahProduct(serverLevel, be, product, maxAmount);
    }

    /**
     * Pulls only an actually completed Powah output: either the orb reports no active recipe, or only
     * slot 0 still holds an item.
     */
    public static ItemStack tryPullPowahFinishedOutput(ServerLevel level, BlockEntity be, int maxAmount) {
        // The inventory must be found and hold at least one item before any completion test is
        // made.
        if (!isPowahEnergizingOrb(be) || maxAmount <= 0) {
            return ItemStack.EMPTY;
        }
        Object invObj = powahInventoryObject(be);
        if (invObj == null || !powahInventoryHasItems(invObj)) {
            return ItemStack.EMPTY;
        }

        // A null from containRecipe, meaning the method was missing or failed, does not count as
        // finished; only the slot-0-only test can then allow the pull.
        Boolean containRecipe = powahContainRecipe(be);
        boolean finishedNoRecipe = containRecipe != null && !containRecipe;
        boolean onlyOutput = powahOnlyOutputFilled(invObj);
        if (!finishedNoRecipe && !onlyOutput) {
            return ItemStack.EMPTY;
        }

        // Removal is attempted in order: removeNext, then emptying slot 0 (only when slot 0 was
        // the sole filled slot), then a fake-player right click.
        ItemStack taken = powahRemoveNext(invObj);
        if (taken.isEmpty() && onlyOutput) {
            taken = powahSetSlotEmpty(invObj, 0);
        }
        if (taken.isEmpty() && level != null) {
            taken = powahFakePlayerRightClickPull(level, be.getBlockPos(), maxAmount);
            // The fake-player path already stops at maxAmount, so its result skips
            // powahLimitTaken.
            if (!taken.isEmpty()) {
                return taken;
            }
        }
        if (taken.isEmpty()) {
            return ItemStack.EMPTY;
        }
        // Stacks removed through the inventory can exceed maxAmount; powahLimitTaken puts the
        // surplus back.
        return powahLimitTaken(invObj, taken, maxAmount);
    }

    /** Prefer {@link #tryPullPowahFinishedOutput(ServerLevel, BlockEntity, int)}. */
    @Deprecated
    public static ItemStack tryPullPowahFinishedOutput(BlockEntity be, int maxAmount) {
        // Same level lookup as the other deprecated overload.
        if (be == null || !(be.getLevel() instanceof ServerLevel serverLevel)) {
            return ItemStack.EMPTY;
        }
        return tryPullPowahFinishedOutput(serverLevel, be, maxAmount);
    }

    @Nullable
    private static Boolean powahContainRecipe(BlockEntity be) {
        try {
            Method method = findPublicMethod(be.getClass(), "containRecipe");
            if (method == null) {
                return null;
            }
            Object value = method.invoke(be);
            return value instanceof Boolean bool ? bool : null;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Needs both getStackInSlot(int) and getSlots(); if either is missing the inventory reads as
     * empty, which isReadyForNewCraft then treats as idle.
     */
    private static boolean powahInventoryHasItems(Object invObj) {
        try {
            Method getStack = findPublicMethod(invObj.getClass(), "getStackInSlot", int.class);
            Method getSlots = findPublicMethod(invObj.getClass(), "getSlots");
            if (getStack == null || getSlots == null) {
                return false;
            }
            Object slotsObj = getSlots.invoke(invObj);
            if (!(slotsObj instanceof Integer slots)) {
                return false;
            }
            for (int slot = 0; slot < slots; slot++) {
                Object raw = getStack.invoke(invObj, slot);
                if (raw instanceof ItemStack stack && !stack.isEmpty()) {
                    return true;
                }
            }
            return false;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return false;
        }
    }

    /**
     * True only when slot 0 holds an item and every later slot is empty; slots [product, empty,
     * empty] give true, [empty, x, empty] or [product, x, empty] give false.
     */
    private static boolean powahOnlyOutputFilled(Object invObj) {
        try {
            Method getStack = findPublicMethod(invObj.getClass(), "getStackInSlot", int.class);
            Method getSlots = findPublicMethod(invObj.getClass(), "getSlots");
            if (getStack == null || getSlots == null) {
                return false;
            }
            Object slotsObj = getSlots.invoke(invObj);
            if (!(slotsObj instanceof Integer slots) || slots <= 0) {
                return false;
            }
            Object firstRaw = getStack.invoke(invObj, 0);
            if (!(firstRaw instanceof ItemStack firstStack) || firstStack.isEmpty()) {
                return false;
            }
            for (int slot = 1; slot < slots; slot++) {
                Object raw = getStack.invoke(invObj, slot);
                if (raw instanceof ItemStack stack && !stack.isEmpty()) {
                    return false;
                }
            }
            return true;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Whatever removeNext returns is used only if it is an ItemStack; any other value, a missing
     * method or an exception gives EMPTY.
     */
    private static ItemStack powahRemoveNext(Object invObj) {
        try {
            Method removeNext = findPublicMethod(invObj.getClass(), "removeNext");
            if (removeNext == null) {
                return ItemStack.EMPTY;
            }
            Object removed = removeNext.invoke(invObj);
            return removed instanceof ItemStack stack ? stack : ItemStack.EMPTY;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return ItemStack.EMPTY;
        }
    }

    /**
     * setSlotEmpty is expected to return the stack it removed; a non-ItemStack result counts as
     * nothing removed.
     */
    private static ItemStack powahSetSlotEmpty(Object invObj, int slot) {
        try {
            Method setEmpty = findPublicMethod(invObj.getClass(), "setSlotEmpty", int.class);
            if (setEmpty == null) {
                return ItemStack.EMPTY;
            }
            Object removed = setEmpty.invoke(invObj, slot);
            return removed instanceof ItemStack stack ? stack : ItemStack.EMPTY;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return ItemStack.EMPTY;
        }
    }

    /**
     * Splits an oversized stack: taken 5 with maxAmount 2 writes 3 back into slot 0 and returns 2.
     * If the write-back throws, the full uncapped stack is returned.
     */
    private static ItemStack powahLimitTaken(Object invObj, ItemStack taken, int maxAmount) {
        if (taken.isEmpty() || taken.getCount() <= maxAmount) {
            return taken;
        }
        ItemStack keep = taken.copyWithCount(taken.getCount() - maxAmount);
        ItemStack give = taken.copyWithCount(maxAmount);
        try {
            Method setStack = findPublicMethod(invObj.getClass(), "setStackInSlot", int.class, ItemStack.class);
            if (setStack != null) {
                setStack.invoke(invObj, 0, keep);
            }
            return give;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return taken;
        }
    }

    /**
     * Uses the level's shared fake player, so its inventory and main hand are cleared first;
     * anything found afterwards comes from this one click.
     */
    private static ItemStack powahFakePlayerRightClickPull(ServerLevel level, BlockPos pos, int maxAmount) {
        try {
            FakePlayer fake = FakePlayerFactory.getMinecraft(level);
            fake.getInventory().clearContent();
            fake.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            BlockState state = level.getBlockState(pos);
            // An empty-handed right click aimed at the centre of the block's top face; the
            // interaction result is ignored and success is judged only by what lands in the fake
            // player's inventory.
            BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
            state.useItemOn(ItemStack.EMPTY, level, fake, InteractionHand.MAIN_HAND, hit);
            ItemStack collected = ItemStack.EMPTY;
            int remaining = maxAmount;
            // Collects up to maxAmount of the first item kind found. With maxAmount 4, 3 X in slot
            // 0 and 2 X in slot 1, it takes 3 then 1, leaving 1 X for the drop below.
            for (int slot = 0; slot < fake.getInventory().getContainerSize() && remaining > 0; slot++) {
                ItemStack inSlot = fake.getInventory().getItem(slot);
                if (inSlot.isEmpty()) {
                    continue;
                }
                int take = Math.min(remaining, inSlot.getCount());
                ItemStack part = inSlot.split(take);
                if (collected.isEmpty()) {
                    collected = part;
                } else if (ItemStack.isSameItemSameComponents(collected, part)) {
                    collected.grow(part.getCount());
                } else {
                    // Items of a different kind are dropped at the block centre instead of being
                    // returned.
                    Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, part);
                }
                remaining -= take;
                if (inSlot.isEmpty()) {
                    // split leaves an empty stack behind, and the slot is reset to EMPTY.
                    fake.getInventory().setItem(slot, ItemStack.EMPTY);
                }
            }
            // Anything left beyond maxAmount is dropped at the block, and the shared fake player
            // is left with an empty inventory.
            Containers.dropContents(level, pos, fake.getInventory());
            fake.getInventory().clearContent();
            return collected;
        } catch (RuntimeException ignored) {
            // Only runtime exceptions are caught here, since no reflection is involved.
            return ItemStack.EMPTY;
        }
    }

    /**
     * Inserts a deliberate Powah set one item at a time; if any item is not accepted, every slot is
     * emptied again.
     */
    public static boolean tryInsertPowahCraftSet(BlockEntity be, List<ItemStack> ingredients) {
        // Requires an orb, a non-empty list and an idle inventory, so rollback can safely clear
        // every slot. Only addNext is required; getSlots and setSlotEmpty are needed for rollback,
        // and without them a partial insert stays in place.
        if (!isPowahEnergizingOrb(be) || ingredients == null || ingredients.isEmpty()) {
            return false;
        }
        if (!isReadyForNewCraft(be)) {
            return false;
        }
        Object invObj = powahInventoryObject(be);
        if (invObj == null) {
            return false;
        }
        Method addNext = findPublicMethod(invObj.getClass(), "addNext", ItemStack.class);
        Method setEmpty = findPublicMethod(invObj.getClass(), "setSlotEmpty", int.class);
        Method getSlots = findPublicMethod(invObj.getClass(), "getSlots");
        if (addNext == null) {
            return false;
        }
        List<ItemStack> placed = new ArrayList<>();
        try {
            for (ItemStack need : ingredients) {
                if (need.isEmpty()) {
                    continue;
                }
                // Each ingredient is inserted as a single item, whatever count the list entry
                // carries.
                Object result = addNext.invoke(invObj, need.copyWithCount(1));
                // A non-empty returned stack is taken as acceptance; an empty or non-ItemStack
                // result aborts the whole set.
                if (result instanceof ItemStack accepted && !accepted.isEmpty()) {
                    placed.add(need.copyWithCount(1));
                    continue;
                }
                rollbackPowahInsert(invObj, getSlots, setEmpty);
                return false;
            }
            // False when every listed stack was empty, because nothing was placed.
            return !placed.isEmpty();
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            rollbackPowahInsert(invObj, getSlots, setEmpty);
            return false;
        }
    }

    /**
     * Empties every slot, not only the ones filled by this insert; this relies on the caller
     * having required an idle orb beforehand.
     */
    private static void rollbackPowahInsert(Object invObj, @Nullable Method getSlots, @Nullable Method setEmpty) {
        if (getSlots == null || setEmpty == null) {
            return;
        }
        try {
            Object slotsObj = getSlots.invoke(invObj);
            if (!(slotsObj instanceof Integer slots)) {
                return;
            }
            for (int i = 0; i < slots; i++) {
                setEmpty.invoke(invObj, i);
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
    }

    @Nullable
    private static IItemHandler powahInventory(BlockEntity be) {
        Object inv = powahInventoryObject(be);
        return inv instanceof IItemHandler handler ? handler : null;
    }

    @Nullable
    private static Object powahInventoryObject(BlockEntity be) {
        try {
            Method getInventory = findPublicMethod(be.getClass(), "getInventory");
            if (getInventory != null) {
                Object inv = getInventory.invoke(be);
                if (inv != null) {
                    return inv;
                }
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
        Class<?> current = be.getClass();
        while (current != null && current != Object.class) {
            try {
                Field field = current.getDeclaredField("inv");
                field.setAccessible(true);
                return field.get(be);
            } catch (ReflectiveOperationException ignored) {
                current = current.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Takes the first listed item of each non-empty ingredient at count 1, e.g. the first item of
     * a tag-based ingredient. If any ingredient lists no items or starts with an empty stack, the
     * whole result is empty.
     */
    private static List<ItemStack> vanillaSamples(Recipe<?> recipe) {
        List<ItemStack> samples = new ArrayList<>();
        for (Ingredient ingredient : recipe.getIngredients()) {
            if (ingredient.isEmpty()) {
                continue;
            }
            ItemStack[] items = ingredient.getItems();
            if (items.length == 0 || items[0].isEmpty()) {
                return List.of();
            }
            samples.add(items[0].copyWithCount(1));
        }
        return samples;
    }

    /**
     * Calls getInput() on the recipe, then flattens getRepresentations() from that input; only
     * when this yields nothing does it try ingredient().getItems(). Any missing method or thrown
     * exception gives an empty list.
     */
    private static List<ItemStack> mekanismItemStackToItemStackInputs(Recipe<?> recipe) {
        try {
            Method getInput = findPublicMethod(recipe.getClass(), "getInput");
            if (getInput == null) {
                return List.of();
            }
            Object inputIngredient = getInput.invoke(recipe);
            if (inputIngredient == null) {
                return List.of();
            }
            List<ItemStack> stacks = new ArrayList<>();
            Method getRepresentations = findPublicMethod(inputIngredient.getClass(), "getRepresentations");
            if (getRepresentations != null) {
                Object representations = getRepresentations.invoke(inputIngredient);
                appendItemStacks(stacks, representations);
            }
            if (!stacks.isEmpty()) {
                return stacks;
            }
            Method ingredientMethod = findPublicMethod(inputIngredient.getClass(), "ingredient");
            if (ingredientMethod != null) {
                Object sized = ingredientMethod.invoke(inputIngredient);
                if (sized != null) {
                    Method getItems = findPublicMethod(sized.getClass(), "getItems");
                    if (getItems != null) {
                        appendItemStacks(stacks, getItems.invoke(sized));
                    }
                }
            }
            return stacks;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return List.of();
        }
    }

    /**
     * Accepts a single stack, an array of stacks, or a collection walked recursively, so nested
     * lists flatten into one list; other value types, nulls and empty stacks add nothing, and
     * every added stack has count 1.
     */
    private static void appendItemStacks(List<ItemStack> out, @Nullable Object value) {
        if (value == null) {
            return;
        }
        if (value instanceof ItemStack stack) {
            if (!stack.isEmpty()) {
                out.add(stack.copyWithCount(1));
            }
            return;
        }
        if (value instanceof ItemStack[] array) {
            for (ItemStack arrayStack : array) {
                if (arrayStack != null && !arrayStack.isEmpty()) {
                    out.add(arrayStack.copyWithCount(1));
                }
            }
            return;
        }
        if (value instanceof Collection<?> collection) {
            for (Object entry : collection) {
                appendItemStacks(out, entry);
            }
        }
    }

    @Nullable
    private static Method findPublicMethod(Class<?> type, String name, Class<?>... params) {
        Class<?> current = type;
        while (current != null && current != Object.class) {
            try {
                Method method = current.getMethod(name, params);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
                current = current.getSuperclass();
            }
        }
        return null;
    }
}
