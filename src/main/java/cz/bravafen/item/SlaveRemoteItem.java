/*
 * Remote item that opens a slave's profession menu when used on that slave. interactLivingEntity
 * filters on entity type, the logical side, release state and ownership, then calls
 * tryOpenProfessionMenu. That public method repeats the hand, release and ownership checks and
 * opens the menu for a ServerPlayer, writing the slave's entity id into the menu's opening data.
 */
package cz.bravafen.item;

import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.menu.SlaveProfessionMenu;
import cz.bravafen.registry.ModItems;
import cz.bravafen.tooltip.HelpTooltips;
import cz.bravafen.util.SlaveMessages;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class SlaveRemoteItem extends Item {
    public SlaveRemoteItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // The type check comes first, so any other entity returns PASS on both client and server.
        if (!(target instanceof SlaveEntity slave)) {
            return InteractionResult.PASS;
        }

        // On the client, SUCCESS is returned for any slave target. Release and ownership are
        // checked only on the server below.
        if (player.level().isClientSide) {
            return InteractionResult.SUCCESS;
        }

        // A released slave, or one owned by someone else, returns PASS so other handling can run.
        if (slave.isReleased() || !slave.isOwnedBy(player)) {
            return InteractionResult.PASS;
        }

        return tryOpenProfessionMenu(player, hand, slave) ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }

    /**
     * Returns false if neither hand holds a remote or the slave is released. On the client it
     * returns true before any ownership check. On the server it requires ownership, then opens the
     * menu, and returns true even when the player is not a ServerPlayer.
     */
    public static boolean tryOpenProfessionMenu(Player player, InteractionHand hand, SlaveEntity slave) {
        if (!hasRemoteInHands(player, hand)) {
            return false;
        }
        if (slave.isReleased()) {
            return false;
        }

        if (player.level().isClientSide) {
            return true;
        }

        if (!slave.isOwnedBy(player)) {
            return false;
        }

        // Only a ServerPlayer can open the menu. The buffer callback writes the slave's entity id
        // through writeRemoteContext for the client side of the menu.
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.openMenu(
                    new SlaveProfessionMenu.RemoteProvider(slave),
                    buffer -> SlaveProfessionMenu.writeRemoteContext(buffer, slave.getId())
            );
        }

        return true;
    }

    /**
     * Checks the given hand first, then the other hand. For example, with hand OFF_HAND it checks
     * the off hand, then the main hand.
     */
    private static boolean hasRemoteInHands(Player player, InteractionHand hand) {
        if (player.getItemInHand(hand).is(ModItems.SLAVE_REMOTE.get())) {
            return true;
        }

        InteractionHand other = hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        return player.getItemInHand(other).is(ModItems.SLAVE_REMOTE.get());
    }

    @Override
    public Component getName(ItemStack stack) {
        return SlaveMessages.text("item.slaves.slave_remote").withStyle(ChatFormatting.AQUA);
    }

    @Override
    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        return HelpTooltips.forKeys("item.slaves.slave_remote.desc");
    }
}
