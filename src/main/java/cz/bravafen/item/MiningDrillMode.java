/*
 * Lists the drill's area modes. Each mode has a label, which is also its serialized name, a face
 * size and a depth. The declaration order sets the cycle order and the integer ids that byId
 * reads, so reordering the constants changes both.
 */
package cz.bravafen.item;

import cz.bravafen.util.SlaveMessages;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

public enum MiningDrillMode implements StringRepresentable {
    ONE("1x1x1", 1, 1),
    THREE_FLAT("3x3x1", 3, 1),
    THREE_CUBE("3x3x3", 3, 3),
    FIVE_FLAT("5x5x1", 5, 1),
    FIVE_CUBE("5x5x5", 5, 5),
    ORE_VEIN("ore_vein", 1, 1);

    private final String label;
    private final int size;
    private final int depth;

    MiningDrillMode(String label, int size, int depth) {
        this.label = label;
        this.size = size;
        this.depth = depth;
    }

    public String label() {
        return label;
    }

    public int size() {
        return size;
    }

    public int depth() {
        return depth;
    }

    public int radius() {
        // For example, size 5 gives radius 2 and size 1 gives radius 0, so ORE_VEIN covers only
        // the origin in collectPositions.
        return (size - 1) / 2;
    }

    public MiningDrillMode next() {
        MiningDrillMode[] values = values();
        // The cycle wraps, so ORE_VEIN is followed by ONE.
        return values[(ordinal() + 1) % values.length];
    }

    public Component displayName() {
        return SlaveMessages.text("item.slaves.mining_drill.mode." + getSerializedName());
    }

    public static MiningDrillMode byId(int id) {
        MiningDrillMode[] values = values();
        // An out-of-range id falls back to ONE and does not throw.
        if (id < 0 || id >= values.length) {
            return ONE;
        }
        return values[id];
    }

    public static MiningDrillMode byName(String name) {
        for (MiningDrillMode mode : values()) {
            // Label and serialized name are the same string, so either test matches the same mode.
            if (mode.label.equals(name) || mode.getSerializedName().equals(name)) {
                return mode;
            }
        }
        return ONE;
    }

    @Override
    public String getSerializedName() {
        return label;
    }
}
