/*
 * Side button that steps the storage grid's sort type to whatever the enum's toggle() returns. A
 * click stores the new type in the shared StorageGridSettings and then calls the menu's
 * onSortSettingsChanged. The sprite and the tooltip are derived from whatever type is stored at
 * the moment they are drawn.
 */
package cz.bravafen.client.gui.widget;

import cz.bravafen.client.gui.StorageGuiTextures;
import cz.bravafen.client.gui.storage.StorageGridSettings;
import cz.bravafen.menu.StorageMenu;
import cz.bravafen.util.SlaveMessages;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

public class SortingTypeSideButtonWidget extends AbstractSideButtonWidget {
    private static final ResourceLocation QUANTITY = StorageGuiTextures.sprite("widget/sorting/sorting_type/quantity");
    private static final ResourceLocation NAME = StorageGuiTextures.sprite("widget/sorting/sorting_type/name");
    private static final ResourceLocation ID = StorageGuiTextures.sprite("widget/sorting/sorting_type/id");

    private final StorageMenu menu;

    public SortingTypeSideButtonWidget(StorageMenu menu) {
        super(button -> {
            var settings = StorageGridSettings.get();
            settings.setSortingType(settings.getSortingType().toggle());
            menu.onSortSettingsChanged();
        });
        this.menu = menu;
    }

    @Override
    protected ResourceLocation getSprite() {
        // The switch lists QUANTITY, NAME and ID with no default, so a new sort type constant
        // needs its own sprite here or this switch expression stops compiling.
        return switch (StorageGridSettings.get().getSortingType()) {
            case QUANTITY -> QUANTITY;
            case NAME -> NAME;
            case ID -> ID;
        };
    }

    @Override
    protected MutableComponent getTitle() {
        return SlaveMessages.text("gui.slaves.storage.sorting.type");
    }

    @Override
    protected List<MutableComponent> getSubText() {
        var sort = StorageGridSettings.get().getSortingType();
        // The tooltip key is built from the lower-cased constant name, e.g. NAME gives
        // gui.slaves.storage.sorting.type.name, and Locale.ROOT keeps that conversion the same
        // whatever the user's locale.
        return List.of(SlaveMessages.text("gui.slaves.storage.sorting.type." + sort.name().toLowerCase(Locale.ROOT)).withStyle(ChatFormatting.GRAY));
    }
}
