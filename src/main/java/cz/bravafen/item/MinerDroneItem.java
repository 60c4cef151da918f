/*
 * Block item for the miner drone, animated through GeckoLib. It overrides the inherited name with
 * a fixed aqua key and shows a three-line help image. The render provider comes from a public
 * holder filled from outside. A single controller loops the docked idle animation at a reduced
 * speed. The per-item instance cache is handed back to GeckoLib on request.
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
import net.minecraft.world.level.block.Block;

import org.apache.commons.lang3.mutable.MutableObject;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class MinerDroneItem extends SlaveNamedBlockItem implements GeoItem {

    /**
     * This animation name must exist in the drone's GeckoLib animation resource.
     */
    private static final RawAnimation DRONE_IDLE = RawAnimation.begin().thenLoop("drone_idle_docked");

    /**
     * A value of 0.25 plays the idle loop at a quarter of normal speed.
     */
    private static final float BOB_ANIM_SPEED = 0.25F;

    public final MutableObject<GeoRenderProvider> renderProviderHolder = new MutableObject<>();
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public MinerDroneItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        return SlaveMessages.text("item.slaves.miner_drone").withStyle(ChatFormatting.AQUA);
    }

    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        // The three block description keys give three help lines.
        return HelpTooltips.forKeys("block.slaves.miner_drone.desc", "block.slaves.miner_drone.desc2",
                "block.slaves.miner_drone.desc3");
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        // The holder's current value is passed on unchanged.
        consumer.accept(this.renderProviderHolder.getValue());
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "idle", 0, state -> {
            // The speed is set on every controller pass, before the animation is chosen, so it
            // stays applied while the loop continues.
            state.setControllerSpeed(BOB_ANIM_SPEED);
            return state.setAndContinue(DRONE_IDLE);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // Returns the same cache created at construction.
        return this.cache;
    }
}
