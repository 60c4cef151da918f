/*
 * Checks the shapeless recipe type that wears down a tool instead of consuming it. The recipe is
 * built by parsing a compound tag through the mod's registered serializer codec. It is then
 * matched and assembled against a loaded server's world and registries. The tests check the
 * remainders: the tool's damage rises by the cost, a tool that reaches its maximum damage breaks,
 * other items leave their usual remainders, and the input stack itself stays unchanged.
 */
package cz.bravafen.recipe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import cz.bravafen.example.SlavesExample;
import cz.bravafen.registry.ModItems;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import org.junit.jupiter.api.Test;

class DurabilityShapelessRecipeTest {
    /**
     * One loaded example is shared by both tests for its server, overworld and registry access.
     */
    private static final SlavesExample EXAMPLE = SlavesExample.load();

    /**
     * Builds an ingredient or tool entry that names an item by id.
     */
    private static CompoundTag item(String id) {
        CompoundTag tag = new CompoundTag();
        tag.putString("item", id);
        return tag;
    }

    /** The recipe as its data file gives it to the registered serializer. */
    private static DurabilityShapelessRecipe load() {
        CompoundTag json = new CompoundTag();
        json.putString("category", "misc");
        CompoundTag result = new CompoundTag();
        result.putString("id", "minecraft:gold_nugget");
        result.putInt("count", 2);
        json.put("result", result);
        ListTag ingredients = new ListTag();
        ingredients.add(item("slaves:tin_snips"));
        ingredients.add(item("minecraft:iron_ingot"));
        ingredients.add(item("minecraft:milk_bucket"));
        json.put("ingredients", ingredients);
        json.put("tool", item("slaves:tin_snips"));
        // Each craft adds 20 damage to the tool.
        json.putInt("durability_cost", 20);
        // The serializer's map codec is used as a plain codec over NBT. getOrThrow fails the test
        // on any parse error.
        return ModRecipeSerializers.DURABILITY_SHAPELESS.get().codec().codec().parse(NbtOps.INSTANCE, (Tag) json).getOrThrow();
    }

    @Test
    void craftingReturnsTheToolWornByTheCostAndOtherRemaindersAsUsual() {
        DurabilityShapelessRecipe recipe = load();
        ItemStack snips = new ItemStack(ModItems.TIN_SNIPS.get());
        snips.setDamageValue(10);
        // The inputs are in a different order from the ingredient list, which a shapeless recipe
        // must still match.
        CraftingInput input = CraftingInput.of(3, 1, List.of(new ItemStack(Items.MILK_BUCKET), new ItemStack(Items.IRON_INGOT), snips));

        assertTrue(recipe.matches(input, EXAMPLE.server.overworld()));
        ItemStack made = recipe.assemble(input, EXAMPLE.server.registryAccess());
        assertTrue(made.is(Items.GOLD_NUGGET));
        assertEquals(2, made.getCount());
        List<ItemStack> left = recipe.getRemainingItems(input);
        // The milk bucket leaves an empty bucket, as it does in any crafting recipe.
        assertTrue(left.get(0).is(Items.BUCKET));
        assertTrue(left.get(1).isEmpty());
        assertTrue(left.get(2).is(ModItems.TIN_SNIPS.get()));
        // 10 existing damage + 20 cost = 30.
        assertEquals(30, left.get(2).getDamageValue());
        // The input snips keep damage 10, so the returned tool is a separate copy.
        assertEquals(10, snips.getDamageValue());
    }

    @Test
    void aToolReachingItsMaximumDamageBreaks() {
        DurabilityShapelessRecipe recipe = load();
        ItemStack snips = new ItemStack(ModItems.TIN_SNIPS.get());
        // (max − 20) + 20 reaches the maximum damage, so the tool breaks and its remainder slot is
        // empty.
        snips.setDamageValue(snips.getMaxDamage() - 20);
        CraftingInput input = CraftingInput.of(3, 1, List.of(snips, new ItemStack(Items.IRON_INGOT), new ItemStack(Items.MILK_BUCKET)));

        assertTrue(recipe.getRemainingItems(input).get(0).isEmpty());
        snips.setDamageValue(snips.getMaxDamage() - 21);
        // (max − 21) + 20 = max − 1, one short of breaking, so the tool comes back.
        assertEquals(snips.getMaxDamage() - 1, recipe.getRemainingItems(input).get(0).getDamageValue());
        // Without the milk bucket the grid lacks an ingredient and must not match.
        assertFalse(recipe.matches(CraftingInput.of(2, 1, List.of(snips, new ItemStack(Items.IRON_INGOT))), EXAMPLE.server.overworld()));
    }
}
