/*
 * Names the kind of conduit a camouflaged block covers, with lower-case serialized names; byName
 * maps a stored name back to a constant.
 */
package cz.bravafen.block.camouflage;

import net.minecraft.util.StringRepresentable;

public enum CoveredConduitType implements StringRepresentable {
    NONE("none"),
    ITEM_PIPE("item_pipe"),
    ENERGY_CABLE("energy_cable");

    private final String name;

    CoveredConduitType(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    /**
     * Unknown names, and null (since equals on a non-null name returns false), fall back to NONE
     * rather than failing.
     */
    public static CoveredConduitType byName(String name) {
        for (CoveredConduitType type : values()) {
            if (type.name.equals(name)) {
                return type;
            }
        }

        return NONE;
    }
}
