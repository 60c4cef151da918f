// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.entity;

import java.util.Locale;
import java.util.function.Predicate;

import net.minecraft.util.StringRepresentable;

/**
 * Has no codecs or numeric ids, unlike the game's enum.
 */
public enum EquipmentSlotGroup implements StringRepresentable, Predicate<EquipmentSlot> {
    ANY(slot -> true), MAINHAND(slot -> slot == EquipmentSlot.MAINHAND), OFFHAND(slot -> slot == EquipmentSlot.OFFHAND),
    HAND(slot -> slot.getType() == EquipmentSlot.Type.HAND), FEET(slot -> slot == EquipmentSlot.FEET), LEGS(slot -> slot == EquipmentSlot.LEGS),
    CHEST(slot -> slot == EquipmentSlot.CHEST), HEAD(slot -> slot == EquipmentSlot.HEAD), ARMOR(EquipmentSlot::isArmor), BODY(slot -> slot == EquipmentSlot.BODY);

    private final Predicate<EquipmentSlot> predicate;

    EquipmentSlotGroup(Predicate<EquipmentSlot> predicate) { this.predicate = predicate; }

    @Override public boolean test(EquipmentSlot slot) { return predicate.test(slot); }
    @Override public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
}
