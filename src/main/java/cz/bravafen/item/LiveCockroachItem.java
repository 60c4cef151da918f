/*
 * Plain item animated through GeckoLib. A public holder carries the render provider, and
 * createGeoRenderer hands the holder's current value to GeckoLib's consumer. One idle controller
 * loops a single animation, and the per-item instance cache is returned to GeckoLib on request.
 * The name is fixed and white, and the help image has one line.
 */
package cz.bravafen.item;

import cz.bravafen.tooltip.HelpTooltips;
import cz.bravafen.util.SlaveMessages;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.apache.commons.lang3.mutable.MutableObject;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class LiveCockroachItem extends Item implements GeoItem {

    /**
     * The looping animation is looked up by this name in the item's GeckoLib animation resource.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.idle");

    /**
     * The holder is public and filled from outside; this class only reads it.
     */
    public final MutableObject<GeoRenderProvider> renderProviderHolder = new MutableObject<>();
    /**
     * The cache is created once per item instance, with this item as the animatable.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public LiveCockroachItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        return SlaveMessages.text("item.slaves.live_cockroach").withStyle(ChatFormatting.WHITE);
    }

    @Override
    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        return HelpTooltips.forKeys("item.slaves.live_cockroach.desc");
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        // The value is passed as it stands at the moment GeckoLib asks for the renderer.
        consumer.accept(renderProviderHolder.getValue());
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller uses a zero-tick transition and, on every pass, keeps playing the idle
        // loop.
        controllers.add(new AnimationController<>(this, "idle", 0,
                state -> state.setAndContinue(IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
