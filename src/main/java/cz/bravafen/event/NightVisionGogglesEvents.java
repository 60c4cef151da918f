/*
 * Runs the night vision goggles' extra equipment slot. It adds the slot to each player's inventory
 * menu, drains energy every server tick from goggles that are worn and enabled, switches them off
 * when a charge fails and drops them when the player dies. It also tells clients what each player
 * is wearing. Sync packets go out on login, when another player starts tracking someone, when the
 * goggles switch off, and on a five-tick cadence. That cadence is throttled by a hash kept in the
 * player's persistent data, so goggles that have not changed are sent again only on ticks
 * divisible by 40.
 */
package cz.bravafen.event;

import cz.bravafen.item.NightVisionGogglesHelper;
import cz.bravafen.item.NightVisionGogglesItem;
import cz.bravafen.item.NightVisionGogglesSlot;
import cz.bravafen.network.payload.NightVisionGogglesSlotSyncPayload;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.items.SlotItemHandler;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "slaves")
public final class NightVisionGogglesEvents {
    private static final String SLOT_SYNC_TAG = "slaves_nightvision_googles_slot_sync";

    private NightVisionGogglesEvents() {
    }

    /**
     * Puts the goggles' slot into the player's own inventory menu on both sides, beside the disk's
     * slot in the frame the inventory screen draws.
     */
    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // The check compares handler identity, so the same player object joining a level again
        // does not get a second slot.
        if (event.getEntity() instanceof Player player && player.inventoryMenu.slots.stream()
                .noneMatch(slot -> slot instanceof SlotItemHandler handlerSlot && handlerSlot.getItemHandler() == NightVisionGogglesSlot.getHandler(player))) {
            player.inventoryMenu.addSlot(new SlotItemHandler(NightVisionGogglesSlot.getHandler(player), 0, NightVisionGogglesSlot.SLOT_X, NightVisionGogglesSlot.SLOT_Y));
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();

        // Energy and the enabled state are changed only on the server; clients learn of the
        // changes through the sync payload.
        if (player.level().isClientSide()) {
            return;
        }

        ItemStack goggles = NightVisionGogglesSlot.getGoggles(player);

        if (NightVisionGogglesHelper.isNightVisionGoggles(goggles)
            && NightVisionGogglesItem.isEnabled(goggles)) {
            // A failed charge turns the goggles off, writes the changed stack back into the slot,
            // resets the energy accumulator and syncs the new state at once.
            if (!NightVisionGogglesHelper.consumeActiveEnergy(player, goggles)) {
                NightVisionGogglesItem.setEnabled(goggles, false);
                NightVisionGogglesSlot.setGoggles(player, goggles);
                NightVisionGogglesHelper.clearEnergyAccumulator(player);

                if (player instanceof ServerPlayer serverPlayer) {
                    syncGogglesSlot(serverPlayer, false);
                }
            }
        } else {
            // An empty slot, an item that is not goggles, or goggles that are switched off also
            // reset the accumulator.
            NightVisionGogglesHelper.clearEnergyAccumulator(player);
        }

        // While another container is open, the wearer and the trackers are updated every 5 ticks;
        // with the inventory menu current, only trackers are updated, every 20 ticks.
        if (player instanceof ServerPlayer serverPlayer && serverPlayer.tickCount % 5 == 0) {
            if (serverPlayer.containerMenu != serverPlayer.inventoryMenu) {
                syncGogglesSlot(serverPlayer, false);
            } else if (serverPlayer.tickCount % 20 == 0) {
                syncGogglesSlot(serverPlayer, true);
            }
        }
    }

    private static void syncGogglesSlot(ServerPlayer player, boolean trackersOnly) {
        // A copy is sent, so later changes to the slot's stack cannot alter the payload.
        ItemStack goggles = NightVisionGogglesSlot.getGoggles(player).copy();
        // XOR mixes the item-and-components hash, the stored energy shifted 16 bits, the enabled
        // bit and the count; for example, energy 3, enabled and a count of 1 give (3 << 16) ^ 1 ^
        // 1 = 196608 on top of the item hash.
        long hash = ItemStack.hashItemAndComponents(goggles)
            ^ ((long) NightVisionGogglesItem.readStoredEnergy(goggles) << 16)
            ^ (NightVisionGogglesItem.isEnabled(goggles) ? 1L : 0L)
            ^ goggles.getCount();
        // getLong gives 0 when the tag is absent, so the first call sends unless the hash itself
        // is 0.
        long last = player.getPersistentData().getLong(SLOT_SYNC_TAG);

        // On ticks divisible by 40, the payload is sent even when nothing has changed.
        if (last == hash && player.tickCount % 40 != 0) {
            return;
        }

        // One hash covers both audiences, so a send to trackers only also holds back the wearer's
        // next unchanged update until a tick divisible by 40.
        player.getPersistentData().putLong(SLOT_SYNC_TAG, hash);

        NightVisionGogglesSlotSyncPayload payload = new NightVisionGogglesSlotSyncPayload(
            player.getId(),
            goggles
        );

        PacketDistributor.sendToPlayersTrackingEntity(player, payload);

        if (!trackersOnly) {
            PacketDistributor.sendToPlayer(player, payload);
        }
    }

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }

        // With keepInventory on, nothing is dropped from this slot.
        if (player.level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) {
            return;
        }

        ItemStack goggles = NightVisionGogglesSlot.getGoggles(player);

        if (goggles.isEmpty()) {
            return;
        }

        // The slot is emptied before the drop is added, so the goggles exist only as the dropped
        // item.
        NightVisionGogglesSlot.setGoggles(player, ItemStack.EMPTY);
        event.getDrops().add(new ItemEntity(
            player.level(),
            player.getX(),
            player.getY(),
            player.getZ(),
            goggles
        ));
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            syncGogglesSlot(serverPlayer, false);
        }
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer viewer)) {
            return;
        }

        // Only players carry the slot, so tracking any other entity sends nothing; the viewer gets
        // the target's current goggles at once instead of waiting for the periodic sync.
        if (event.getTarget() instanceof ServerPlayer target) {
            ItemStack goggles = NightVisionGogglesSlot.getGoggles(target).copy();
            PacketDistributor.sendToPlayer(viewer, new NightVisionGogglesSlotSyncPayload(
                target.getId(),
                goggles
            ));
        }
    }
}
