/*
 * Two attachment kinds, floor and wall, each returning a fixed lowercase name from
 * getSerializedName, as StringRepresentable requires for block-state values.
 */
package cz.bravafen.block;

import net.minecraft.util.StringRepresentable;

public enum StorageModuleAttachment implements StringRepresentable {
    FLOOR("floor"),
    WALL("wall");

    private final String name;

    StorageModuleAttachment(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
