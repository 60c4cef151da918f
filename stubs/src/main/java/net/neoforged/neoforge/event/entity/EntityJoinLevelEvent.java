// Stand-in for NeoForge 21.1: only what this mod calls.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

// Posted on the game bus when an entity is added to a level, on either side.
public class EntityJoinLevelEvent extends EntityEvent {
    private final Level level;

    public EntityJoinLevelEvent(Entity entity, Level level) { super(entity); this.level = level; }

    public Level getLevel() { return level; }
}
