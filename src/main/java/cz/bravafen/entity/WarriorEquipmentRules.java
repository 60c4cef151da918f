/*
 * Decides whether a slave may hold a stack in a given equipment slot. Armor slots defer to the
 * stack's own canEquip check. The mainhand accepts any item whose attribute modifiers grant
 * positive attack damage there, and every other slot rejects non-empty stacks.
 */
package cz.bravafen.entity;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/**
 * Accepts only armor in the armor slots and, in the mainhand, any item
 * that carries a positive {@code ATTACK_DAMAGE} modifier.
 */
public final class WarriorEquipmentRules {

    private WarriorEquipmentRules() {
    }

    public static boolean acceptsInSlot(ItemStack stack, EquipmentSlot slot, SlaveEntity slave) {
        // An empty stack is always accepted, so any slot can be cleared.
        if (stack.isEmpty()) return true;
        return switch (slot) {
            case HEAD, CHEST, LEGS, FEET -> stack.canEquip(slot, slave);
            case MAINHAND -> hasMainHandAttackDamage(stack);
            // The off hand and any other slot refuse every non-empty stack.
            default -> false;
        };
    }

    private static boolean hasMainHandAttackDamage(ItemStack stack) {
        // The stack's own ATTRIBUTE_MODIFIERS component is checked first and the item's defaults
        // second. This way, a component without attack damage does not hide damage that the item
        // grants by default.
        if (hasMainHandAttackDamage(stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY))) {
            return true;
        }
        return hasMainHandAttackDamage(stack.getItem().getDefaultAttributeModifiers());
    }

    private static boolean hasMainHandAttackDamage(ItemAttributeModifiers modifiers) {
        for (ItemAttributeModifiers.Entry entry : modifiers.modifiers()) {
            // This uses the entry's slot group test, so entries for broader groups that include
            // the main hand also count.
            if (!entry.slot().test(EquipmentSlot.MAINHAND)) {
                continue;
            }
            if (!entry.attribute().is(Attributes.ATTACK_DAMAGE)) {
                continue;
            }
            // Only the sign of the amount matters, whatever the modifier's operation.
            if (entry.modifier().amount() > 0) {
                return true;
            }
        }
        return false;
    }
}
