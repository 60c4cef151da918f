/*
 * Checks the in-memory item store. Deposits merge by item and data components into long counts,
 * and a withdrawal returns at most one stack. A save to NBT and load keeps counts above a stack,
 * and drop creation splits each entry into stack-sized pieces and empties the inventory.
 */
package cz.bravafen.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import org.junit.jupiter.api.Test;

class StorageInventoryTest {
    /**
     * Registry access built from the built-in registries is enough to encode and decode item
     * stacks in save and load.
     */
    private static final RegistryAccess REGISTRIES = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);

    /**
     * Custom data makes these carrots a separate entry from plain carrots with the same item.
     */
    private static ItemStack marked(int count) {
        ItemStack stack = new ItemStack(Items.CARROT, count);
        CompoundTag tag = new CompoundTag();
        tag.putString("mark", "x");
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    @Test
    void depositsMergeByItemAndComponentsAndWithdrawIsCappedByOneStack() {
        StorageInventory inventory = new StorageInventory();
        inventory.deposit(new ItemStack(Items.CARROT, 150));
        inventory.deposit(new ItemStack(Items.CARROT, 50));
        inventory.deposit(marked(3));

        // 150 + 50 = 200 in one entry, even though 150 alone exceeds a stack.
        assertEquals(200, inventory.getStoredCount(new ItemStack(Items.CARROT)));
        assertEquals(3, inventory.getStoredCount(marked(1)));

        ItemStack taken = inventory.withdraw(new ItemStack(Items.CARROT), 100);
        // 100 were asked for but only one carrot stack of 64 is returned.
        assertEquals(64, taken.getCount());
        // 200 − 64 = 136.
        assertEquals(136, inventory.getStoredCount(new ItemStack(Items.CARROT)));

        // Asking for 10 when only 3 are held returns all 3.
        assertEquals(3, inventory.withdraw(marked(1), 10).getCount());
        assertEquals(0, inventory.getStoredCount(marked(1)));
        // The marked entry disappears once empty, leaving only the plain carrots.
        assertEquals(1, inventory.getSortedEntries().size());
    }

    @Test
    void saveAndLoadKeepLongCountsAndDropsSplitIntoStacks() {
        StorageInventory inventory = new StorageInventory();
        inventory.deposit(new ItemStack(Items.POTATO, 64));
        inventory.deposit(new ItemStack(Items.POTATO, 64));
        inventory.deposit(new ItemStack(Items.POTATO, 22));
        inventory.deposit(marked(5));

        CompoundTag tag = new CompoundTag();
        inventory.save(tag, REGISTRIES);
        StorageInventory loaded = new StorageInventory();
        loaded.load(tag, REGISTRIES);

        // 64 + 64 + 22 = 150 survive as one count.
        assertEquals(150, loaded.getStoredCount(new ItemStack(Items.POTATO)));
        assertEquals(5, loaded.getStoredCount(marked(1)));

        List<ItemStack> drops = loaded.createDropStacks();
        // The 150 potatoes split into 64, 64 and 22, followed by the 5 marked carrots.
        assertEquals(List.of(64, 64, 22, 5), drops.stream().map(ItemStack::getCount).toList());
        // Creating the drops also empties the inventory.
        assertTrue(loaded.isEmpty());
    }
}
