/*
 * Block item for the camouflage block. When it is used on an item pipe or an energy cable, it
 * first tries to cover that conduit in place and otherwise falls back to ordinary block placement.
 * Its name uses the elite-tier styling, and its tooltip image shows three help lines.
 */
package cz.bravafen.item;

import cz.bravafen.block.CamouflageBlock;
import cz.bravafen.block.EnergyCableBlock;
import cz.bravafen.block.ItemPipeBlock;
import cz.bravafen.tooltip.HelpTooltips;
import cz.bravafen.util.SlaveMessages;
import cz.bravafen.util.SlaveTooltipStyle;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class CamouflageBlockItem extends BlockItem {

    public CamouflageBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        // The description id is translated through SlaveMessages before eliteTierName styles it,
        // so the name follows the mod's own text lookup.
        return SlaveTooltipStyle.eliteTierName(SlaveMessages.text(getDescriptionId()));
    }

    @Override
    public java.util.Optional<net.minecraft.world.inventory.tooltip.TooltipComponent> getTooltipImage(ItemStack stack) {
        return HelpTooltips.forKeys(
                "item.slaves.camouflage_block.desc1",
                "item.slaves.camouflage_block.desc2",
                "item.slaves.camouflage_block.desc3"
        );
    }

    /**
     * Only pipe and cable blocks get the cover attempt. If tryCoverConduit returns false, or the
     * clicked block is anything else, super.useOn places the camouflage block against the clicked
     * face as usual. sidedSuccess returns SUCCESS on the client and CONSUME on the server.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockState clicked = context.getLevel().getBlockState(context.getClickedPos());
        if (clicked.getBlock() instanceof ItemPipeBlock
                || clicked.getBlock() instanceof EnergyCableBlock) {
            if (CamouflageBlock.tryCoverConduit(
                    context.getLevel(),
                    context.getClickedPos(),
                    context.getPlayer(),
                    context.getItemInHand())) {
                return InteractionResult.sidedSuccess(context.getLevel().isClientSide());
            }
        }
        return super.useOn(context);
    }
}
