// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingDamageEvent extends LivingEvent {
    private final DamageSource source;

    protected LivingDamageEvent(LivingEntity entity, DamageSource source) {
        super(entity);
        this.source = source;
    }

    public DamageSource getSource() { return source; }

    public static class Pre extends LivingDamageEvent {
        private final float originalDamage;
        /**
         * Nothing here can change it, so it always equals the original damage; NeoForge's Pre
         * gives listeners setNewDamage.
         */
        private float newDamage;

        public Pre(LivingEntity entity, DamageSource source, float damage) {
            super(entity, source);
            this.originalDamage = damage;
            this.newDamage = damage;
        }

        public float getOriginalDamage() { return originalDamage; }
        public float getNewDamage() { return newDamage; }
    }

    // Posted after damage was applied, with the amount that was dealt.
    public static class Post extends LivingDamageEvent {
        private final float originalDamage;
        private final float newDamage;

        public Post(LivingEntity entity, DamageSource source, float originalDamage, float newDamage) {
            super(entity, source);
            this.originalDamage = originalDamage;
            this.newDamage = newDamage;
        }

        public float getOriginalDamage() { return originalDamage; }
        public float getNewDamage() { return newDamage; }
    }
}
