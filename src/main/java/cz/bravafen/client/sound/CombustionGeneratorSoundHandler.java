/*
 * Starts and tracks looping combustion generator sounds on the client. tick runs once per client
 * tick: it first forgets instances that have stopped, then, on every 20th game tick, scans a cube
 * of blocks around the player and starts one sound for each lit generator that is audible and not
 * yet tracked. Entries are keyed by packed block position, so one position holds at most one
 * sound. Each instance stops itself when its generator goes out, unloads or leaves range, and the
 * next prune drops it; clear stops every tracked sound and empties the map.
 */
package cz.bravafen.client.sound;

import cz.bravafen.block.CombustionGeneratorBlock;
import cz.bravafen.registry.ModBlocks;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Keeps one looping sound instance per lit generator inside the client audible range. */
public final class CombustionGeneratorSoundHandler {
    /**
     * The scan runs only when game time is a multiple of this, so at 20 ticks per second it runs
     * once a second.
     */
    private static final int SCAN_INTERVAL_TICKS = 20;
    /**
     * Half the edge of the scanned cube: offsets from -20 to 20 give 41 positions per axis, so 41³
     * = 68,921 blocks per scan.
     */
    private static final int SCAN_RADIUS = 20;

    /**
     * Keyed by BlockPos.asLong of the generator; read and written by tick, startSound and clear.
     */
    private static final Map<Long, CombustionGeneratorSoundInstance> ACTIVE = new HashMap<>();

    private CombustionGeneratorSoundHandler() {}

    public static void clear() {
        SoundManager manager = Minecraft.getInstance().getSoundManager();
        for (CombustionGeneratorSoundInstance instance : ACTIVE.values()) {
            manager.stop(instance);
        }
        ACTIVE.clear();
    }

    public static void tick(ClientLevel level) {
        SoundManager manager = Minecraft.getInstance().getSoundManager();

        // Remove entries whose sound has already stopped (or finished playing).
        Iterator<Map.Entry<Long, CombustionGeneratorSoundInstance>> iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            CombustionGeneratorSoundInstance instance = iterator.next().getValue();
            // An instance is dropped when it has flagged itself stopped or the sound manager no
            // longer reports it active; either way the position becomes free for the next scan to
            // restart.
            if (instance.isStopped() || !manager.isActive(instance)) {
                iterator.remove();
            }
        }

        // Pruning above runs every tick, while the costly scan below runs only on multiples of 20.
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
                    // Checking the map first skips the range test and block lookup for generators
                    // that already have a sound.
                    if (ACTIVE.containsKey(key)) {
                        continue;
                    }
                    // Range is tested before the block state so out-of-range positions cost no
                    // level lookup.
                    if (!MachineSoundRange.isAudible(mutable)) {
                        continue;
                    }
                    BlockState state = level.getBlockState(mutable);
                    if (!state.is(ModBlocks.COMBUSTION_GENERATOR.get())) {
                        continue;
                    }
                    if (!state.getValue(CombustionGeneratorBlock.LIT)) {
                        continue;
                    }

                    // The mutable position is reused in the next loop step, which is harmless
                    // because the key is taken as a long and the instance stores an immutable
                    // copy.
                    startSound(mutable, level);
                }
            }
        }
    }

    private static void startSound(BlockPos pos, ClientLevel level) {
        CombustionGeneratorSoundInstance instance = new CombustionGeneratorSoundInstance(pos, level.random);
        Minecraft.getInstance().getSoundManager().play(instance);
        ACTIVE.put(pos.asLong(), instance);
    }
}
