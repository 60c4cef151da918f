/*
 * Checks the brewing chain for the mod's healing potions on the example server's brewing table. A
 * crimson leaf turns a vanilla strong healing potion into the small potion, a golden apple turns
 * small into medium, and dragon's breath turns medium into large.
 */
package cz.bravafen.event;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.bravafen.example.SlavesExample;
import cz.bravafen.registry.ModItems;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import org.junit.jupiter.api.Test;

class ModBrewingRecipesTest {
    @Test
    void healingPotionsBrewUpTheWarriorChain() {
        PotionBrewing brewing = SlavesExample.load().server.potionBrewing();
        ItemStack leaf = new ItemStack(ModItems.CRIMSON_LEAF.get());

        ItemStack small = brewing.mix(leaf, PotionContents.createItemStack(Items.POTION, Potions.STRONG_HEALING));
        assertTrue(small.is(ModItems.SMALL_HEALING_POTION.get()));
        // Only the strong vanilla potion takes the leaf; a plain healing potion has no mix with
        // it.
        assertFalse(brewing.hasMix(PotionContents.createItemStack(Items.POTION, Potions.HEALING), leaf));
        ItemStack medium = brewing.mix(new ItemStack(Items.GOLDEN_APPLE), small);
        assertTrue(medium.is(ModItems.MEDIUM_HEALING_POTION.get()));
        assertTrue(brewing.mix(new ItemStack(Items.DRAGON_BREATH), medium).is(ModItems.LARGE_HEALING_POTION.get()));
        // Dragon's breath does nothing to a small potion, so no tier can be skipped.
        assertFalse(brewing.hasMix(small, new ItemStack(Items.DRAGON_BREATH)));
    }
}
