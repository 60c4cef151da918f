/*
 * Checks the hover text and glint of two mod items by building stacks by hand and reading back
 * their tooltip lines as plain strings. Each test first calls SlavesExample.load(), then compares
 * the whole list of lines, so an added, missing or reordered line fails the test as surely as
 * wrong wording does.
 */
package cz.bravafen.tooltip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import cz.bravafen.data.BoundSlaveData;
import cz.bravafen.example.SlavesExample;
import cz.bravafen.item.MiningDrillItem;
import cz.bravafen.item.MiningDrillMode;
import cz.bravafen.registry.ModDataComponents;
import cz.bravafen.registry.ModItems;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import org.junit.jupiter.api.Test;

class ItemTooltipsTest {
    /**
     * Calls appendHoverText directly with the empty context and the normal, non-advanced flag, so
     * only the item's own lines come back, without the stack name; each Component is flattened
     * with getString for plain string comparison.
     */
    private static List<String> hoverLines(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
        return lines.stream().map(Component::getString).toList();
    }

    @Test
    void boundSlaveShowsItsNameAndSavedProfessionAndGlintsOnlyWithOne() {
        SlavesExample.load();
        ItemStack fresh = new ItemStack(ModItems.BOUND_SLAVE.get());
        fresh.set(ModDataComponents.BOUND_SLAVE_DATA.get(), new BoundSlaveData("Tipo", "male/m_slave1"));
        assertEquals(List.of("Contains: Tipo"), hoverLines(fresh));
        assertFalse(fresh.getItem().isFoil(fresh));

        // Only the stack whose saved state holds a Profession entry gets the second line and the
        // glint; the stored value "lumberjack" is expected back capitalised as "Lumberjack".
        CompoundTag state = new CompoundTag();
        state.putString("Profession", "lumberjack");
        ItemStack recalled = new ItemStack(ModItems.BOUND_SLAVE.get());
        recalled.set(ModDataComponents.BOUND_SLAVE_DATA.get(), new BoundSlaveData("Tipo", "male/m_slave1", state));
        assertEquals(List.of("Contains: Tipo", "Profession: Lumberjack"), hoverLines(recalled));
        assertTrue(recalled.getItem().isFoil(recalled));
    }

    @Test
    void miningDrillShowsItsEnergyAsAFractionAndItsMode() {
        SlavesExample.load();
        ItemStack drill = new ItemStack(ModItems.MINING_DRILL.get());
        // 1500 FE is expected as "1.50 kFE", that is divided by 1000 with two decimals, shown over
        // a capacity of "64 kFE".
        MiningDrillItem.setStoredEnergy(drill, 1500);
        MiningDrillItem.setMode(drill, MiningDrillMode.FIVE_CUBE);
        assertEquals(List.of("Stored energy: 1.50 kFE/64 kFE", "Mode: 5x5x5"), hoverLines(drill));
        // Besides the text lines, the drill must also supply a tooltip image component.
        assertTrue(drill.getItem().getTooltipImage(drill).isPresent());
    }
}
