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
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent;
import org.junit.jupiter.api.Test;

class ModBrewingRecipesTest {
    @Test
    void healingPotionsBrewUpTheWarriorChain() {
        SlavesExample.load();
        PotionBrewing.Builder builder = new PotionBrewing.Builder();
        NeoForge.EVENT_BUS.post(new RegisterBrewingRecipesEvent(builder));
        PotionBrewing brewing = builder.build();
        ItemStack leaf = new ItemStack(ModItems.CRIMSON_LEAF.get());

        ItemStack small = brewing.mix(leaf, PotionContents.createItemStack(Items.POTION, Potions.STRONG_HEALING));
        assertTrue(small.is(ModItems.SMALL_HEALING_POTION.get()));
        assertFalse(brewing.hasMix(PotionContents.createItemStack(Items.POTION, Potions.HEALING), leaf));
        ItemStack medium = brewing.mix(new ItemStack(Items.GOLDEN_APPLE), small);
        assertTrue(medium.is(ModItems.MEDIUM_HEALING_POTION.get()));
        assertTrue(brewing.mix(new ItemStack(Items.DRAGON_BREATH), medium).is(ModItems.LARGE_HEALING_POTION.get()));
        assertFalse(brewing.hasMix(small, new ItemStack(Items.DRAGON_BREATH)));
    }
}
