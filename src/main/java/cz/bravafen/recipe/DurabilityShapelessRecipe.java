/*
 * Defines a shapeless crafting recipe that also knows which ingredient is a tool and how much
 * damage each craft costs it. Data files are read through CODEC and network sync goes through
 * STREAM_CODEC, and both build instances with the same constructor. Matching and assembly come
 * from ShapelessRecipe, while this class decides what each grid slot gets back after a craft. The
 * encode and decode methods share one field order.
 */
package cz.bravafen.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapelessRecipe;

/**
 * Shapeless crafting recipe whose ingredients include a tool. The tool is not used up: it comes
 * back with durabilityCost more damage, and breaks when that reaches its maximum damage.
 */
public class DurabilityShapelessRecipe extends ShapelessRecipe {
    /**
     * "ingredients" lists every ingredient, the tool included; "tool" names which of them is the
     * tool. The cost defaults to one point of damage per craft.
     */
    public static final MapCodec<DurabilityShapelessRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.STRING.optionalFieldOf("group", "").forGetter(ShapelessRecipe::getGroup),
            CraftingBookCategory.CODEC.fieldOf("category").orElse(CraftingBookCategory.MISC).forGetter(ShapelessRecipe::category),
            ItemStack.STRICT_CODEC.fieldOf("result").forGetter(recipe -> recipe.result),
            Ingredient.CODEC_NONEMPTY.listOf().fieldOf("ingredients").forGetter(ShapelessRecipe::getIngredients),
            Ingredient.CODEC_NONEMPTY.fieldOf("tool").forGetter(DurabilityShapelessRecipe::tool),
            Codec.INT.optionalFieldOf("durability_cost", 1).forGetter(DurabilityShapelessRecipe::durabilityCost)
    ).apply(instance, DurabilityShapelessRecipe::new));

    /**
     * Encode and decode must stay in step: a field added to one has to be added at the same
     * position in the other, or every later field is read wrong.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DurabilityShapelessRecipe> STREAM_CODEC = StreamCodec.of(
            DurabilityShapelessRecipe::encode,
            DurabilityShapelessRecipe::decode
    );

    /**
     * The codecs read the result from this field; the superclass is given the same stack.
     */
    private final ItemStack result;
    private final Ingredient tool;
    private final int durabilityCost;

    public DurabilityShapelessRecipe(String group, CraftingBookCategory category, ItemStack result,
                                     List<Ingredient> ingredients, Ingredient tool, int durabilityCost) {
        // Copies the ingredient list into the NonNullList the superclass constructor takes, with
        // EMPTY as its default element.
        super(group, category, result, NonNullList.of(Ingredient.EMPTY, ingredients.toArray(Ingredient[]::new)));
        this.result = result;
        this.tool = tool;
        this.durabilityCost = durabilityCost;
    }

    public Ingredient tool() {
        return tool;
    }

    public int durabilityCost() {
        return durabilityCost;
    }

    /**
     * The tool is checked first, so a tool with its own crafting remainder is still damaged by
     * the recipe's cost. Other ingredients leave their usual remainders.
     */
    @Override
    public NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
        // Entries line up one-to-one with the input's slots, so empty slots and consumed
        // ingredients stay EMPTY.
        NonNullList<ItemStack> remaining = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            // A stack that matches the tool but cannot take damage skips this branch and is
            // treated like any other ingredient.
            if (!stack.isEmpty() && stack.isDamageableItem() && tool.test(stack)) {
                // Only one item per slot is used in a craft, so only one comes back damaged. With
                // a maximum damage of 250 and a cost of 1, damage 248 returns at 249, and damage
                // 249 reaches 250 and yields EMPTY.
                ItemStack damaged = stack.copyWithCount(1);
                damaged.setDamageValue(stack.getDamageValue() + durabilityCost);
                // A tool reaching its maximum damage breaks and is not returned.
                remaining.set(i, damaged.getDamageValue() < damaged.getMaxDamage() ? damaged : ItemStack.EMPTY);
            } else if (stack.getItem().hasCraftingRemainingItem(stack)) {
                // Covers ordinary remainders, such as a container left behind by a filled item.
                remaining.set(i, stack.getItem().getCraftingRemainingItem(stack));
            }
        }
        return remaining;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipeSerializers.DURABILITY_SHAPELESS.get();
    }

    private static void encode(RegistryFriendlyByteBuf buf, DurabilityShapelessRecipe recipe) {
        buf.writeUtf(recipe.getGroup());
        buf.writeEnum(recipe.category());
        ItemStack.STREAM_CODEC.encode(buf, recipe.result);
        // The count comes first so decode can size its list before reading the ingredients.
        buf.writeVarInt(recipe.getIngredients().size());
        for (Ingredient ingredient : recipe.getIngredients()) {
            Ingredient.CONTENTS_STREAM_CODEC.encode(buf, ingredient);
        }
        // The tool is written on its own after the list, even though it is also one of the
        // ingredients, because decode reads it at exactly this point.
        Ingredient.CONTENTS_STREAM_CODEC.encode(buf, recipe.tool);
        buf.writeVarInt(recipe.durabilityCost);
    }

    private static DurabilityShapelessRecipe decode(RegistryFriendlyByteBuf buf) {
        String group = buf.readUtf();
        CraftingBookCategory category = buf.readEnum(CraftingBookCategory.class);
        ItemStack result = ItemStack.STREAM_CODEC.decode(buf);
        int count = buf.readVarInt();
        NonNullList<Ingredient> ingredients = NonNullList.withSize(count, Ingredient.EMPTY);
        for (int i = 0; i < count; i++) {
            ingredients.set(i, Ingredient.CONTENTS_STREAM_CODEC.decode(buf));
        }
        Ingredient tool = Ingredient.CONTENTS_STREAM_CODEC.decode(buf);
        // Arguments are evaluated left to right, so the cost is read last, after the tool,
        // matching the order encode wrote them.
        return new DurabilityShapelessRecipe(group, category, result, ingredients, tool, buf.readVarInt());
    }
}
