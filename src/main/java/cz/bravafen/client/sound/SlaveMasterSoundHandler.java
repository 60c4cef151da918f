/*
 * Keeps at most one looping machine sound per block position near the local player, keyed by the
 * packed position. tick must run every client tick with the current level. First it drops tracked
 * sounds that have stopped or that the sound manager no longer reports as active. Then, every 20
 * game ticks, it scans a cube around the player and starts a sound for each audible, running
 * SLAVEMASTER_9000 position that is not already tracked. clear stops every tracked sound and
 * empties the map.
 */
package cz.bravafen.client.sound;

import cz.bravafen.block.entity.SlaveMasterBlockEntity;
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

/** Client-only manager for SlaveMaster ambient sounds near the player. */
public final class SlaveMasterSoundHandler {

    private static final int SCAN_INTERVAL_TICKS = 20;
    private static final int SCAN_RADIUS = 20;
    /**
     * Keys come from BlockPos.asLong, so the scan can look up its mutable position without
     * allocating a new BlockPos.
     */
    private static final Map<Long, SlaveMasterSoundInstance> ACTIVE = new HashMap<>();

    private SlaveMasterSoundHandler() {}

    public static void clear() {
        SoundManager soundManager = Minecraft.getInstance().getSoundManager();
        for (SlaveMasterSoundInstance sound : ACTIVE.values()) {
            soundManager.stop(sound);
        }
        ACTIVE.clear();
    }

    public static void tick(ClientLevel level) {
        SoundManager soundManager = Minecraft.getInstance().getSoundManager();

        Iterator<Map.Entry<Long, SlaveMasterSoundInstance>> iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, SlaveMasterSoundInstance> entry = iterator.next();
            SlaveMasterSoundInstance sound = entry.getValue();
            // Pruning happens before the scan, so a machine whose sound stopped itself can get a
            // new sound in the same tick's scan.
            if (sound.isStopped() || !soundManager.isActive(sound)) {
                iterator.remove();
            }
        }

        // The scan only runs on game ticks divisible by 20, while pruning runs on every call.
        if (level.getGameTime() % SCAN_INTERVAL_TICKS != 0) {
            return;
        }

        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }

        BlockPos center = player.blockPosition();
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();

        // Radius 20 covers 41 x 41 x 41 = 68,921 positions per scan, so the map lookup and range
        // check run before any block state is read.
        for (int x = -SCAN_RADIUS; x <= SCAN_RADIUS; x++) {
            for (int y = -SCAN_RADIUS; y <= SCAN_RADIUS; y++) {
                for (int z = -SCAN_RADIUS; z <= SCAN_RADIUS; z++) {
                    mutable.set(center.getX() + x, center.getY() + y, center.getZ() + z);

                    long key = mutable.asLong();
                    if (ACTIVE.containsKey(key)) {
                        continue;
                    }

                    if (!MachineSoundRange.isAudible(mutable)) {
                        continue;
                    }

                    BlockState state = level.getBlockState(mutable);
                    if (!state.is(ModBlocks.SLAVEMASTER_9000.get())) {
                        continue;
                    }

                    BlockEntity blockEntity = level.getBlockEntity(mutable);
                    if (blockEntity instanceof SlaveMasterBlockEntity machine && machine.isRunning()) {
                        // Passing the mutable position is fine because the sound copies it with
                        // immutable(), and startSound reads asLong before the loop moves it.
                        startSound(mutable, level);
                    }
                }
            }
        }
    }

    private static void startSound(BlockPos pos, ClientLevel level) {
        SlaveMasterSoundInstance sound = new SlaveMasterSoundInstance(pos, level.random);
        Minecraft.getInstance().getSoundManager().play(sound);
        ACTIVE.put(pos.asLong(), sound);
    }
}
