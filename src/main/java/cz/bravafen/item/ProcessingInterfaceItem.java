/*
 * Block item for the processing interface. It shows an aqua name and a three-key help tooltip, and
 * renders through GeckoLib. Its single animation controller always loops the "off" animation. The
 * render provider comes from renderProviderHolder, which is filled in elsewhere and passed on
 * as-is in createGeoRenderer.
 */
package cz.bravafen.item;

import cz.bravafen.tooltip.HelpTooltips;
import cz.bravafen.util.SlaveMessages;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import org.apache.commons.lang3.mutable.MutableObject;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class ProcessingInterfaceItem extends SlaveNamedBlockItem implements GeoItem {
    /**
     * Built once and shared by every call of the controller's state handler.
     */
    private static final RawAnimation OFF = RawAnimation.begin().thenLoop("off");

    /**
     * Holds null until it is set from outside; createGeoRenderer passes on its current value.
     */
    public final MutableObject<GeoRenderProvider> renderProviderHolder = new MutableObject<>();
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public ProcessingInterfaceItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        return SlaveMessages.text("item.slaves.processing_interface").withStyle(ChatFormatting.AQUA);
    }

    @Override
    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        return HelpTooltips.forKeys("block.slaves.processing_interface.desc", "block.slaves.processing_interface.desc2", "block.slaves.processing_interface.desc3");
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(renderProviderHolder.getValue());
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller named "core" with a transition length of 0, so there is no blending into
        // the animation. setAndContinue keeps OFF looping on every evaluation.
        controllers.add(new AnimationController<>(this, "core", 0, state -> state.setAndContinue(OFF)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
