/*
 * After a screen finishes init, hides Inventory Tweaks sort buttons on screens implementing
 * NoInventorySortScreen. The lowest priority makes it run after other post-init handlers, so
 * buttons they added are also caught. Buttons are matched by exact class name, so no Inventory
 * Tweaks type is referenced. Matching widgets are made both invisible and inactive.
 */
package cz.bravafen.compat.invtweaks;

import cz.bravafen.client.gui.NoInventorySortScreen;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Hides Inventory Tweaks' sort buttons on screens marked as {@link NoInventorySortScreen}.
 */
@EventBusSubscriber(modid = "slaves", value = Dist.CLIENT)
public final class InvTweaksCompat {

    /**
     * The fully qualified name is compared exactly, so subclasses with other names are not
     * matched.
     */
    private static final String SORT_BUTTON_CLASS = "invtweaks.gui.InvTweaksButtonSort";

    private InvTweaksCompat() {}

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        // The mod check comes first, so the widget scan is skipped when Inventory Tweaks is
        // absent.
        if (!ModList.get().isLoaded("invtweaks")) {
            return;
        }
        if (!(event.getScreen() instanceof NoInventorySortScreen)) {
            return;
        }
        hideInvTweaksSortButtons(event.getScreen());
    }

    private static void hideInvTweaksSortButtons(Screen screen) {
        for (GuiEventListener widget : screen.children()) {
            if (!isInvTweaksSortButton(widget) || !(widget instanceof AbstractWidget abstractWidget)) {
                continue;
            }
            abstractWidget.visible = false;
            // Clearing active as well as visible keeps the hidden button from reacting to input.
            abstractWidget.active = false;
        }
    }

    private static boolean isInvTweaksSortButton(GuiEventListener widget) {
        return SORT_BUTTON_CLASS.equals(widget.getClass().getName());
    }
}
