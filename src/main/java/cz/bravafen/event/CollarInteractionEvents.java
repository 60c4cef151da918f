/*
 * Lets a player holding a slave collar use it on a villager. On the server the interaction is
 * passed to CollarHandler.enslaveVillager. Only when that call returns true is the event cancelled
 * with SUCCESS, which skips the normal villager interaction; any other item or target falls
 * through untouched.
 */
package cz.bravafen.event;

import cz.bravafen.registry.ModItems;
import cz.bravafen.util.CollarHandler;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "slaves")
public class CollarInteractionEvents {
    private CollarInteractionEvents() {
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getEntity();
        // The client does not cancel here, so the cancel and its SUCCESS result come from the
        // server alone.
        if (player.level().isClientSide) {
            return;
        }

        ItemStack stack = player.getItemInHand(event.getHand());
        if (!stack.is(ModItems.SLAVE_COLLAR.get())) {
            return;
        }

        if (event.getTarget() instanceof Villager villager) {
            if (CollarHandler.enslaveVillager(player, event.getHand(), villager)) {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
            }
        }
    }
}
