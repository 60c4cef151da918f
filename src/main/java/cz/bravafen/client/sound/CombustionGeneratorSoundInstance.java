/*
 * A looping positional sound fixed at the centre of one combustion generator block. It plays at
 * low volume with a pitch randomised per instance and fades linearly with distance. Each tick it
 * checks the level, audible range and block state, and stops itself if any check fails.
 */
package cz.bravafen.client.sound;

import cz.bravafen.block.CombustionGeneratorBlock;
import cz.bravafen.registry.ModBlocks;
import cz.bravafen.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Looping sound emitted by a nearby lit {@link CombustionGeneratorBlock}. Stops automatically
 * when the block is no longer lit, the player drifts out of audible range, or the block is removed.
 */
public final class CombustionGeneratorSoundInstance extends AbstractTickableSoundInstance {
    private static final float VOLUME = 0.15F;

    private final BlockPos blockPos;

    public CombustionGeneratorSoundInstance(BlockPos pos, RandomSource random) {
        super(ModSounds.COMBUSTION_GENERATOR.get(), SoundSource.BLOCKS, random);
        this.blockPos = pos.immutable();
        this.looping = true;
        this.volume = VOLUME;
        // Pitch is spread over [0.9, 1.1): a random draw of 0.5 gives 0.9 + 0.5 × 0.2 = 1.0.
        this.pitch = 0.9F + random.nextFloat() * 0.2F;
        // Adding 0.5 puts the source at the block centre; x, y and z are never moved afterwards.
        this.x = pos.getX() + 0.5D;
        this.y = pos.getY() + 0.5D;
        this.z = pos.getZ() + 0.5D;
        // Coordinates are absolute world positions, not offsets from the listener.
        this.relative = false;
        this.attenuation = SoundInstance.Attenuation.LINEAR;
    }

    @Override
    public void tick() {
        Level level = Minecraft.getInstance().level;
        // A missing level or unloaded chunk stops the sound before the block state is read.
        if (level == null || !level.isLoaded(this.blockPos)) {
            this.stop();
            return;
        }

        if (!MachineSoundRange.isAudible(this.x, this.y, this.z)) {
            this.stop();
            return;
        }

        BlockState state = level.getBlockState(this.blockPos);
        // A removed or replaced block fails the first test, so getValue for LIT is read only on a
        // real generator.
        if (!state.is(ModBlocks.COMBUSTION_GENERATOR.get()) || !state.getValue(CombustionGeneratorBlock.LIT)) {
            this.stop();
        }
    }
}
