package cz.bravafen.client;

import com.mojang.blaze3d.platform.InputConstants;

import cz.bravafen.item.MiningDrillItem;
import cz.bravafen.network.payload.CycleMiningDrillModePayload;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "slaves", value = Dist.CLIENT)
public final class MiningDrillClientEvents {
    /** The key that the drill's help tooltip names. */
    public static final KeyMapping CYCLE_MODE = new KeyMapping(
            "key.slaves.cycle_mining_drill_mode",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_M,
            "key.categories.slaves"
    );

    private MiningDrillClientEvents() {
    }

    @EventBusSubscriber(modid = "slaves", value = Dist.CLIENT)
    public static final class Register {
        private Register() {
        }

        @SubscribeEvent
        public static void registerKeys(RegisterKeyMappingsEvent event) {
            event.register(CYCLE_MODE);
        }
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null || minecraft.screen != null) {
            return;
        }

        // Each queued press sends one request; the server picks the hand. Presses without a drill
        // in either hand are consumed and dropped.
        while (CYCLE_MODE.consumeClick()) {
            if (player.getMainHandItem().getItem() instanceof MiningDrillItem
                    || player.getOffhandItem().getItem() instanceof MiningDrillItem) {
                PacketDistributor.sendToServer(new CycleMiningDrillModePayload());
            }
        }
    }

    /**
     * True while the local player holds attack on a block with a drill in the main hand that has
     * energy for a block (or the player is in creative mode).
     */
    public static boolean shouldSpin() {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null || minecraft.screen != null || !minecraft.options.keyAttack.isDown()) {
            return false;
        }
        ItemStack stack = player.getMainHandItem();
        return stack.getItem() instanceof MiningDrillItem
                && (player.getAbilities().instabuild || MiningDrillItem.hasMiningEnergy(stack))
                && minecraft.hitResult != null
                && minecraft.hitResult.getType() == HitResult.Type.BLOCK;
    }
}
