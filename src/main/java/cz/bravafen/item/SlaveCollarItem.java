/*
 * Collar item used on a living entity. On the server it hands villager targets to
 * CollarHandler.enslaveVillager and reports success only when that call returns true. It also
 * supplies an aqua name and a one-key help tooltip.
 */
package cz.bravafen.item;

import cz.bravafen.tooltip.HelpTooltips;
import cz.bravafen.util.CollarHandler;
import cz.bravafen.util.SlaveMessages;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class SlaveCollarItem extends Item {
    public SlaveCollarItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // The client reports SUCCESS without checking the target. The server decides the real
        // outcome.
        if (player.level().isClientSide) {
            return InteractionResult.SUCCESS;
        }

        // Only villagers qualify. CollarHandler receives the player, the hand and the villager,
        // and its boolean result decides SUCCESS.
        if (target instanceof Villager villager && CollarHandler.enslaveVillager(player, hand, villager)) {
            return InteractionResult.SUCCESS;
        }

        // PASS lets other interaction handling run when the target is not a villager or
        // CollarHandler refuses.
        return InteractionResult.PASS;
    }

    @Override
    public Component getName(ItemStack stack) {
        return SlaveMessages.text("item.slaves.slave_collar").withStyle(ChatFormatting.AQUA);
    }

    @Override
    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        return HelpTooltips.forKeys("item.slaves.slave_collar.desc");
    }
}
