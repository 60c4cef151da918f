/*
 * Supplies the item stacks slaves are shown holding or wearing, picked by profession or state. All
 * stacks are built once in static fields, and every call returns those same instances, so callers
 * must not modify them. The collar has eleven prebuilt variants that differ only in custom model
 * data. Hand items follow the profession, and whether the lantern is shown is left to
 * WarriorGuardLantern.
 */
package cz.bravafen.entity;

import cz.bravafen.entity.warrior.WarriorGuardLantern;
import cz.bravafen.profession.SlaveProfession;
import cz.bravafen.registry.ModItems;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;

/**
 * Shared {@link ItemStack} instances for the items slaves visibly hold or wear.
 */
public final class SlaveVisualEquipment {

    private static final ItemStack FARMER_HOE = new ItemStack(ModItems.FARMER_HOE.get());
    private static final ItemStack LUMBERJACK_AXE = new ItemStack(ModItems.LUMBERJACK_AXE.get());
    /**
     * The keeper's shears and bucket are built from the carrier item registrations.
     */
    private static final ItemStack KEEPER_SHEARS = new ItemStack(ModItems.CARRIER_SHEARS.get());
    private static final ItemStack KEEPER_BUCKET = new ItemStack(ModItems.CARRIER_BUCKET.get());
    private static final ItemStack GUARD_LANTERN = new ItemStack(ModItems.LANTERN.get());
    private static final ItemStack BUTCHER_CLEAVER = new ItemStack(ModItems.MEAT_CLEAVER.get());
    private static final ItemStack CARRIER_BACKPACK = new ItemStack(ModItems.CARRIER_BACKPACK.get());

    /** Frame 0 = plain collar; 1–10 = collar with custom model data equal to the frame number. */
    private static final ItemStack[] COLLAR_FRAMES = createCollarFrames();

    private SlaveVisualEquipment() {
    }

    private static ItemStack[] createCollarFrames() {
        // Eleven slots cover frame 0 plus frames 1 through 10.
        ItemStack[] frames = new ItemStack[11];
        for (int frame = 0; frame < frames.length; frame++) {
            ItemStack stack = new ItemStack(ModItems.SLAVE_COLLAR.get());
            // Frame 0 is left without custom model data so that it renders as the plain collar.
            if (frame > 0) {
                stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(frame));
            }
            frames[frame] = stack;
        }
        return frames;
    }

    public static ItemStack collarFrame(int frame) {
        // Any out-of-range frame, whether negative or above 10, falls back to the plain collar
        // instead of throwing.
        if (frame < 0 || frame >= COLLAR_FRAMES.length) {
            return COLLAR_FRAMES[0];
        }
        return COLLAR_FRAMES[frame];
    }

    public static ItemStack carrierBackpack() {
        return CARRIER_BACKPACK;
    }

    public static ItemStack mainHandFor(SlaveProfession profession) {
        return switch (profession) {
            case FARMER -> FARMER_HOE;
            case LUMBERJACK -> LUMBERJACK_AXE;
            case CHOVATEL -> KEEPER_SHEARS;
            case BUTCHER -> BUTCHER_CLEAVER;
            // Any other profession holds nothing in the main hand.
            default -> ItemStack.EMPTY;
        };
    }

    public static ItemStack offHandFor(SlaveEntity slave) {
        SlaveProfession profession = slave.getProfession();
        // The bucket is checked first, so a CHOVATEL slave never holds the lantern, even when
        // shouldHoldLantern would return true.
        if (profession == SlaveProfession.CHOVATEL) {
            return KEEPER_BUCKET;
        }
        if (WarriorGuardLantern.shouldHoldLantern(slave)) {
            return GUARD_LANTERN;
        }
        return ItemStack.EMPTY;
    }
}
