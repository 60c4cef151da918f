// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.entity.ai.sensing;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Line of sight from eye to eye, blocked by any block with collision on the way; cached for one tick. */
public class Sensing {
    private final Mob mob;
    private final Map<Integer, Boolean> seen = new HashMap<>();

    public Sensing(Mob mob) { this.mob = mob; }

    public void tick() { seen.clear(); }

    public boolean hasLineOfSight(Entity target) { return seen.computeIfAbsent(target.getId(), id -> computeLineOfSight(target)); }

    /**
     * Samples every quarter block and tests whole blocks, whereas Minecraft ray-casts against
     * collision shapes, so partial blocks such as slabs block sight here.
     */
    private boolean computeLineOfSight(Entity target) {
        if (target.level() != mob.level()) return false;
        Vec3 from = mob.getEyePosition();
        Vec3 to = target.getEyePosition();
        double distance = from.distanceTo(to);
        if (distance > 128.0) return false;
        int steps = (int) Math.ceil(distance * 4.0);
        BlockPos start = BlockPos.containing(from.x, from.y, from.z);
        BlockPos end = BlockPos.containing(to.x, to.y, to.z);
        for (int i = 1; i < steps; i++) {
            Vec3 point = from.lerp(to, (double) i / steps);
            BlockPos pos = BlockPos.containing(point.x, point.y, point.z);
            if (pos.equals(start) || pos.equals(end)) continue;
            BlockState state = mob.level().getBlockState(pos);
            if (!state.isAir() && state.blocksMotion()) return false;
        }
        return true;
    }
}
