/*
 * Adds an energy-powered drill item that acts as both pickaxe and shovel and is animated through
 * GeckoLib. Stored energy, the area mode and the break-cooldown deadline all live as keys in one
 * CUSTOM_DATA compound tag. Each static setter copies the existing tag before writing, so the
 * other keys survive. Mining speed and correct-tool status depend on hasMiningEnergy.
 * tryConsumeMiningEnergy draws the per-block cost, while durability is disabled and Efficiency is
 * locked out, which keeps the speed fixed by the config. The tooltip shows energy, mode and the
 * keybind that cycles the mode.
 */
package cz.bravafen.item;

import cz.bravafen.client.MiningDrillClientEvents;
import cz.bravafen.config.SlavesConfig;
import cz.bravafen.tooltip.HelpTooltips;
import cz.bravafen.util.EnergyTooltipFormat;
import cz.bravafen.util.SlaveMessages;
import cz.bravafen.util.SlaveTooltipStyle;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.Unbreakable;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;

import org.apache.commons.lang3.mutable.MutableObject;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class MiningDrillItem extends Item implements GeoItem {

    /**
     * This key and MODE_TAG are entries inside the CUSTOM_DATA compound, not separate components.
     */
    public static final String ENERGY_TAG = "Energy";
    public static final String MODE_TAG = "DrillMode";
    /** Game time until which block breaking stays on cooldown. */
    public static final String BREAK_COOLDOWN_UNTIL_TAG = "BreakCooldownUntil";

    /**
     * This speed is used both by the Tool component rules and as the lower bound in
     * getDestroySpeed.
     */
    private static final float TOOL_COMPONENT_SPEED = 40.0f;

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation DRILLING = RawAnimation.begin().thenLoop("drilling");

    /**
     * The holder is set from outside this class. createGeoRenderer passes on whatever it holds at
     * that moment, which is null if it was never set.
     */
    public final MutableObject<GeoRenderProvider> renderProviderHolder = new MutableObject<>();
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * The drill stacks to 1 and is marked unbreakable without showing that in the tooltip. It
     * takes netherite pickaxe attributes with an attack damage bonus of 1 and an attack speed
     * modifier of -2.8.
     */
    public MiningDrillItem(Item.Properties properties) {
        super(properties
                .stacksTo(1)
                .fireResistant()
                .component(DataComponents.UNBREAKABLE, new Unbreakable(false))
                .component(DataComponents.TOOL, createDrillTool())
                .attributes(PickaxeItem.createAttributes(Tiers.NETHERITE, 1.0f, -2.8f)));
    }

    /** Tool profile that mines and drops pickaxe and shovel blocks at drill speed. */
    private static Tool createDrillTool() {
        // Both rules mine and drop at speed 40, and so does the default speed for other blocks.
        // The final 0 means mining a block costs no durability.
        return new Tool(
                List.of(
                        Tool.Rule.minesAndDrops(BlockTags.MINEABLE_WITH_PICKAXE, TOOL_COMPONENT_SPEED),
                        Tool.Rule.minesAndDrops(BlockTags.MINEABLE_WITH_SHOVEL, TOOL_COMPONENT_SPEED)),
                TOOL_COMPONENT_SPEED,
                0);
    }

    /**
     * The stack starts at the configured capacity. setStoredEnergy clamps that to at least 1, and
     * the mode is explicitly set to ONE.
     */
    public static ItemStack createFilledStack(MiningDrillItem item) {
        ItemStack stack = new ItemStack(item);
        setStoredEnergy(stack, SlavesConfig.getMiningDrillEnergyCapacity());
        setMode(stack, MiningDrillMode.ONE);
        return stack;
    }

    @Override
    public Component getName(ItemStack stack) {
        return SlaveMessages.text("item.slaves.mining_drill").withStyle(ChatFormatting.GOLD);
    }

    @Override
    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        return HelpTooltips.forLines(cycleModeHelpLine());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        int stored = readStoredEnergy(stack);
        int capacity = SlavesConfig.getMiningDrillEnergyCapacity();
        tooltip.add(SlaveMessages.text("item.slaves.mining_drill.stored_energy")
                .withStyle(Style.EMPTY.withColor(SlaveTooltipStyle.BRIGHT_GREEN))
                .append(Component.literal(EnergyTooltipFormat.formatFraction(stored, capacity))
                        .withStyle(Style.EMPTY.withColor(SlaveTooltipStyle.GRAY))));

        tooltip.add(SlaveMessages.text("item.slaves.mining_drill.mode_tooltip")
                .withStyle(Style.EMPTY.withColor(SlaveTooltipStyle.INDIGO))
                .append(getMode(stack).displayName().copy()
                        .withStyle(Style.EMPTY.withColor(SlaveTooltipStyle.GRAY))));
    }

    /**
     * With CS or EN, a fixed-language template is built and the keybind component is spliced in.
     * With CLIENT, a translatable component is returned, so the client's own language file
     * supplies the text, with the key as its argument.
     */
    private static Component cycleModeHelpLine() {
        Component key = Component.keybind("key.slaves.cycle_mining_drill_mode").copy()
                .withStyle(Style.EMPTY.withColor(SlaveTooltipStyle.INDIGO));
        return switch (SlavesConfig.MESSAGE_LANGUAGE.get()) {
            case CS -> spliceKey(SlaveMessages.template("item.slaves.mining_drill.desc",
                    "Klávesa %s přepíná oblast kopání"), key);
            case EN -> spliceKey(SlaveMessages.template("item.slaves.mining_drill.desc",
                    "Press %s to cycle mining area"), key);
            case CLIENT -> Component.translatable("item.slaves.mining_drill.desc", key);
        };
    }

    /**
     * Only the first %s is replaced. For example, "Press %s to cycle mining area" becomes "Press
     * ", then the key, then " to cycle mining area". A template with no %s is returned as plain
     * text without the key.
     */
    private static Component spliceKey(String template, Component key) {
        int placeholder = template.indexOf("%s");
        if (placeholder < 0) {
            return Component.literal(template);
        }
        return Component.empty()
                .append(Component.literal(template.substring(0, placeholder)))
                .append(key)
                .append(Component.literal(template.substring(placeholder + 2)));
    }

    @Override
    public boolean isDamageable(ItemStack stack) {
        return false;
    }

    @Override
    public int getMaxDamage(ItemStack stack) {
        return 0;
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // The bar shows energy rather than damage, since the item is never damageable.
        return stack.getCount() == 1;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // The vanilla bar is 13 pixels wide. The capacity floor of 1 avoids dividing by zero. For
        // example, 2500 stored of 10000 gives round(3.25) = 3. The min(13) cap handles stored
        // energy above a capacity that was lowered later.
        int capacity = Math.max(1, SlavesConfig.getMiningDrillEnergyCapacity());
        return Math.min(13, Math.round(13.0f * readStoredEnergy(stack) / capacity));
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return 0xFF4FC3F7;
    }

    @Override
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity entity) {
        // Returns true without changing the stack, so mining costs no durability here. Energy is
        // only reduced through tryConsumeMiningEnergy.
        return true;
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        return true;
    }

    public boolean onEntitySwing(ItemStack stack, LivingEntity entity) {
        return true;
    }

    public boolean onEntitySwing(ItemStack stack, LivingEntity entity, InteractionHand hand) {
        return true;
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Within the same slot, swapping to the same item gives false. Component changes such as
        // energy drain, mode or cooldown therefore don't replay the equip animation.
        if (slotChanged) {
            return true;
        }
        return oldStack.getItem() != newStack.getItem();
    }

    @Override
    public boolean shouldCauseBlockBreakReset(ItemStack oldStack, ItemStack newStack) {
        // For the same reason, component updates made while a block is being mined don't reset its
        // break progress.
        return oldStack.getItem() != newStack.getItem();
    }

    @Override
    public boolean isEnchantable(ItemStack stack) {
        return true;
    }

    @Override
    public int getEnchantmentValue(ItemStack stack) {
        return Tiers.NETHERITE.getEnchantmentValue();
    }

    @Override
    public boolean supportsEnchantment(ItemStack stack, Holder<Enchantment> enchantment) {
        // Efficiency is refused both here and in getEnchantmentLevel. This method stops it being
        // applied; the level override makes an Efficiency already on the stack count as 0, so only
        // getDestroySpeed sets the speed.
        if (enchantment.is(Enchantments.EFFICIENCY)) {
            return false;
        }
        return super.supportsEnchantment(stack, enchantment);
    }

    @Override
    public int getEnchantmentLevel(ItemStack stack, Holder<Enchantment> enchantment) {
        if (enchantment.is(Enchantments.EFFICIENCY)) {
            return 0;
        }
        return super.getEnchantmentLevel(stack, enchantment);
    }

    @Override
    public boolean canPerformAction(ItemStack stack, ItemAbility itemAbility) {
        return ItemAbilities.DEFAULT_PICKAXE_ACTIONS.contains(itemAbility)
                || ItemAbilities.DEFAULT_SHOVEL_ACTIONS.contains(itemAbility)
                || super.canPerformAction(stack, itemAbility);
    }

    @Override
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        // An empty drill gives no drops, even on pickaxe or shovel blocks.
        if (!hasMiningEnergy(stack)) {
            return false;
        }
        // The isBreakable clause takes in almost any solid block, so with energy the drill counts
        // as the correct tool for most blocks beyond the two tags.
        return state.is(BlockTags.MINEABLE_WITH_PICKAXE)
                || state.is(BlockTags.MINEABLE_WITH_SHOVEL)
                || MiningDrillAoe.isBreakable(state);
    }

    @Override
    public float getDestroySpeed(ItemStack stack, BlockState state) {
        if (!hasMiningEnergy(stack)) {
            return 1.0f;
        }
        if (state.is(BlockTags.MINEABLE_WITH_PICKAXE)
                || state.is(BlockTags.MINEABLE_WITH_SHOVEL)
                || MiningDrillAoe.isBreakable(state)) {
            // The configured speed can raise the speed above 40 but never lower it below 40.
            return Math.max(TOOL_COMPONENT_SPEED, SlavesConfig.getMiningDrillMiningSpeed());
        }
        return 1.0f;
    }

    public static boolean hasMiningEnergy(ItemStack stack) {
        // The cost is floored at 1, so a configured cost of 0 still needs at least 1 stored
        // energy. This matches the check in tryConsumeMiningEnergy.
        return readStoredEnergy(stack) >= Math.max(1, SlavesConfig.getMiningDrillEnergyPerBlock());
    }

    public static boolean tryConsumeMiningEnergy(Player player, ItemStack stack) {
        // Players with instant-build ability, as in creative mode, never drain the drill.
        if (player.getAbilities().instabuild) {
            return true;
        }
        int cost = Math.max(1, SlavesConfig.getMiningDrillEnergyPerBlock());
        int stored = readStoredEnergy(stack);
        if (stored < cost) {
            return false;
        }
        // setStoredEnergy clamps the value and removes the key once it reaches 0.
        setStoredEnergy(stack, stored - cost);
        return true;
    }

    public static MiningDrillMode getMode(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) {
            return MiningDrillMode.ONE;
        }
        // The mode is stored as a string label, as setMode writes it, but a numeric ordinal is
        // also accepted. Anything missing or unknown falls back to ONE.
        CompoundTag tag = customData.copyTag();
        if (tag.contains(MODE_TAG, Tag.TAG_STRING)) {
            return MiningDrillMode.byName(tag.getString(MODE_TAG));
        }
        if (tag.contains(MODE_TAG, Tag.TAG_INT)) {
            return MiningDrillMode.byId(tag.getInt(MODE_TAG));
        }
        return MiningDrillMode.ONE;
    }

    public static void setMode(ItemStack stack, MiningDrillMode mode) {
        // The existing tag is copied so that the energy and cooldown keys are kept. The mode is
        // always written as a string, so an integer mode is converted the next time it is set.
        CompoundTag tag = new CompoundTag();
        CustomData existing = stack.get(DataComponents.CUSTOM_DATA);
        if (existing != null) {
            tag = existing.copyTag();
        }
        tag.putString(MODE_TAG, mode.getSerializedName());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    public static MiningDrillMode cycleMode(ItemStack stack) {
        MiningDrillMode next = getMode(stack).next();
        setMode(stack, next);
        return next;
    }

    public static int readStoredEnergy(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) {
            return 0;
        }
        // A missing key reads as 0, and a negative stored value is treated as 0.
        return Math.max(0, customData.copyTag().getInt(ENERGY_TAG));
    }

    public static void setStoredEnergy(ItemStack stack, int energy) {
        // For example, with a capacity of 10000, setting 12000 stores 10000 and setting -5 stores
        // nothing.
        int capacity = Math.max(1, SlavesConfig.getMiningDrillEnergyCapacity());
        int clamped = Math.max(0, Math.min(energy, capacity));
        CompoundTag tag = new CompoundTag();
        CustomData existing = stack.get(DataComponents.CUSTOM_DATA);
        if (existing != null) {
            tag = existing.copyTag();
        }
        // At zero the key is removed, not stored as 0. If nothing else remains in the tag, the
        // whole CUSTOM_DATA component is removed from the stack.
        if (clamped <= 0) {
            tag.remove(ENERGY_TAG);
            if (tag.isEmpty()) {
                stack.remove(DataComponents.CUSTOM_DATA);
            } else {
                stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            }
            return;
        }
        tag.putInt(ENERGY_TAG, clamped);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    public static boolean isOnBreakCooldown(ItemStack stack, long gameTime) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) {
            return false;
        }
        CompoundTag tag = customData.copyTag();
        if (!tag.contains(BREAK_COOLDOWN_UNTIL_TAG, Tag.TAG_LONG)) {
            return false;
        }
        // The comparison is strict. For example, with a deadline of 1005, ticks 1000 to 1004 are
        // on cooldown and tick 1005 is not.
        return gameTime < tag.getLong(BREAK_COOLDOWN_UNTIL_TAG);
    }

    public static void applyBreakCooldown(ItemStack stack, long gameTime) {
        // With a delay of 0 or less nothing is written, and any earlier deadline already in the
        // tag stays as it was.
        int delayTicks = Math.max(0, SlavesConfig.getMiningDrillBreakDelayTicks());
        if (delayTicks <= 0) {
            return;
        }
        CompoundTag tag = new CompoundTag();
        CustomData existing = stack.get(DataComponents.CUSTOM_DATA);
        if (existing != null) {
            tag = existing.copyTag();
        }
        // For example, at game time 1000 with a delay of 5, the deadline becomes 1005.
        tag.putLong(BREAK_COOLDOWN_UNTIL_TAG, gameTime + delayTicks);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(renderProviderHolder.getValue());
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller is named "drill" and blends over 5 ticks. The && stops early, so
        // MiningDrillClientEvents.shouldSpin is only called on the client distribution.
        controllers.add(new AnimationController<>(this, "drill", 5, state -> {
            if (FMLEnvironment.dist == Dist.CLIENT && MiningDrillClientEvents.shouldSpin()) {
                return state.setAndContinue(DRILLING);
            }
            return state.setAndContinue(IDLE);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
