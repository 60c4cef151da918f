/*
 * Keeps a chain of scanning sounds for each Research Terminal near the player. tick first walks
 * the tracked positions: it drops any that stopped scanning or left audible range, forgets a
 * finished fading instance, restarts a stopped current instance, and after LOOP_INTERVAL_TICKS
 * hands current to fading and starts a fresh one. On every 20th game tick it then scans a cube of
 * radius 20 around the player and starts a loop for each audible, scanning terminal not yet
 * tracked. Entries are keyed by packed block position; clear stops every instance and empties the
 * map.
 */
package cz.bravafen.client.sound;

import cz.bravafen.block.entity.ResearchTerminalBlockEntity;
import cz.bravafen.registry.ModBlocks;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Keeps a looping scanning sound per active Research Terminal inside the client audible range,
 * rotating to a fresh instance every 320 ticks with a fade-out of the previous one.
 */
public final class ResearchTerminalSoundHandler {
    /**
     * Same cadence and cube as the combustion generator scan: 41³ = 68,921 positions once every 20
     * ticks.
     */
    private static final int SCAN_INTERVAL_TICKS = 20;
    private static final int SCAN_RADIUS = 20;
    /**
     * Packed BlockPos mapped to that terminal's current and fading instances.
     */
    private static final Map<Long, LoopState> ACTIVE = new HashMap<>();

    private ResearchTerminalSoundHandler() {}

    /**
     * current is the instance at full volume, fading the previous one during its fade-out, and
     * ticksSinceLoopStart counts ticks since current started.
     */
    private static final class LoopState {
        private ResearchTerminalSoundInstance current;
        private ResearchTerminalSoundInstance fading;
        private int ticksSinceLoopStart;
    }

    public static void clear() {
        SoundManager manager = Minecraft.getInstance().getSoundManager();
        for (LoopState state : ACTIVE.values()) {
            stopInstance(manager, state.current);
            stopInstance(manager, state.fading);
        }
        ACTIVE.clear();
    }

    public static void tick(ClientLevel level) {
        SoundManager manager = Minecraft.getInstance().getSoundManager();

        Iterator<Map.Entry<Long, LoopState>> iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, LoopState> entry = iterator.next();
            LoopState state = entry.getValue();
            // The map stores only the packed long, so the position is decoded back here.
            BlockPos pos = BlockPos.of(entry.getKey());

            // Scanning is read from the block entity, so a broken terminal with no block entity
            // also ends its loop here.
            if (!isScanning(level, pos) || !MachineSoundRange.isAudible(pos)) {
                stopInstance(manager, state.current);
                stopInstance(manager, state.fading);
                iterator.remove();
                continue;
            }

            // A fading instance also counts as finished when the sound manager no longer reports
            // it active.
            if (state.fading != null && (state.fading.isStopped() || !manager.isActive(state.fading))) {
                state.fading = null;
            }

            // A current instance that ended early is replaced at once and the counter restarts
            // from zero.
            if (state.current == null || state.current.isStopped() || !manager.isActive(state.current)) {
                state.current = startInstance(pos, level);
                state.ticksSinceLoopStart = 0;
                continue;
            }

            state.ticksSinceLoopStart++;
            // Rotation waits while a previous instance is still fading, so at most two instances
            // play per terminal; the counter keeps rising until fading clears, then rotates on
            // that tick.
            if (state.ticksSinceLoopStart >= ResearchTerminalSoundInstance.LOOP_INTERVAL_TICKS
                    && state.fading == null) {
                state.current.beginFadeOut();
                state.fading = state.current;
                state.current = startInstance(pos, level);
                state.ticksSinceLoopStart = 0;
            }
        }

        // Upkeep of tracked loops runs every tick; discovering new terminals runs only on
        // multiples of 20.
        if (level.getGameTime() % SCAN_INTERVAL_TICKS != 0L) {
            return;
        }

        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }

        BlockPos center = player.blockPosition();
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();

        for (int dx = -SCAN_RADIUS; dx <= SCAN_RADIUS; dx++) {
            for (int dy = -SCAN_RADIUS; dy <= SCAN_RADIUS; dy++) {
                for (int dz = -SCAN_RADIUS; dz <= SCAN_RADIUS; dz++) {
                    mutable.set(center.getX() + dx, center.getY() + dy, center.getZ() + dz);
                    long key = mutable.asLong();
                    // Checks run cheapest first: map membership, then range, then block type, and
                    // the block entity lookup last.
                    if (ACTIVE.containsKey(key)) {
                        continue;
                    }
                    if (!MachineSoundRange.isAudible(mutable)) {
                        continue;
                    }

                    BlockState state = level.getBlockState(mutable);
                    if (!state.is(ModBlocks.RESEARCH_TERMINAL.get())) {
                        continue;
                    }
                    if (!isScanning(level, mutable)) {
                        continue;
                    }

                    LoopState loop = new LoopState();
                    loop.current = startInstance(mutable, level);
                    loop.ticksSinceLoopStart = 0;
                    ACTIVE.put(key, loop);
                }
            }
        }
    }

    /**
     * False when there is no block entity or it is of another type.
     */
    private static boolean isScanning(ClientLevel level, BlockPos pos) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        return blockEntity instanceof ResearchTerminalBlockEntity terminal && terminal.isScanning();
    }

    private static ResearchTerminalSoundInstance startInstance(BlockPos pos, ClientLevel level) {
        ResearchTerminalSoundInstance instance = new ResearchTerminalSoundInstance(pos, level.random);
        Minecraft.getInstance().getSoundManager().play(instance);
        return instance;
    }

    /**
     * Tolerates null so clear and tick can stop a loop whose fading slot is empty.
     */
    private static void stopInstance(SoundManager manager, ResearchTerminalSoundInstance instance) {
        if (instance != null) {
            manager.stop(instance);
        }
    }
}
