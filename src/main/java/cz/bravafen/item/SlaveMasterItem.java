/*
 * Block item for the slavemaster_9000. On the server, placement is delegated to
 * SlaveMasterBlock.placeStructure instead of the single-block default. It renders through GeckoLib
 * with one controller that loops an idle animation. It also supplies an aqua name and a two-key
 * help tooltip.
 */
package cz.bravafen.item;

import cz.bravafen.block.SlaveMasterBlock;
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
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class SlaveMasterItem extends SlaveNamedBlockItem implements GeoItem {
    /**
     * Built once and reused by the "belt" controller on every evaluation.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.slavemaster_9000.idle");

    /**
     * Holds null until it is set from outside; createGeoRenderer passes on its current value.
     */
    public final MutableObject<GeoRenderProvider> renderProviderHolder = new MutableObject<>();
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public SlaveMasterItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        return SlaveMessages.text("item.slaves.slavemaster_9000").withStyle(ChatFormatting.AQUA);
    }

    @Override
    protected boolean placeBlock(BlockPlaceContext context, BlockState state) {
        // On the client, the normal single-block placement runs. On the server, the boolean from
        // placeStructure becomes the placement result, so a false return means the item treats
        // placement as failed.
        if (context.getLevel().isClientSide()) {
            return super.placeBlock(context, state);
        }

        return SlaveMasterBlock.placeStructure(context.getLevel(), context.getClickedPos(), state);
    }

    @Override
    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        return HelpTooltips.forKeys("block.slaves.slavemaster_9000.desc", "block.slaves.slavemaster_9000.desc2");
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(renderProviderHolder.getValue());
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller named "belt" with no transition time, always set to loop IDLE.
        controllers.add(new AnimationController<>(this, "belt", 0, state -> state.setAndContinue(IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
