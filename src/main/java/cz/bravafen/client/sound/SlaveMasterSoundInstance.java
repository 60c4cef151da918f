/*
 * Plays a looping positional sound centred on a machine block, with a pitch randomised per
 * instance. Each tick it stops itself if there is no level, the position is unloaded or outside
 * MachineSoundRange, the block is no longer SLAVEMASTER_9000, or the block entity is not a running
 * SlaveMasterBlockEntity. Once stopped, SlaveMasterSoundHandler removes it from its map on its
 * next tick.
 */
package cz.bravafen.client.sound;

import cz.bravafen.block.entity.SlaveMasterBlockEntity;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Looping ambient sound for SlaveMaster 9000 when running and audible. */
public final class SlaveMasterSoundInstance extends AbstractTickableSoundInstance {

    private static final float VOLUME = 0.2F;

    private final BlockPos blockPos;

    public SlaveMasterSoundInstance(BlockPos pos, RandomSource random) {
        super(ModSounds.SLAVEMASTER_9000.get(), SoundSource.BLOCKS, random);
        this.blockPos = pos.immutable();
        this.looping = true;
        this.volume = VOLUME;
        // nextFloat returns a value in [0, 1), so the pitch falls between 0.9 and just under 1.1.
        this.pitch = 0.9F + random.nextFloat() * 0.2F;
        this.x = pos.getX() + 0.5;
        this.y = pos.getY() + 0.5;
        this.z = pos.getZ() + 0.5;
        this.relative = false;
        this.attenuation = SoundInstance.Attenuation.LINEAR;
    }

    @Override
    public void tick() {
        Minecraft mc = Minecraft.getInstance();
        Level level = mc.level;
        if (level == null || !level.isLoaded(blockPos) || !MachineSoundRange.isAudible(x, y, z)) {
            stop();
            return;
        }

        // The block type is checked before the block entity, so a replaced block stops the sound
        // even if some block entity remains.
        BlockState state = level.getBlockState(blockPos);
        if (!state.is(ModBlocks.SLAVEMASTER_9000.get())) {
            stop();
            return;
        }

        BlockEntity blockEntity = level.getBlockEntity(blockPos);
        if (!(blockEntity instanceof SlaveMasterBlockEntity machine) || !machine.isRunning()) {
            stop();
        }
    }
}
