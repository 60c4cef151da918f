/*
 * A block item for the automatic door that also acts as a GeckoLib animatable, playing one looping
 * idle animation when rendered as an item. On the server, placement is handed to
 * AutomaticDoorBlock.placeStructure instead of the default single-block placement, and its boolean
 * result is returned from placeBlock. The client keeps vanilla placement. Help text comes from two
 * tooltip keys. The renderer comes from a holder whose current value is passed to GeckoLib on
 * request.
 */
package cz.bravafen.item;

import cz.bravafen.block.door.AutomaticDoorBlock;
import cz.bravafen.tooltip.HelpTooltips;
import cz.bravafen.util.SlaveMessages;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.apache.commons.lang3.mutable.MutableObject;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;

public class AutomaticDoorItem extends SlaveNamedBlockItem implements GeoItem {
	/**
	 * The only animation, which the "door" controller always loops.
	 */
	private static final software.bernie.geckolib.animation.RawAnimation IDLE = software.bernie.geckolib.animation.RawAnimation.begin()
		.thenLoop("animation.automatic_door.idle");

	private final software.bernie.geckolib.animatable.instance.AnimatableInstanceCache cache =
		software.bernie.geckolib.util.GeckoLibUtil.createInstanceCache(this);
	/**
	 * createGeoRenderer passes along whatever this holder contains when it is called.
	 */
	public final MutableObject<GeoRenderProvider> renderProviderHolder = new MutableObject<>();

	public AutomaticDoorItem(Block block, Properties properties) {
		super(block, properties);
	}

	@Override
	public Component getName(ItemStack stack) {
		return SlaveMessages.text("item.slaves.automatic_door").withStyle(ChatFormatting.AQUA);
	}

	@Override
	protected boolean placeBlock(BlockPlaceContext context, BlockState state) {
		// The client uses ordinary placement. The server's structure placement decides what
		// actually ends up in the world.
		if (context.getLevel().isClientSide()) {
			return super.placeBlock(context, state);
		}
		// Placement counts as successful only when placeStructure returns true.
		return AutomaticDoorBlock.placeStructure(context.getLevel(), context.getClickedPos(), state);
	}

	@Override
	public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
		return HelpTooltips.forKeys(
			"item.slaves.automatic_door.desc",
			"item.slaves.automatic_door.desc2"
		);
	}

	@Override
	public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
		consumer.accept(renderProviderHolder.getValue());
	}

	@Override
	public void registerControllers(software.bernie.geckolib.animation.AnimatableManager.ControllerRegistrar controllers) {
		// The controller uses a 0-tick transition and always continues the looping IDLE animation.
		controllers.add(new software.bernie.geckolib.animation.AnimationController<>(this, "door", 0, state ->
			state.setAndContinue(IDLE)));
	}

	@Override
	public software.bernie.geckolib.animatable.instance.AnimatableInstanceCache getAnimatableInstanceCache() {
		return cache;
	}
}
