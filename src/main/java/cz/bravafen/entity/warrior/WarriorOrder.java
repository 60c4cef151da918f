/*
 * Three warrior orders, with cycling and lenient decoding. PATROL is returned for out-of-range
 * ordinals and for unmatched or null names.
 */
package cz.bravafen.entity.warrior;

public enum WarriorOrder {
    PATROL,
    FOLLOW,
    GUARD;

    public WarriorOrder next() {
        WarriorOrder[] values = values();
        // Wraps around at the end, so GUARD (2) goes to (2 + 1) % 3 = 0, PATROL.
        return values[(ordinal() + 1) % values.length];
    }

    public static WarriorOrder fromOrdinal(int ordinal) {
        WarriorOrder[] values = values();
        if (ordinal < 0 || ordinal >= values.length) {
            return PATROL;
        }
        return values[ordinal];
    }

    public static WarriorOrder fromIdOrDefault(String id) {
        for (WarriorOrder order : values()) {
            if (order.name().equalsIgnoreCase(id)) {
                return order;
            }
        }
        return PATROL;
    }
}
