/*
 * Three visual states, empty, input and closed, each serialized as its fixed lowercase name
 * through StringRepresentable, as block-state enum values need.
 */
package cz.bravafen.block;

import net.minecraft.util.StringRepresentable;

public enum TrapVisualState implements StringRepresentable {
    EMPTY("empty"),
    INPUT("input"),
    CLOSED("closed");

    private final String name;

    TrapVisualState(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
