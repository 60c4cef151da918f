/*
 * Block item for the research terminal, with an aqua name and a four-line help tooltip whose last
 * line is red.
 */
package cz.bravafen.item;

import cz.bravafen.tooltip.HelpTooltips;
import cz.bravafen.util.SlaveMessages;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public class ResearchTerminalItem extends SlaveNamedBlockItem {
    public ResearchTerminalItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        return SlaveMessages.text("item.slaves.research_terminal").withStyle(ChatFormatting.AQUA);
    }

    @Override
    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        // Builds each line with SlaveMessages.text instead of passing bare keys, so the fourth
        // line can take its own red style.
        return HelpTooltips.forLines(
                SlaveMessages.text("block.slaves.research_terminal.desc"),
                SlaveMessages.text("block.slaves.research_terminal.desc2"),
                SlaveMessages.text("block.slaves.research_terminal.desc3"),
                SlaveMessages.text("block.slaves.research_terminal.desc4").withStyle(ChatFormatting.RED)
        );
    }
}
