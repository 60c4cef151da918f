/*
 * Drives the mining drill sound for every player in the client level as a chain of short
 * overlapping segments. onBreakSpeed records, per entity id, the last game tick at which that
 * player still counts as drilling; isActivelyDrilling reads that window and, for the local player,
 * also the spin flag. tick first drops expired windows, then advances each tracked player's
 * LoopState, starting a new segment every LOOP_INTERVAL_TICKS and marking the old one to fade, and
 * finally starts a loop for each drilling player not yet tracked. clear stops all segments and
 * empties both maps.
 */
package cz.bravafen.client.sound;

import cz.bravafen.client.MiningDrillClientEvents;
import cz.bravafen.item.MiningDrillItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Plays two overlapping drill segments so the loop has no audible gap.
 *
 * <p>Client-side {@link PlayerEvent.BreakSpeed} events latch a short drilling window per player.
 * The local player also counts as drilling while {@link MiningDrillClientEvents#shouldSpin()}
 * is true.</p>
 */
@EventBusSubscriber(modid = "slaves", value = Dist.CLIENT)
public final class MiningDrillSoundHandler {
    /**
     * Each break-speed event keeps its player drilling for this many ticks, so short gaps between
     * events do not cut the sound.
     */
    private static final int DRILLING_GRACE_TICKS = 4;

    /**
     * Entity id mapped to the last game tick that still counts as drilling.
     */
    private static final Map<Integer, Long> DRILLING_UNTIL = new HashMap<>();
    /**
     * Entity id mapped to that player's current and fading segments.
     */
    private static final Map<Integer, LoopState> ACTIVE = new HashMap<>();

    private MiningDrillSoundHandler() {}

    /**
     * current plays at full volume, fading is the previous segment during its crossfade, and
     * ticksSinceStart counts ticks since current started.
     */
    private static final class LoopState {
        private MiningDrillSoundInstance current;
        private MiningDrillSoundInstance fading;
        private int ticksSinceStart;
    }

    public static void clear() {
        SoundManager manager = Minecraft.getInstance().getSoundManager();
        for (LoopState state : ACTIVE.values()) {
            stopInstance(manager, state.current);
            stopInstance(manager, state.fading);
        }
        ACTIVE.clear();
        DRILLING_UNTIL.clear();
    }

    public static void tick(ClientLevel level) {
        SoundManager manager = Minecraft.getInstance().getSoundManager();
        long gameTime = level.getGameTime();

        // Entries are removed only once strictly past: an event at tick 100 stores 104, which
        // counts through tick 104 and is dropped at 105.
        DRILLING_UNTIL.entrySet().removeIf(entry -> entry.getValue() < gameTime);

        Iterator<Map.Entry<Integer, LoopState>> iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, LoopState> entry = iterator.next();
            LoopState state = entry.getValue();
            // The player is looked up by id each tick; one no longer in the level returns null and
            // ends the loop.
            Player player = findPlayer(level, entry.getKey());

            // isDrilling also checks the held item and energy, so switching items or running out
            // of energy stops both segments at once.
            if (player == null || !MiningDrillSoundInstance.isDrilling(player)) {
                stopInstance(manager, state.current);
                stopInstance(manager, state.fading);
                iterator.remove();
                continue;
            }

            // Only the reference is cleared here; the segment stops itself at the end of its fade.
            if (state.fading != null && state.fading.isStopped()) {
                state.fading = null;
            }

            // A segment that stopped on its own, such as after its 40 ticks, is replaced at once
            // with the counter reset.
            if (state.current == null || state.current.isStopped()) {
                state.current = startInstance(player);
                state.ticksSinceStart = 0;
                continue;
            }

            state.ticksSinceStart++;
            // With LOOP_INTERVAL_TICKS at 34, the 34th increment after a start hands current to
            // fading with 6 of its 40 ticks left, the same length as its fade.
            if (state.ticksSinceStart >= MiningDrillSoundInstance.LOOP_INTERVAL_TICKS) {
                state.current.beginFadeOut();
                state.fading = state.current;
                state.current = startInstance(player);
                state.ticksSinceStart = 0;
            }
        }

        // Players whose loops were just handled are skipped, so each player gets at most one
        // LoopState and a new loop first advances on the next tick.
        for (Player player : level.players()) {
            int entityId = player.getId();
            if (ACTIVE.containsKey(entityId)) {
                continue;
            }
            if (!MiningDrillSoundInstance.isDrilling(player)) {
                continue;
            }

            LoopState state = new LoopState();
            state.current = startInstance(player);
            state.ticksSinceStart = 0;
            ACTIVE.put(entityId, state);
        }
    }

    /** Called from {@link MiningDrillSoundInstance} after client-side drill checks. */
    static boolean isActivelyDrilling(int entityId) {
        // An unexpired break-speed window counts for any player; without one, only the local
        // player can count as drilling, through the spin flag.
        Long until = DRILLING_UNTIL.get(entityId);
        if (until != null && until >= currentGameTime()) {
            return true;
        }

        LocalPlayer local = Minecraft.getInstance().player;
        return local != null
                && local.getId() == entityId
                && MiningDrillClientEvents.shouldSpin();
    }

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        // Windows are recorded only on the client side, where they feed sound playback.
        if (!event.getEntity().level().isClientSide()) {
            return;
        }

        ItemStack stack = event.getEntity().getMainHandItem();
        if (!(stack.getItem() instanceof MiningDrillItem)) {
            return;
        }
        // A break speed of zero or less is not counted as drilling.
        if (event.getNewSpeed() <= 0.0F) {
            return;
        }

        long gameTime = event.getEntity().level().getGameTime();
        // Overwrites any older window, extending it to 4 ticks past this event.
        DRILLING_UNTIL.put(event.getEntity().getId(), gameTime + DRILLING_GRACE_TICKS);
    }

    /**
     * Linear search over the level's players; returns null when no player has the id.
     */
    private static Player findPlayer(ClientLevel level, int entityId) {
        for (Player player : level.players()) {
            if (player.getId() == entityId) {
                return player;
            }
        }
        return null;
    }

    private static MiningDrillSoundInstance startInstance(Player player) {
        MiningDrillSoundInstance instance = new MiningDrillSoundInstance(player, player.getRandom());
        Minecraft.getInstance().getSoundManager().play(instance);
        return instance;
    }

    private static void stopInstance(SoundManager manager, MiningDrillSoundInstance instance) {
        if (instance != null) {
            manager.stop(instance);
        }
    }

    /**
     * Falls back to 0 when no level is loaded, so any stored window at tick 0 or later still
     * counts as active.
     */
    private static long currentGameTime() {
        ClientLevel level = Minecraft.getInstance().level;
        return level != null ? level.getGameTime() : 0L;
    }
}
