/*
 * Lists the worker professions, each with a lowercase id that serves as its serialized form, as
 * its lookup key and as the suffix of its translation key.
 */
package cz.bravafen.profession;

import javax.annotation.Nullable;

import net.minecraft.util.StringRepresentable;

public enum SlaveProfession implements StringRepresentable {
    FARMER("farmer"),
    LUMBERJACK("lumberjack"),
    CHOVATEL("chovatel"),
    WARRIOR("warrior"),
    CARRIER("carrier"),
    BUTCHER("butcher"),
    RUNNER("runner");

    /**
     * Fallback returned by fromIdOrDefault, and the profession whose definition
     * SlaveProfessions.get falls back to.
     */
    public static final SlaveProfession DEFAULT = FARMER;

    private final String id;

    SlaveProfession(String id) {
        this.id = id;
    }

    @Override
    public String getSerializedName() {
        return id;
    }

    @Nullable
    public static SlaveProfession fromId(String id) {
        // This is a linear, case-sensitive scan, so a null, unknown or differently cased id
        // matches nothing and yields null.
        for (SlaveProfession profession : values()) {
            if (profession.id.equals(id)) {
                return profession;
            }
        }
        return null;
    }

    /**
     * For example, "runner" gives RUNNER, while "Runner" or null gives FARMER.
     */
    public static SlaveProfession fromIdOrDefault(String id) {
        SlaveProfession profession = fromId(id);
        return profession != null ? profession : DEFAULT;
    }

    public String translationKey() {
        return "profession.slaves." + id;
    }
}
