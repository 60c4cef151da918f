/*
 * Client-side helpers that decide whether a player is riding an anti-gravity disk and draw the
 * disk model under that player. The local player's state comes from the item helper, while other
 * players' state comes from a map of entity ids that network updates fill through setRemoteFlying
 * and clearRemoteFlying. renderDiskUnderPlayer is driven once per player per frame by the level
 * render event. It checks isFlyingOnDisk first, then positions, rotates and scales a single lazily
 * built GeckoLib renderer shared by all players.
 */
package cz.bravafen.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import cz.bravafen.client.antigravity.AntiGravityDiskAnimatable;
import cz.bravafen.client.antigravity.AntiGravityDiskGeoRenderer;
import cz.bravafen.item.AntiGravityDiskHelper;
import cz.bravafen.item.AntiGravityDiskSlot;

import it.unimi.dsi.fastutil.ints.Int2BooleanMap;
import it.unimi.dsi.fastutil.ints.Int2BooleanOpenHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class AntiGravityDiskClient {
    /**
     * Applied to X and Z only, so the disk widens without getting thicker.
     */
    private static final float DISK_VISUAL_SCALE = 1.5F;
    /**
     * Sky and block light both at 15; the disk is always drawn at this level, whatever light the
     * caller passes.
     */
    private static final int FULL_BRIGHT = LightTexture.pack(15, 15);
    /**
     * Holds only ids that are flying; an absent id reads as false.
     */
    private static final Int2BooleanMap REMOTE_FLYING = new Int2BooleanOpenHashMap();
    private static AntiGravityDiskGeoRenderer diskRenderer;

    private AntiGravityDiskClient() {
    }

    /**
     * Built on first use, so the renderer is only created once a disk is actually drawn.
     */
    private static AntiGravityDiskGeoRenderer diskRenderer() {
        if (diskRenderer == null) {
            diskRenderer = new AntiGravityDiskGeoRenderer();
        }
        return diskRenderer;
    }

    /**
     * A false update removes the entry instead of storing false, which keeps the map limited to
     * flying players.
     */
    public static void setRemoteFlying(int entityId, boolean flying) {
        if (flying) {
            REMOTE_FLYING.put(entityId, true);
        } else {
            REMOTE_FLYING.remove(entityId);
        }
    }

    public static void clearRemoteFlying(int entityId) {
        REMOTE_FLYING.remove(entityId);
    }

    /** Skipped while the inventory screen is open, so the client's own slot edits are not overwritten. */
    public static void applySlotSync(ItemStack disk) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen instanceof InventoryScreen) {
            return;
        }
        Player player = minecraft.player;
        if (player == null) {
            return;
        }
        // A copy is stored so that later changes to the packet's stack do not alter the equipped
        // disk.
        AntiGravityDiskSlot.setDisk(player, disk.copy());
    }

    /**
     * The local player is checked directly from its own state; every other player depends on the
     * synced map.
     */
    public static boolean isFlyingOnDisk(Player player) {
        if (player instanceof LocalPlayer) {
            return AntiGravityDiskHelper.isFlyingOnDisk(player);
        }
        return REMOTE_FLYING.getOrDefault(player.getId(), false);
    }

    public static void renderDiskUnderPlayer(
            Player player,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight
    ) {
        if (!isFlyingOnDisk(player)) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        // Positions are interpolated between the last and current tick so the disk moves smoothly
        // between ticks.
        double x = Mth.lerp(partialTick, player.xOld, player.getX()) - 0.5D;
        double y = Mth.lerp(partialTick, player.yOld, player.getY()) - 0.3921875D;
        double z = Mth.lerp(partialTick, player.zOld, player.getZ()) - 0.5D;
        Vec3 camera = minecraft.gameRenderer.getMainCamera().getPosition();
        float yaw = Mth.rotLerp(partialTick, player.yRotO, player.getYRot());

        poseStack.pushPose();
        // The 0.5 removed from x and z is added back here, so rotation and scaling pivot on the
        // player's interpolated position.
        poseStack.translate(x - camera.x, y - camera.y, z - camera.z);
        poseStack.translate(0.5F, 0.0F, 0.5F);
        poseStack.mulPose(Axis.YP.rotationDegrees(-yaw));
        poseStack.scale(DISK_VISUAL_SCALE, 1.0F, DISK_VISUAL_SCALE);
        // Shifting back by half a block puts the model's corner origin where its centre lines up
        // under the player.
        poseStack.translate(-0.5F, 0.0F, -0.5F);

        AntiGravityDiskGeoRenderer renderer = diskRenderer();
        // The player id is passed on so the shared renderer can tell one player's disk instance
        // from another's.
        renderer.setInstanceId(player.getId());
        renderer.render(poseStack, AntiGravityDiskAnimatable.INSTANCE, buffer, null, null, FULL_BRIGHT, partialTick);
        poseStack.popPose();
    }

    public static int getDiskLight(Player player, float partialTick) {
        return FULL_BRIGHT;
    }
}
