/*
 * Holds one SlaveProfessionDefinition per profession in an EnumMap, which the static block fills
 * when the class is first used, and hands the definitions out through get. A lookup for a
 * profession without an entry falls back to the definition of SlaveProfession.DEFAULT. register
 * stays public, so it can also be called after loading, and a later call for the same profession
 * replaces the earlier entry.
 */
package cz.bravafen.profession;

import java.util.EnumMap;
import java.util.Map;

public final class SlaveProfessions {
    private static final Map<SlaveProfession, SlaveProfessionDefinition> DEFINITIONS = new EnumMap<>(SlaveProfession.class);

    static {
        // Arguments follow the record's component order: eight flags, then storageReach,
        // treeHarvestBorder and the cargo and runner flags. FARMER harvests and plants crops, with
        // reach 4.0 and border 0.
        register(new SlaveProfessionDefinition(
                SlaveProfession.FARMER,
                true,
                false,
                false,
                true,
                true,
                true,
                false,
                false,
                4.0D,
                0,
                false,
                false
        ));
        // LUMBERJACK is the only entry with reach 10.0 and border 4, and the only one that may
        // chop trees and plant saplings.
        register(new SlaveProfessionDefinition(
                SlaveProfession.LUMBERJACK,
                true,
                false,
                false,
                true,
                false,
                false,
                true,
                true,
                10.0D,
                4,
                false,
                false
        ));
        register(new SlaveProfessionDefinition(
                SlaveProfession.CHOVATEL,
                true,
                false,
                false,
                true,
                false,
                false,
                false,
                false,
                4.0D,
                0,
                false,
                false
        ));
        // WARRIOR alone uses a personal inventory and takes combat damage, and it skips both farm
        // work and the food system.
        register(new SlaveProfessionDefinition(
                SlaveProfession.WARRIOR,
                false,
                true,
                true,
                false,
                false,
                false,
                false,
                false,
                4.0D,
                0,
                false,
                false
        ));
        register(new SlaveProfessionDefinition(
                SlaveProfession.CARRIER,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                4.0D,
                0,
                true,
                false
        ));
        register(new SlaveProfessionDefinition(
                SlaveProfession.BUTCHER,
                true,
                false,
                false,
                true,
                false,
                false,
                false,
                false,
                4.0D,
                0,
                false,
                false
        ));
        register(new SlaveProfessionDefinition(
                SlaveProfession.RUNNER,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                4.0D,
                0,
                false,
                true
        ));
    }

    private SlaveProfessions() {
    }

    public static void register(SlaveProfessionDefinition definition) {
        DEFINITIONS.put(definition.profession(), definition);
    }

    public static SlaveProfessionDefinition get(SlaveProfession profession) {
        // EnumMap.get(null) returns null, so a null profession also resolves to the FARMER
        // definition. The default is looked up on every call, even when the map has an entry.
        return DEFINITIONS.getOrDefault(profession, DEFINITIONS.get(SlaveProfession.DEFAULT));
    }
}
