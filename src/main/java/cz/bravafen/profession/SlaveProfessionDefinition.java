/*
 * Immutable bundle of per-profession feature flags plus two tuning values, a double storage reach
 * and an int tree harvest border, built once per profession by SlaveProfessions.
 */
package cz.bravafen.profession;

public record SlaveProfessionDefinition(
        SlaveProfession profession,
        boolean usesFarmWork,
        boolean usesPersonalInventory,
        boolean vulnerableToCombatDamage,
        boolean usesFoodSystem,
        boolean canHarvestCrops,
        boolean canPlantCrops,
        boolean canChopTrees,
        boolean canPlantSaplings,
        double storageReach,
        int treeHarvestBorder,
        boolean usesCargoInventory,
        boolean usesRunnerWork
) {
}
