// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private AABB bb;
    private RemovalReason removalReason;
    private float yRot;
    private float xRot;
    private boolean shiftKeyDown;
    private final Set<String> tags = new HashSet<>();
    public int tickCount;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        setPos(0, 0, 0);
    }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public Vec3 position() { return position; }
    public BlockPos blockPosition() { return BlockPos.containing(position.x, position.y, position.z); }
    public AABB getBoundingBox() { return bb; }
    public Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.add(tag); }
    public boolean removeTag(String tag) { return tags.remove(tag); }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public Direction getDirection() { return Direction.fromYRot(yRot); }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }
    public float getBbWidth() { return type.getWidth(); }
    public float getBbHeight() { return type.getHeight(); }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        double half = getBbWidth() / 2.0;
        bb = new AABB(x - half, y, z - half, x + half, y + getBbHeight(), z + half);
    }

    public void tick() { baseTick(); }
    public void baseTick() { tickCount++; }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void remove(RemovalReason reason) { removalReason = reason; }
    public boolean isRemoved() { return removalReason != null; }
    public boolean isAlive() { return !isRemoved(); }

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }
}
