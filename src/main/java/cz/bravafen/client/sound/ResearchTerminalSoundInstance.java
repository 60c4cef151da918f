/*
 * Plays a one-shot scan sound centred on a block, and keeps it only while the research terminal at
 * that position reports scanning. Each tick it stops if there is no level, the position is
 * unloaded or out of MachineSoundRange, or the block entity is missing or idle. Otherwise it
 * counts ticks, ramps the volume up over the first OVERLAP_TICKS and holds it at BASE_VOLUME.
 * After beginFadeOut it ramps the volume down over OVERLAP_TICKS. It ends on its own at
 * DURATION_TICKS.
 */
package cz.bravafen.client.sound;

import cz.bravafen.block.entity.ResearchTerminalBlockEntity;
import cz.bravafen.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Scan noise for a running research terminal. */
public final class ResearchTerminalSoundInstance extends AbstractTickableSoundInstance {

    public static final int DURATION_TICKS = 340;
    public static final int OVERLAP_TICKS = 20;
    /**
     * 340 - 20 = 320 ticks, so an instance started at this interval overlaps the previous one's
     * final 20 ticks.
     */
    public static final int LOOP_INTERVAL_TICKS = DURATION_TICKS - OVERLAP_TICKS;
    private static final float BASE_VOLUME = 0.35F;

    private final BlockPos blockPos;
    private int ticksPlaying;
    /**
     * A value of -1 means no fade-out was requested; 0 or more counts the ticks spent fading.
     */
    private int fadeOutTicks = -1;

    public ResearchTerminalSoundInstance(BlockPos pos, RandomSource random) {
        super(ModSounds.RESEARCH_TERMINAL.get(), SoundSource.BLOCKS, random);
        this.blockPos = pos.immutable();
        this.looping = false;
        this.volume = BASE_VOLUME;
        this.pitch = 1.0F;
        this.x = pos.getX() + 0.5;
        this.y = pos.getY() + 0.5;
        this.z = pos.getZ() + 0.5;
        this.relative = false;
        this.attenuation = SoundInstance.Attenuation.LINEAR;
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }

    public int getTicksPlaying() {
        return ticksPlaying;
    }

    public void beginFadeOut() {
        // Only the first call starts the fade, so repeated calls never restart it from full
        // volume.
        if (fadeOutTicks < 0) {
            fadeOutTicks = 0;
        }
    }

    public boolean isFadingOut() {
        return fadeOutTicks >= 0;
    }

    @Override
    public void tick() {
        Minecraft mc = Minecraft.getInstance();
        Level level = mc.level;
        if (level == null || !level.isLoaded(blockPos) || !MachineSoundRange.isAudible(x, y, z)) {
            stop();
            return;
        }

        BlockEntity blockEntity = level.getBlockEntity(blockPos);
        if (!(blockEntity instanceof ResearchTerminalBlockEntity terminal) || !terminal.isScanning()) {
            stop();
            return;
        }

        ticksPlaying++;

        if (fadeOutTicks >= 0) {
            fadeOutTicks++;
            // For example, at fadeOutTicks 5 this gives 1 - 5/20 = 0.75, so the volume is 0.2625;
            // at 20 the sound stops.
            float fade = 1.0F - fadeOutTicks / (float) OVERLAP_TICKS;
            volume = BASE_VOLUME * Mth.clamp(fade, 0.0F, 1.0F);
            if (fadeOutTicks >= OVERLAP_TICKS) {
                stop();
                return;
            }
        } else if (ticksPlaying <= OVERLAP_TICKS) {
            // Tick 1 gives 0.05 * 0.35 = 0.0175, and full volume is reached at tick 20.
            float fadeIn = ticksPlaying / (float) OVERLAP_TICKS;
            volume = BASE_VOLUME * Mth.clamp(fadeIn, 0.0F, 1.0F);
        } else {
            volume = BASE_VOLUME;
        }

        // The duration limit applies even mid-fade, so a sound that started fading late still ends
        // at 340 ticks.
        if (ticksPlaying >= DURATION_TICKS) {
            stop();
        }
    }
}
