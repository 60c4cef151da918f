/*
 * One 40-tick segment of the drill sound, kept on its player's position every tick. It plays at
 * full volume until 40 ticks have passed or, once beginFadeOut is called, ramps its volume down
 * linearly over OVERLAP_TICKS and then stops. It also stops as soon as its player dies, is removed
 * or no longer counts as drilling. isDrilling combines the held item, the energy check and
 * MiningDrillSoundHandler's drilling window.
 */
package cz.bravafen.client.sound;

import cz.bravafen.item.MiningDrillItem;
import cz.bravafen.registry.ModSounds;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * One segment of the mining drill whirring sound. A new segment starts every 34 ticks
 * while drilling, so we keep 6 ticks of overlap between separate sound instances.
 * The previous segment crossfades out during those overlap ticks.
 */
public final class MiningDrillSoundInstance extends AbstractTickableSoundInstance {
    public static final int SEGMENT_TICKS = 40;
    public static final int OVERLAP_TICKS = 6;
    public static final int LOOP_INTERVAL_TICKS = SEGMENT_TICKS - OVERLAP_TICKS;

    private static final float BASE_VOLUME = 1.0F;

    private final Player player;
    private int ticksPlaying;
    /**
     * -1 means not fading; zero or more counts the ticks since beginFadeOut.
     */
    private int fadeOutTicks = -1;

    public MiningDrillSoundInstance(Player player, RandomSource random) {
        super(ModSounds.MINING_DRILL.get(), SoundSource.PLAYERS, random);
        this.player = player;
        // The segment plays once; continuity comes from the handler chaining segments.
        this.looping = false;
        this.volume = BASE_VOLUME;
        this.pitch = 1.0F;
        this.relative = false;
        this.attenuation = SoundInstance.Attenuation.LINEAR;
        updatePosition();
    }

    public int getTicksPlaying() {
        return ticksPlaying;
    }

    public void beginFadeOut() {
        // The guard keeps a second call from restarting a fade already under way.
        if (this.fadeOutTicks < 0) {
            this.fadeOutTicks = 0;
        }
    }

    public boolean isFadingOut() {
        return this.fadeOutTicks >= 0;
    }

    @Override
    public void tick() {
        // This check comes first, so a player who stops drilling silences the segment even in the
        // middle of a fade.
        if (!this.player.isAlive() || this.player.isRemoved() || !isDrilling(this.player)) {
            this.stop();
            return;
        }

        updatePosition();
        ticksPlaying++;

        if (this.fadeOutTicks >= 0) {
            this.fadeOutTicks++;
            // fadeOutTicks is incremented before use: after 3 fade ticks t = 1 − 3/6 = 0.5, giving
            // volume 0.5, and at 6 ticks t = 0 and the segment stops.
            float t = 1.0F - (float) this.fadeOutTicks / OVERLAP_TICKS;
            this.volume = BASE_VOLUME * Mth.clamp(t, 0.0F, 1.0F);
            if (this.fadeOutTicks >= OVERLAP_TICKS) {
                this.stop();
            }
            return;
        }

        this.volume = BASE_VOLUME;
        // ticksPlaying also grows during a fade, but this limit applies only to segments that are
        // not fading, so an unfaded segment stops at 40.
        if (ticksPlaying >= SEGMENT_TICKS) {
            this.stop();
        }
    }

    private void updatePosition() {
        this.x = this.player.getX();
        this.y = this.player.getY();
        this.z = this.player.getZ();
    }

    static boolean isDrilling(Player player) {
        ItemStack stack = player.getMainHandItem();
        if (!(stack.getItem() instanceof MiningDrillItem)) {
            return false;
        }

        // Players with instabuild skip the energy check and can drill with an empty tool.
        if (!player.getAbilities().instabuild && !MiningDrillItem.hasMiningEnergy(stack)) {
            return false;
        }

        // The final answer is the handler's drilling window, or the spin flag for the local
        // player.
        return MiningDrillSoundHandler.isActivelyDrilling(player.getId());
    }
}
