/*
 * Checks the per-endpoint pipe settings in two ways. The first test shows how the filter mode and
 * the filter slots together decide which stacks an endpoint imports. The second saves a configured
 * endpoint to a compound tag and loads it into a fresh one that already holds a filter item,
 * proving that mode, filter mode, the I/O flag and every filter slot come back as saved.
 */
package cz.bravafen.pipe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class PipeEndpointConfigTest {
    @Test
    void filterModesDecideWhatIsImported() {
        PipeEndpointConfig config = new PipeEndpointConfig();
        // A new config starts non-operational, and under its default filter mode an empty filter
        // admits every stack.
        assertFalse(config.isOperational());
        assertTrue(config.allowsImport(new ItemStack(Items.CARROT)));
        config.setFilterMode(PipeFilterMode.ALLOW);
        // ALLOW with an empty filter lists nothing, so even the carrot that was just admitted is
        // now refused.
        assertFalse(config.allowsImport(new ItemStack(Items.CARROT)));

        config.getFilter().set(3, new ItemStack(Items.CARROT));
        assertTrue(config.allowsImport(new ItemStack(Items.CARROT)));
        assertFalse(config.allowsImport(new ItemStack(Items.POTATO)));
        // BLOCK inverts the same list: the carrot listed in slot 3 is refused and the unlisted
        // potato passes.
        config.setFilterMode(PipeFilterMode.BLOCK);
        assertFalse(config.allowsImport(new ItemStack(Items.CARROT)));
        assertTrue(config.allowsImport(new ItemStack(Items.POTATO)));
    }

    @Test
    void saveAndLoadKeepModesAndFilterSlots() {
        RegistryAccess registries = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
        PipeEndpointConfig config = new PipeEndpointConfig();
        config.setMode(PipeEndpointMode.EXTRACT);
        config.setFilterMode(PipeFilterMode.ALLOW);
        config.setIoEnabled(true);
        config.getFilter().set(5, new ItemStack(Items.POTATO, 2));
        CompoundTag tag = new CompoundTag();
        config.save(tag, registries);

        PipeEndpointConfig loaded = new PipeEndpointConfig();
        // This carrot is set before load, so the test can check whether load keeps it.
        loaded.getFilter().set(0, new ItemStack(Items.CARROT));
        loaded.load(tag, registries);

        assertEquals(PipeEndpointMode.EXTRACT, loaded.getMode());
        assertEquals(PipeFilterMode.ALLOW, loaded.getFilterMode());
        // The saved I/O flag alone makes the loaded copy operational, since a new config starts
        // non-operational.
        assertTrue(loaded.isOperational());
        // Slot 0 held a carrot before load and is empty after it, so load overwrites every slot
        // rather than only the saved ones.
        assertTrue(loaded.getFilter().get(0).isEmpty());
        assertTrue(loaded.getFilter().get(5).is(Items.POTATO));
        // The count of 2 shows that whole stacks are saved, not just the item type.
        assertEquals(2, loaded.getFilter().get(5).getCount());
    }
}
