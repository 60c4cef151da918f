// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Moves the mob straight toward the wanted position by (movement speed x speed modifier) blocks, facing it, on the tick after it is set (navigation sets it again each tick). */
public class MoveControl implements Control {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    protected Operation operation = Operation.WAIT;

    public MoveControl(Mob mob) { this.mob = mob; }

    public double getSpeedModifier() { return speedModifier; }
    public double getWantedX() { return wantedX; }
    public double getWantedY() { return wantedY; }
    public double getWantedZ() { return wantedZ; }

    public void setWantedPosition(double x, double y, double z, double speedModifier) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        this.speedModifier = speedModifier;
        operation = Operation.MOVE_TO;
    }

    public void tick() {
        if (operation != Operation.MOVE_TO) {
            mob.setZza(0.0F);
            mob.setSpeed(0.0F);
            return;
        }
        double dx = wantedX - mob.getX();
        double dy = wantedY - mob.getY();
        double dz = wantedZ - mob.getZ();
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        double step = speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED);
        if (Math.abs(dx) > 1.0E-5 || Math.abs(dz) > 1.0E-5) {
            // Faces the target at once; Minecraft turns yaw at most 90 degrees per tick.
            float yRot = (float) (Math.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
            mob.setYRot(yRot);
            mob.setYBodyRot(yRot);
        }
        mob.setSpeed((float) step);
        operation = Operation.WAIT;
        // Teleports by setPos; Minecraft only sets speed and forward input, leaving movement,
        // collisions and gravity to travel physics.
        if (distance <= step || distance < 1.0E-4) {
            mob.setPos(wantedX, wantedY, wantedZ);
        } else {
            double scale = step / distance;
            mob.setPos(mob.getX() + dx * scale, mob.getY() + dy * scale, mob.getZ() + dz * scale);
        }
    }

    public enum Operation { WAIT, MOVE_TO, STRAFE, JUMPING }
}
