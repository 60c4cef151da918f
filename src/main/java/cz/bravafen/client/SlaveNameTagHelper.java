/*
 * Builds health text for slaves whose profession is WARRIOR. SlaveRenderer uses showsHealth to
 * choose which entities get it, healthLabel for the coloured current/max label, and
 * healthAboveNameOffset to lift that label above the name.
 */
package cz.bravafen.client;

import cz.bravafen.entity.SlaveEntity;
import cz.bravafen.profession.SlaveProfession;
import cz.bravafen.util.SlaveMessages;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Warrior slaves show health in their name tag (name + HP on separate lines).
 */
public final class SlaveNameTagHelper {

    private SlaveNameTagHelper() {
    }

    public static boolean showsHealth(SlaveEntity entity) {
        return entity.getProfession() == SlaveProfession.WARRIOR;
    }

    public static Component withHealthBeside(Component nameTag, SlaveEntity entity) {
        return Component.empty()
                .append(nameTag)
                .append(Component.literal(" "))
                .append(healthLabel(entity));
    }

    public static float healthAboveNameOffset() {
        // Vertical shift in pose units applied before the health label is drawn, placing it one
        // line above the name.
        return 0.25875F;
    }

    public static Component healthLabel(SlaveEntity entity) {
        // Both values are rounded up, so 0.4 HP shows as 1; current is at least 0 and max at least
        // 1, so healthColor never divides by zero.
        int current = Math.max(0, Mth.ceil(entity.getHealth()));
        int max = Math.max(1, Mth.ceil(entity.getMaxHealth()));
        return SlaveMessages.text("entity.slaves.slave.health_tag", current, max)
                .withStyle(healthColor(current, max));
    }

    private static ChatFormatting healthColor(int current, int max) {
        // For example, 14 of 20 gives 0.7 (green), 10 of 20 gives 0.5 (yellow) and 6 of 20 gives
        // 0.3 (red).
        float ratio = (float) current / max;
        if (ratio > 0.66F) {
            return ChatFormatting.GREEN;
        }
        if (ratio > 0.33F) {
            return ChatFormatting.YELLOW;
        }
        return ChatFormatting.RED;
    }
}
