// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.event.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class ExplosionEvent extends Event {
    private final Level level;
    /**
     * No getter returns the explosion in this stub, unlike NeoForge's getExplosion().
     */
    private final Explosion explosion;

    protected ExplosionEvent(Level level, Explosion explosion) {
        this.level = level;
        this.explosion = explosion;
    }

    public Level getLevel() { return level; }

    public static class Start extends ExplosionEvent implements ICancellableEvent {
        public Start(Level level, Explosion explosion) { super(level, explosion); }
    }

    // The lists are the live ones the explosion will use; listeners may remove from them.
    public static class Detonate extends ExplosionEvent {
        private final List<BlockPos> affectedBlocks;
        private final List<Entity> affectedEntities;

        public Detonate(Level level, Explosion explosion, List<Entity> affectedEntities, List<BlockPos> affectedBlocks) {
            super(level, explosion);
            this.affectedEntities = affectedEntities;
            this.affectedBlocks = affectedBlocks;
        }

        /**
         * Only the blocks have a getter here; NeoForge also offers getAffectedEntities().
         */
        public List<BlockPos> getAffectedBlocks() { return affectedBlocks; }
    }
}
