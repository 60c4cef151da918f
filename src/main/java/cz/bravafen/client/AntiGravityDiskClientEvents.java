/*
 * Client event hooks that change how players holding or riding an anti-gravity disk are drawn.
 * First-person hand rendering of a disk item is cancelled. Around each third-person player render,
 * the Pre handler saves state into id-keyed maps and alters the player, and the Post handler
 * restores it. Pre handling must therefore always be followed by the matching Post for the same
 * entity. After entities are drawn, the level stage hook renders a disk under every player in the
 * client level and flushes the buffer.
 */
package cz.bravafen.client;

import cz.bravafen.item.AntiGravityDiskHelper;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

@EventBusSubscriber(modid = "slaves", value = Dist.CLIENT)
public final class AntiGravityDiskClientEvents {
    /**
     * Body yaw saved in Pre, keyed by entity id, and removed in Post when it is restored.
     */
    private static final Int2ObjectMap<BodyRotationSnapshot> LOCKED_BODY_ROTATION = new Int2ObjectOpenHashMap<>();
    /**
     * Disk stacks taken out of a player's hands in Pre, keyed by entity id, and put back in Post.
     */
    private static final Int2ObjectMap<HeldItemsSnapshot> HIDDEN_HAND_ITEMS = new Int2ObjectOpenHashMap<>();

    private AntiGravityDiskClientEvents() {
    }

    private record BodyRotationSnapshot(float bodyRot, float bodyRotO) {
    }

    private record HeldItemsSnapshot(ItemStack mainHand, ItemStack offHand) {
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        // Cancelling hides the disk in the first-person view only; third-person hiding is done by
        // hideDiskInHands.
        if (AntiGravityDiskHelper.isAntiGravityDisk(event.getItemStack())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        if (AntiGravityDiskClient.isFlyingOnDisk(player)) {
            // The real body yaw is saved before being overwritten with the head yaw, so the
            // rider's body faces where they look during this render.
            LOCKED_BODY_ROTATION.put(player.getId(), new BodyRotationSnapshot(player.yBodyRot, player.yBodyRotO));
            player.yBodyRot = player.getYRot();
            player.yBodyRotO = player.yRotO;
            // Zero walk speed stops the leg swing while hovering, and crouching is cleared so the
            // rider stands upright on the disk.
            player.walkAnimation.setSpeed(0.0F);

            if (event.getRenderer().getModel() instanceof HumanoidModel<?> model) {
                model.crouching = false;
            }
        }
        // Runs for every player, riding or not, so a held disk is never drawn in the hands.
        hideDiskInHands(player);
    }

    @SubscribeEvent
    public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        Player player = event.getEntity();
        // Hand items are restored before the early return, because a player can hold a disk
        // without riding one.
        restoreDiskInHands(player);
        BodyRotationSnapshot snapshot = LOCKED_BODY_ROTATION.remove(player.getId());
        if (snapshot == null) {
            return;
        }
        player.yBodyRot = snapshot.bodyRot();
        player.yBodyRotO = snapshot.bodyRotO();
    }

    /**
     * Does nothing and records nothing when neither hand holds a disk, so restoreDiskInHands then
     * finds no entry and leaves the hands alone.
     */
    private static void hideDiskInHands(Player player) {
        ItemStack mainHand = player.getMainHandItem();
        ItemStack offHand = player.getOffhandItem();
        boolean hideMain = AntiGravityDiskHelper.isAntiGravityDisk(mainHand);
        boolean hideOff = AntiGravityDiskHelper.isAntiGravityDisk(offHand);
        if (!hideMain && !hideOff) {
            return;
        }

        // Null marks a hand that was not emptied, so only the hands that held a disk are restored.
        HIDDEN_HAND_ITEMS.put(player.getId(), new HeldItemsSnapshot(
                hideMain ? mainHand : null,
                hideOff ? offHand : null
        ));

        if (hideMain) {
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
        if (hideOff) {
            player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        }
    }

    private static void restoreDiskInHands(Player player) {
        HeldItemsSnapshot snapshot = HIDDEN_HAND_ITEMS.remove(player.getId());
        if (snapshot == null) {
            return;
        }
        if (snapshot.mainHand() != null) {
            player.setItemInHand(InteractionHand.MAIN_HAND, snapshot.mainHand());
        }
        if (snapshot.offHand() != null) {
            player.setItemInHand(InteractionHand.OFF_HAND, snapshot.offHand());
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Drawing only at this stage puts the disks after all entities in this frame, and once per
        // frame rather than once per stage.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }

        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        MultiBufferSource.BufferSource bufferSource = minecraft.renderBuffers().bufferSource();

        // Players not riding a disk are filtered out inside renderDiskUnderPlayer.
        for (AbstractClientPlayer player : minecraft.level.players()) {
            int light = AntiGravityDiskClient.getDiskLight(player, partialTick);
            AntiGravityDiskClient.renderDiskUnderPlayer(player, partialTick, event.getPoseStack(), bufferSource, light);
        }

        // Ending the batch flushes the disk geometry queued in the shared buffer source during the
        // loop above.
        bufferSource.endBatch();
    }
}
