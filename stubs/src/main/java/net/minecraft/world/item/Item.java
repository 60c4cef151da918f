// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.ItemAbility;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

// Components come from the Properties; the description id comes from the registry key.
public class Item implements ItemLike {
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    public static final ResourceLocation BASE_ATTACK_DAMAGE_ID = ResourceLocation.withDefaultNamespace("base_attack_damage");
    public static final ResourceLocation BASE_ATTACK_SPEED_ID = ResourceLocation.withDefaultNamespace("base_attack_speed");

    private final Holder.Reference<Item> builtInRegistryHolder = BuiltInRegistries.ITEM.createIntrusiveHolder(this);
    private final DataComponentMap components;
    @Nullable
    private final Item craftingRemainingItem;
    @Nullable
    private String descriptionId;
    private final boolean fireResistant;

    public Item(Properties properties) {
        this.components = properties.components.build();
        this.craftingRemainingItem = properties.craftingRemainingItem;
        this.fireResistant = properties.fireResistant;
    }

    public static Item byBlock(Block block) { return BY_BLOCK.getOrDefault(block, Items.AIR); }

    @Override
    public Item asItem() { return this; }

    public Holder.Reference<Item> builtInRegistryHolder() { return builtInRegistryHolder; }

    public DataComponentMap components() { return components; }

    protected String getOrCreateDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
            // An unregistered item gets "item.unregistered" here, whereas the game's
            // Util.makeDescriptionId gives "item.unregistered_sadface".
            descriptionId = id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
        }
        return descriptionId;
    }

    public String getDescriptionId() { return getOrCreateDescriptionId(); }

    public String getDescriptionId(ItemStack stack) { return getDescriptionId(); }

    public Component getDescription() { return Component.translatable(getDescriptionId()); }

    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId(stack)); }

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {}

    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) { return Optional.empty(); }

    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity interactionTarget, InteractionHand usedHand) { return InteractionResult.PASS; }

    /**
     * This always returns false here, while the game's default shows the glint when the stack is
     * enchanted.
     */
    public boolean isFoil(ItemStack stack) { return false; }

    public boolean isBarVisible(ItemStack stack) { return stack.isDamaged(); }

    public int getBarWidth(ItemStack stack) { return Math.round(13.0F - stack.getDamageValue() * 13.0F / stack.getMaxDamage()); }

    public int getBarColor(ItemStack stack) {
        float health = Math.max(0.0F, (stack.getMaxDamage() - (float) stack.getDamageValue()) / stack.getMaxDamage());
        return java.awt.Color.HSBtoRGB(health / 3.0F, 1.0F, 1.0F) & 0xFFFFFF;
    }

    /**
     * This always passes here, while the game's default starts eating when the stack has a food
     * component the player can eat.
     */
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) { return InteractionResultHolder.pass(player.getItemInHand(hand)); }

    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) { return false; }

    // Block breaking: damage per block is not applied by the stand-in.
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miningEntity) { return stack.has(DataComponents.TOOL); }

    public float getDestroySpeed(ItemStack stack, BlockState state) {
        Tool tool = stack.get(DataComponents.TOOL);
        return tool != null ? tool.getMiningSpeed(state) : 1.0F;
    }

    public int getEnchantmentValue() { return 0; }

    @Deprecated
    public ItemAttributeModifiers getDefaultAttributeModifiers() { return components.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY); }

    // --- NeoForge IItemExtension

    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) { return InteractionResult.PASS; }

    public ItemAttributeModifiers getDefaultAttributeModifiers(ItemStack stack) { return getDefaultAttributeModifiers(); }

    public int getMaxDamage(ItemStack stack) { return stack.getOrDefault(DataComponents.MAX_DAMAGE, 0); }

    public boolean isDamageable(ItemStack stack) { return stack.has(DataComponents.MAX_DAMAGE) && !stack.has(DataComponents.UNBREAKABLE) && stack.has(DataComponents.DAMAGE); }

    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        Tool tool = stack.get(DataComponents.TOOL);
        return tool != null && tool.isCorrectForDrops(state);
    }

    public boolean canPerformAction(ItemStack stack, ItemAbility itemAbility) { return false; }

    public boolean isEnchantable(ItemStack stack) { return stack.getMaxStackSize() == 1 && stack.has(DataComponents.MAX_DAMAGE); }

    public int getEnchantmentValue(ItemStack stack) { return getEnchantmentValue(); }

    /**
     * Every enchantment is accepted here, while NeoForge's default asks the enchantment whether it
     * supports the stack.
     */
    public boolean supportsEnchantment(ItemStack stack, Holder<Enchantment> enchantment) { return true; }

    public int getEnchantmentLevel(ItemStack stack, Holder<Enchantment> enchantment) { return stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).getLevel(enchantment); }

    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) { return !oldStack.equals(newStack); }

    public boolean shouldCauseBlockBreakReset(ItemStack oldStack, ItemStack newStack) { return !ItemStack.isSameItemSameComponents(oldStack, newStack); }

    // The slot the item is worn in; null means the game's default (main hand for every item of the stand-in).
    @Nullable
    public EquipmentSlot getEquipmentSlot(ItemStack stack) { return null; }

    /**
     * Here the entity is ignored and Equipable items get no slot of their own. NeoForge compares
     * against the entity's getEquipmentSlotForItem, which also takes an Equipable item's slot.
     */
    public boolean canEquip(ItemStack stack, EquipmentSlot armorType, LivingEntity entity) {
        EquipmentSlot slot = getEquipmentSlot(stack);
        return (slot != null ? slot : EquipmentSlot.MAINHAND) == armorType;
    }

    // Furnace fuel burn time in ticks (NeoForge's furnace_fuels data map; the stand-in knows the vanilla fuels it has).
    public int getBurnTime(ItemStack stack, @Nullable RecipeType<?> recipeType) { return Fuels.burnTime(this); }

    public boolean hasCraftingRemainingItem(ItemStack stack) { return craftingRemainingItem != null; }

    public ItemStack getCraftingRemainingItem(ItemStack stack) { return craftingRemainingItem == null ? ItemStack.EMPTY : new ItemStack(craftingRemainingItem); }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? getClass().getSimpleName() : id.toString();
    }

    public static class Properties {
        /**
         * Only the stack size is preset here. The game starts from
         * DataComponents.COMMON_ITEM_COMPONENTS, so these stacks lack defaults such as rarity,
         * lore, enchantments and repair cost unless they are set.
         */
        private final DataComponentMap.Builder components = DataComponentMap.builder().set(DataComponents.MAX_STACK_SIZE, 64);
        @Nullable
        private Item craftingRemainingItem;
        private boolean fireResistant;

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.set(type, value);
            return this;
        }

        public Properties stacksTo(int maxStackSize) { return component(DataComponents.MAX_STACK_SIZE, maxStackSize); }

        public Properties durability(int maxDamage) {
            component(DataComponents.MAX_DAMAGE, maxDamage);
            component(DataComponents.MAX_STACK_SIZE, 1);
            return component(DataComponents.DAMAGE, 0);
        }

        public Properties attributes(ItemAttributeModifiers attributes) { return component(DataComponents.ATTRIBUTE_MODIFIERS, attributes); }

        public Properties rarity(Rarity rarity) { return component(DataComponents.RARITY, rarity); }

        public Properties food(FoodProperties food) { return component(DataComponents.FOOD, food); }

        public Properties fireResistant() {
            // This is kept as a plain flag here, whereas the game sets the fire-resistant data
            // component, so no stack here carries that component.
            this.fireResistant = true;
            return this;
        }

        public Properties craftRemainder(Item item) {
            this.craftingRemainingItem = item;
            return this;
        }
    }

    public interface TooltipContext {
        TooltipContext EMPTY = of((HolderLookup.Provider) null);

        @Nullable
        HolderLookup.Provider registries();

        default float tickRate() { return 20.0F; }

        static TooltipContext of(@Nullable HolderLookup.Provider registries) { return () -> registries; }

        /**
         * Only the registries are kept here. The game's context built from a level also reports
         * that level's tick rate and map data, while tickRate here stays 20.
         */
        static TooltipContext of(@Nullable Level level) { return level == null ? EMPTY : of(level.registryAccess()); }
    }

    private static final class Fuels {
        private static Map<Item, Integer> burnTimes;

        static int burnTime(Item item) {
            if (burnTimes == null) {
                burnTimes = new HashMap<>();
                burnTimes.put(Items.COAL, 1600);
                burnTimes.put(Items.BLAZE_ROD, 2400);
                burnTimes.put(Items.LAVA_BUCKET, 20000);
                burnTimes.put(Items.STICK, 100);
                burnTimes.put(Items.OAK_PLANKS, 300);
                burnTimes.put(Items.OAK_TRAPDOOR, 300);
            }
            return burnTimes.getOrDefault(item, 0);
        }
    }
}
