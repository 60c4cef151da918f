/*
 * Finds item-handler drawer blocks of one optional mod inside a single chunk and moves items into
 * and out of them. Every chunk-wide query starts from collectDrawersInChunk, which walks all block
 * positions and keeps those passing isItemDrawer. The finders then rank the hits by squared
 * distance from a point, and the withdrawals sort them nearest first. Acceptance checks and
 * deposits share one rule based on simulated inserts: a slot already holding the same item with
 * the same components wins over an empty slot. The chunk-wide queries return an empty, zero, false
 * or null result when the mod is not loaded, and no state is kept between calls.
 */
package cz.bravafen.farming;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Integrace FunctionalStorage drawerů jako úložiště farmáře.
 */
public final class DrawerStorage {
    /**
     * Both the loaded-mod check and the namespace test in isItemDrawer compare against this id, so
     * a block only counts when its registry namespace equals it.
     */
    private static final String FUNCTIONAL_STORAGE_MOD_ID = "functionalstorage";

    /**
     * Holds only static helpers, so no instances are created.
     */
    private DrawerStorage() {
    }

    /**
     * The mod list is queried on every call and not cached; every chunk scan, finder and
     * withdrawal starts with this test, and isItemDrawer repeats it for each position.
     */
    public static boolean isEnabled() {
        return ModList.get().isLoaded(FUNCTIONAL_STORAGE_MOD_ID);
    }

    /**
     * Scans every block column of the chunk across the full build height, e.g. 16 × 16 × 384 =
     * 98,304 positions in a world 384 blocks tall. Each finder and each withdraw calls this again,
     * so callers inside loops pay this every time.
     */
    public static List<BlockPos> collectDrawersInChunk(ServerLevel level, ChunkPos chunk) {
        List<BlockPos> drawers = new ArrayList<>();
        // Without the mod no block can pass isItemDrawer, so the scan is skipped outright.
        if (!isEnabled()) {
            return drawers;
        }

        // The upper bound is exclusive, matching the y < maxY test below; e.g. minY -64 and maxY
        // 320 visit y -64 through 319.
        int minY = level.getMinBuildHeight();
        int maxY = level.getMaxBuildHeight();
        // The chunk's min and max block coordinates are both inclusive, giving 16 columns per
        // axis.
        for (int x = chunk.getMinBlockX(); x <= chunk.getMaxBlockX(); x++) {
            for (int z = chunk.getMinBlockZ(); z <= chunk.getMaxBlockZ(); z++) {
                for (int y = minY; y < maxY; y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (isItemDrawer(level, pos)) {
                      drawers.add(pos.immutable());
                    }
                }
            }
        }

        // The list is ordered by x, then z, then ascending y; the finders replace their pick only
        // on a strictly smaller distance, so on a tie the earlier position in this order stays.
        return drawers;
    }

    /**
     * Returns the drawer whose block centre is closest to from, whether or not it has room, or
     * null when the chunk has none or the mod is absent.
     */
    @Nullable
    public static BlockPos findNearestDrawer(ServerLevel level, ChunkPos chunk, Vec3 from) {
        if (!isEnabled()) {
            return null;
        }

        BlockPos nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (BlockPos drawerPos : collectDrawersInChunk(level, chunk)) {
            // Squared distance avoids a square root and keeps the same ordering as true distance.
            double distance = from.distanceToSqr(Vec3.atCenterOf(drawerPos));
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = drawerPos;
            }
        }
        return nearest;
    }

    /**
     * Stops at the first drawer that would take at least one item of the stack, ignoring distance
     * and priority; an empty stack always yields false.
     */
    public static boolean hasAcceptingDrawer(ServerLevel level, ChunkPos chunk, ItemStack stack) {
        if (!isEnabled() || stack.isEmpty()) {
            return false;
        }
        for (BlockPos drawerPos : collectDrawersInChunk(level, chunk)) {
            if (canAccept(level, drawerPos, stack)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives the same answer as the chunk-only overload, but through the ranked search, so every
     * drawer is checked instead of stopping early.
     */
    public static boolean hasAcceptingDrawer(ServerLevel level, ChunkPos chunk, Vec3 from, ItemStack stack) {
        return findNearestAcceptingDrawer(level, chunk, from, stack) != null;
    }

    /**
     * Ranks by priority first and distance second, so a drawer already holding the item with room
     * beats any drawer that offers only an empty slot. E.g. a matching drawer at squared distance
     * 100 wins over an empty one at 4.
     */
    @Nullable
    public static BlockPos findNearestAcceptingDrawer(ServerLevel level, ChunkPos chunk, Vec3 from, ItemStack stack) {
        if (!isEnabled() || stack.isEmpty()) {
            return null;
        }

        BlockPos nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        // Starting at Integer.MAX_VALUE lets the first accepting drawer win on priority alone.
        int bestPriority = Integer.MAX_VALUE;
        for (BlockPos drawerPos : collectDrawersInChunk(level, chunk)) {
            IItemHandler handler = getItemHandler(level, drawerPos);
            if (handler == null) {
                continue;
            }

            int priority = getAcceptPriority(handler, stack);
            // A negative priority means no slot would take any of the stack.
            if (priority < 0) {
                continue;
            }

            double distance = from.distanceToSqr(Vec3.atCenterOf(drawerPos));
            // When both priority and distance tie, the earlier drawer in scan order is kept.
            if (priority < bestPriority || (priority == bestPriority && distance < nearestDistance)) {
                bestPriority = priority;
                nearestDistance = distance;
                nearest = drawerPos;
            }
        }
        return nearest;
    }

    /**
     * Inserts for real into the drawer at drawerPos and returns whatever did not fit, working on a
     * copy of the stack. A missing handler or an empty stack returns the given stack object
     * itself. The mod-loaded check is not applied here.
     */
    public static ItemStack deposit(ServerLevel level, BlockPos drawerPos, ItemStack stack) {
        IItemHandler handler = getItemHandler(level, drawerPos);
        if (handler == null || stack.isEmpty()) {
            return stack;
        }

        ItemStack remaining = stack.copy();
        int preferredSlot = findPreferredSlot(handler, remaining);
        // With -1, when no slot would take anything, the sweep below still tries every slot.
        if (preferredSlot >= 0) {
            remaining = handler.insertItem(preferredSlot, remaining, false);
        }

        for (int slot = 0; slot < handler.getSlots() && !remaining.isEmpty(); slot++) {
            // The preferred slot has already had its insert, so it is not tried a second time.
            if (slot == preferredSlot) {
                continue;
            }
            remaining = handler.insertItem(slot, remaining, false);
        }

        return remaining;
    }

    /**
     * By default one item is kept behind in each drawer.
     */
    public static int withdrawMatching(ServerLevel level, ChunkPos chunk, Vec3 from, ItemStack template, int maxAmount) {
        return withdrawMatching(level, chunk, from, template, maxAmount, 1);
    }

    /**
     * Returns the total actually extracted. The reserve is handed to each drawer's withdrawal
     * separately, so it applies per drawer; e.g. with maxAmount 10, if the nearest drawer yields
     * 6, the next call receives maxAmount 4.
     */
    public static int withdrawMatching(ServerLevel level, ChunkPos chunk, Vec3 from, ItemStack template, int maxAmount, int reserveInSource) {
        if (!isEnabled() || maxAmount <= 0 || template.isEmpty()) {
            return 0;
        }

        int withdrawn = 0;
        // Drawers are visited nearest first; each gives what it can above its reserve before
        // moving on to the next.
        List<BlockPos> drawers = collectDrawersInChunk(level, chunk);
        // The sort key is the squared distance to each block centre; the list is newly built by
        // the scan, so sorting it in place affects no other caller.
        drawers.sort(Comparator.comparingDouble(pos -> from.distanceToSqr(Vec3.atCenterOf(pos))));
        for (BlockPos drawerPos : drawers) {
            // No further drawers are asked once the target amount is reached.
            if (withdrawn >= maxAmount) {
                break;
            }
            withdrawn += withdrawFromDrawer(level, drawerPos, template, maxAmount - withdrawn, reserveInSource);
        }
        return withdrawn;
    }

    /**
     * No reserve is considered here: a drawer qualifies as soon as any slot holds the same item
     * with the same components, even if it holds just one.
     */
    @Nullable
    public static BlockPos findNearestDrawerContaining(ServerLevel level, ChunkPos chunk, Vec3 from, ItemStack template) {
        if (!isEnabled() || template.isEmpty()) {
            return null;
        }

        BlockPos nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (BlockPos drawerPos : collectDrawersInChunk(level, chunk)) {
            IItemHandler handler = getItemHandler(level, drawerPos);
            if (handler == null || !containsMatchingItem(handler, template)) {
                continue;
            }

            double distance = from.distanceToSqr(Vec3.atCenterOf(drawerPos));
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = drawerPos;
            }
        }
        return nearest;
    }

    /**
     * Requires an exact item and component match, so stacks of the same item carrying different
     * data do not match.
     */
    private static boolean containsMatchingItem(IItemHandler handler, ItemStack template) {
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            ItemStack existing = handler.getStackInSlot(slot);
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, template)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The drawer's total of matching items, counted by SeedStorage, is turned by
     * SeedStorage.maxWithdrawable, together with maxAmount and the reserve, into an allowance;
     * matching slots are then drained in index order until that allowance is met.
     */
    private static int withdrawFromDrawer(ServerLevel level, BlockPos drawerPos, ItemStack template, int maxAmount, int reserveInSource) {
        IItemHandler handler = getItemHandler(level, drawerPos);
        if (handler == null || maxAmount <= 0) {
            return 0;
        }

        int allowed = SeedStorage.maxWithdrawable(
            SeedStorage.countMatchingItems(handler, template),
            maxAmount,
            reserveInSource
        );
        if (allowed <= 0) {
            return 0;
        }

        int withdrawn = 0;
        for (int slot = 0; slot < handler.getSlots() && withdrawn < allowed; slot++) {
            ItemStack existing = handler.getStackInSlot(slot);
            if (existing.isEmpty() || !ItemStack.isSameItemSameComponents(existing, template)) {
                continue;
            }

            // Asks only for what is still allowed; extractItem may return fewer, so the count
            // actually returned is what gets added.
            ItemStack extracted = handler.extractItem(slot, allowed - withdrawn, false);
            withdrawn += extracted.getCount();
        }
        return withdrawn;
    }

    /**
     * Sums the matching items over every drawer with a handler; no reserve is subtracted.
     */
    public static int countMatching(ServerLevel level, ChunkPos chunk, ItemStack template) {
        if (!isEnabled() || template.isEmpty()) {
            return 0;
        }
        int count = 0;
        for (BlockPos drawerPos : collectDrawersInChunk(level, chunk)) {
            IItemHandler handler = getItemHandler(level, drawerPos);
            if (handler != null) {
                count += SeedStorage.countMatchingItems(handler, template);
            }
        }
        return count;
    }

    /**
     * Kolik jakékoli položky z tagu má chunk v drawerech celkem.
     */
    public static int countFirstMatchingTag(ServerLevel level, ChunkPos chunk, TagKey<Item> tag) {
        // Every slot of every drawer whose item carries the tag adds its full count, so different
        // items from one tag are summed together.
        if (!isEnabled()) {
            return 0;
        }
        int count = 0;
        for (BlockPos drawerPos : collectDrawersInChunk(level, chunk)) {
            IItemHandler handler = getItemHandler(level, drawerPos);
            if (handler != null) {
                count += countFirstMatchingTagItems(handler, tag);
            }
        }
        return count;
    }

    /**
     * Vybere z drawerů položky daného tagu (nejbližší drawery první). Vrací skutečně vytaženo.
     */
    public static int withdrawFirstMatchingTag(ServerLevel level, ChunkPos chunk, Vec3 from, TagKey<Item> tag, int maxAmount, int reserveInSource) {
        // Follows the same nearest-first walk as withdrawMatching, but any item in the tag
        // qualifies and the reserve is kept in each slot rather than in each drawer's total.
        if (!isEnabled() || maxAmount <= 0) {
            return 0;
        }
        int withdrawn = 0;
        List<BlockPos> drawers = collectDrawersInChunk(level, chunk);
        drawers.sort(Comparator.comparingDouble(pos -> from.distanceToSqr(Vec3.atCenterOf(pos))));
        for (BlockPos drawerPos : drawers) {
            if (withdrawn >= maxAmount) {
                break;
            }
            withdrawn += withdrawFirstMatchingTagFromDrawer(level, drawerPos, tag, maxAmount - withdrawn, reserveInSource);
        }
        return withdrawn;
    }

    /**
     * Counts across all slots, so e.g. 5 of one tagged item and 3 of another give 8.
     */
    private static int countFirstMatchingTagItems(IItemHandler handler, TagKey<Item> tag) {
        int count = 0;
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            ItemStack stack = handler.getStackInSlot(slot);
            if (!stack.isEmpty() && stack.is(tag)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /**
     * Each matching slot keeps the reserve: a slot of 5 with reserve 1 gives up to 4, and a slot
     * of 1 gives nothing. Slots are visited in index order until maxAmount is reached.
     */
    private static int withdrawFirstMatchingTagFromDrawer(ServerLevel level, BlockPos drawerPos, TagKey<Item> tag, int maxAmount, int reserveInSource) {
        IItemHandler handler = getItemHandler(level, drawerPos);
        if (handler == null || maxAmount <= 0) {
            return 0;
        }
        int withdrawn = 0;
        for (int slot = 0; slot < handler.getSlots() && withdrawn < maxAmount; slot++) {
            ItemStack existing = handler.getStackInSlot(slot);
            if (existing.isEmpty() || !existing.is(tag)) {
                continue;
            }
            // Math.max clamps to zero when a slot holds fewer items than the reserve, e.g. 2 items
            // with reserve 3.
            int allowed = Math.max(0, existing.getCount() - reserveInSource);
            if (allowed <= 0) {
                continue;
            }
            ItemStack extracted = handler.extractItem(slot, Math.min(maxAmount - withdrawn, allowed), false);
            withdrawn += extracted.getCount();
        }
        return withdrawn;
    }

    /**
     * True when a simulated insert shows that some slot would take at least one item; nothing is
     * inserted. Any block with an item handler is accepted here, drawer or not.
     */
    public static boolean canAccept(ServerLevel level, BlockPos drawerPos, ItemStack stack) {
        IItemHandler handler = getItemHandler(level, drawerPos);
        return handler != null && getAcceptPriority(handler, stack) >= 0;
    }

    /**
     * True pro bloky FunctionalStorage s item handlerem, mimo vyloučené typy.
     */
    public static boolean isItemDrawer(ServerLevel level, BlockPos pos) {
        if (!isEnabled()) {
            return false;
        }
        BlockState state = level.getBlockState(pos);
        // Only blocks registered under the mod's namespace pass; other item-handler blocks in the
        // chunk are ignored.
        if (!FUNCTIONAL_STORAGE_MOD_ID.equals(state.getBlock().builtInRegistryHolder().key().location().getNamespace())) {
            return false;
        }
        // Excluded block ids are dropped before the costlier capability lookup.
        if (isExcludedBlock(state.getBlock().builtInRegistryHolder().key().location())) {
            return false;
        }
        // Blocks of the mod that expose no item handler fail here.
        return getItemHandler(level, pos) != null;
    }

    /**
     * Looks up the block's item-handler capability with a null side, passing the block entity only
     * when the state has one; null means the position exposes no item handler.
     */
    @Nullable
    private static IItemHandler getItemHandler(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        BlockEntity blockEntity = state.hasBlockEntity() ? level.getBlockEntity(pos) : null;
        return level.getCapability(Capabilities.ItemHandler.BLOCK, pos, state, blockEntity, null);
    }

    /**
     * Any id whose path contains fluid or controller anywhere is excluded, while the other two ids
     * must match exactly.
     */
    private static boolean isExcludedBlock(ResourceLocation blockId) {
        String path = blockId.getPath();
        return path.contains("fluid")
            || path.contains("controller")
            || path.equals("ender_drawer")
            || path.equals("armory_cabinet");
    }

    /**
     * 0 = stejná položka už je v draweru a vejde se, 1 = volný slot, -1 = nelze.
     */
    private static int getAcceptPriority(IItemHandler handler, ItemStack stack) {
        // Each insert simulation uses a fresh copy, and a slot counts as accepting when the
        // returned remainder is smaller than the stack, i.e. at least one item would fit.
        boolean acceptsEmpty = false;
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            ItemStack existing = handler.getStackInSlot(slot);
            // A matching slot with room ends the search at once with 0; a full matching slot is
            // skipped and is not treated as empty.
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)) {
                if (handler.insertItem(slot, stack.copy(), true).getCount() < stack.getCount()) {
                    return 0;
                }
                continue;
            }
            // An empty slot only sets the fallback flag; the scan continues in case a later slot
            // already holds the item.
            if (existing.isEmpty() && handler.insertItem(slot, stack.copy(), true).getCount() < stack.getCount()) {
                acceptsEmpty = true;
            }
        }
        return acceptsEmpty ? 1 : -1;
    }

    /**
     * Uses the same rule as getAcceptPriority but returns a slot index: the first matching slot
     * with room, else the first empty slot that would take some of the stack, else -1. E.g. slots
     * [empty, same item with room] give 1, not 0.
     */
    private static int findPreferredSlot(IItemHandler handler, ItemStack stack) {
        int emptySlot = -1;
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            ItemStack existing = handler.getStackInSlot(slot);
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)) {
                if (handler.insertItem(slot, stack.copy(), true).getCount() < stack.getCount()) {
                    return slot;
                }
                continue;
            }
            // Only the first accepting empty slot is kept, and later empty slots are not simulated
            // once one has been found.
            if (existing.isEmpty() && emptySlot < 0
                && handler.insertItem(slot, stack.copy(), true).getCount() < stack.getCount()) {
                emptySlot = slot;
            }
        }
        return emptySlot;
    }
}
