/*
 * The anti-gravity disk item. It keeps its charge as an integer in the stack's custom data and
 * shows it as a tooltip fraction and a durability-style bar. It also drives a looping GeckoLib
 * animation. readStoredEnergy and setStoredEnergy are the static accessors the flight helper uses,
 * and writes are clamped to the configured capacity. Rendering is supplied through a holder whose
 * current value is handed to GeckoLib on request.
 */
package cz.bravafen.item;

import cz.bravafen.config.SlavesConfig;
import cz.bravafen.util.EnergyTooltipFormat;
import cz.bravafen.util.SlaveMessages;
import cz.bravafen.util.SlaveTooltipStyle;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

import org.apache.commons.lang3.mutable.MutableObject;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class AntiGravityDiskItem extends SlaveNamedItem implements GeoItem {
	/**
	 * The integer key inside the CUSTOM_DATA component. Other keys in that tag are preserved on
	 * writes.
	 */
	private static final String ENERGY_TAG = "Energy";

	/**
	 * A single looping animation that the controller below always plays.
	 */
	private static final RawAnimation ACTIVE = RawAnimation.begin().thenLoop("active");
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
	/**
	 * createGeoRenderer passes along whatever this holder contains at the moment it is called.
	 */
	public final MutableObject<GeoRenderProvider> renderProviderHolder = new MutableObject<>();

	public AntiGravityDiskItem(Properties properties) {
		super(properties, "item.slaves.anti_gravity_disk.desc");
	}

	@Override
	public Component getName(ItemStack stack) {
		return SlaveMessages.text("item.slaves.anti_gravity_disk").withStyle(ChatFormatting.GOLD);
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
		final int stored = readStoredEnergy(stack);
		final int capacity = SlavesConfig.getAntiGravityDiskEnergyCapacity();
		tooltipComponents.add(SlaveMessages.text("item.slaves.anti_gravity_disk.stored_energy")
			.withStyle(Style.EMPTY.withColor(SlaveTooltipStyle.BRIGHT_GREEN))
			.append(Component.literal(EnergyTooltipFormat.formatFraction(stored, capacity))
				.withStyle(Style.EMPTY.withColor(SlaveTooltipStyle.GRAY))));
	}

	@Override
	public boolean isBarVisible(ItemStack stack) {
		// The bar appears only on a stack of exactly one.
		return stack.getCount() == 1;
	}

	@Override
	public int getBarWidth(ItemStack stack) {
		final int capacity = SlavesConfig.getAntiGravityDiskEnergyCapacity();
		// A non-positive capacity yields an empty bar instead of a division by zero.
		if (capacity <= 0) {
			return 0;
		}
		// A 13-pixel bar. For example, 500 of 1000 gives 6.5, which rounds to 7. The cap at 13
		// covers a stored value above the current capacity.
		return Math.min(13, Math.round(13.0F * readStoredEnergy(stack) / capacity));
	}

	@Override
	public int getBarColor(ItemStack stack) {
		// A fixed opaque ARGB colour, independent of the charge level.
		return 0xFFB5A642;
	}

	public static int readStoredEnergy(ItemStack stack) {
		final CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
		if (customData == null) {
			return 0;
		}
		// A missing key reads as 0, and negative values are floored to 0.
		return Math.max(0, customData.copyTag().getInt(ENERGY_TAG));
	}

	public static void setStoredEnergy(ItemStack stack, int energy) {
		final int capacity = SlavesConfig.getAntiGravityDiskEnergyCapacity();
		// The value is clamped to 0 through the capacity. For example, 1500 with a capacity of
		// 1000 stores 1000, and -5 stores nothing.
		final int clamped = Math.max(0, Math.min(energy, capacity));
		CompoundTag tag = new CompoundTag();
		final CustomData existing = stack.get(DataComponents.CUSTOM_DATA);
		if (existing != null) {
			// Starting from a copy keeps any other custom data already on the stack.
			tag = existing.copyTag();
		}
		// A drained disk drops its key, and drops the component too when nothing else is left. An
		// empty disk therefore carries no leftover energy data.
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

	@Override
	public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
		consumer.accept(renderProviderHolder.getValue());
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// The controller is named "spin", uses a 0-tick transition and always continues the
		// looping ACTIVE animation.
		controllers.add(new AnimationController<>(this, "spin", 0, state -> state.setAndContinue(ACTIVE)));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return cache;
	}
}
