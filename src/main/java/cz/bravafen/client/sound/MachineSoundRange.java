package cz.bravafen.client.sound;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;

/**
 * Client audible range of the machine loops: the 16 blocks that a variable-range sound event
 * reaches at volume 1 or less, measured from the local player.
 */
public final class MachineSoundRange {
    private static final double RANGE = 16.0D;

    private MachineSoundRange() {}

    /** Measured to the block centre. */
    public static boolean isAudible(BlockPos pos) {
        return isAudible(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D);
    }

    /** Without a local player nothing is audible. */
    public static boolean isAudible(double x, double y, double z) {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null && player.distanceToSqr(x, y, z) <= RANGE * RANGE;
    }
}
