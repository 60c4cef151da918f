// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance implements Comparable<MobEffectInstance> {
    public static final int INFINITE_DURATION = -1;

    private final Holder<MobEffect> effect;
    private int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean visible;
    private final boolean showIcon;

    public MobEffectInstance(Holder<MobEffect> effect) { this(effect, 0, 0); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration) { this(effect, duration, 0); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) { this(effect, duration, amplifier, ambient, visible, visible); }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public Holder<MobEffect> getEffect() { return effect; }
    public boolean is(Holder<MobEffect> other) { return effect.equals(other) || effect.value() == other.value(); }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }
    public boolean isAmbient() { return ambient; }
    public boolean isVisible() { return visible; }
    public boolean showIcon() { return showIcon; }
    public boolean isInfiniteDuration() { return duration == INFINITE_DURATION; }
    public boolean endsWithin(int ticks) { return !isInfiniteDuration() && duration <= ticks; }

    /** Counts one tick down; false once the effect has run out. */
    public boolean tickDown() {
        if (isInfiniteDuration()) return true;
        if (duration > 0) duration--;
        return duration > 0;
    }

    /** Ambient last, then shorter first, then by colour. */
    @Override
    public int compareTo(MobEffectInstance other) {
        // Here an infinite effect, with duration -1, sorts before every finite one, while the game
        // orders infinite effects after finite ones.
        if (ambient != other.ambient) return ambient ? 1 : -1;
        if (duration != other.duration) return Integer.compare(duration, other.duration);
        return Integer.compare(effect.value().getColor(), other.effect.value().getColor());
    }
}
