/*
 * Side button that flips the storage grid's sort direction between ascending and descending. A
 * click toggles the boolean in the shared StorageGridSettings and then notifies the menu. The
 * sprite and the tooltip line are read back from that same setting each time they are requested,
 * so they follow the new state without the widget keeping any state of its own.
 */
package cz.bravafen.client.gui.widget;

import cz.bravafen.client.gui.StorageGuiTextures;
import cz.bravafen.client.gui.storage.StorageGridSettings;
import cz.bravafen.menu.StorageMenu;
import cz.bravafen.util.SlaveMessages;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

public class SortingDirectionSideButtonWidget extends AbstractSideButtonWidget {
    private static final ResourceLocation ASCENDING = StorageGuiTextures.sprite("widget/sorting/sorting_direction/ascending");
    private static final ResourceLocation DESCENDING = StorageGuiTextures.sprite("widget/sorting/sorting_direction/descending");

    public SortingDirectionSideButtonWidget(StorageMenu menu) {
        // The setting is written before the menu is notified, so anything the menu reads from
        // StorageGridSettings during onSortSettingsChanged already sees the flipped direction.
        super(button -> {
            var settings = StorageGridSettings.get();
            settings.setSortingDescending(!settings.isSortingDescending());
            menu.onSortSettingsChanged();
        });
    }

    @Override
    protected ResourceLocation getSprite() {
        return StorageGridSettings.get().isSortingDescending() ? DESCENDING : ASCENDING;
    }

    @Override
    protected MutableComponent getTitle() {
        return SlaveMessages.text("gui.slaves.storage.sorting.direction");
    }

    @Override
    protected List<MutableComponent> getSubText() {
        var key = StorageGridSettings.get().isSortingDescending()
            ? "gui.slaves.storage.sorting.direction.descending"
            : "gui.slaves.storage.sorting.direction.ascending";
        return List.of(SlaveMessages.text(key).withStyle(ChatFormatting.GRAY));
    }
}
