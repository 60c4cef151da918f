/*
 * Side button that toggles whether the search field is auto-selected: a press flips the shared
 * setting, which is saved to config, and passes the new value to the given search field. The icon
 * and sub-text are read from the shared setting at render time, so they also follow changes made
 * elsewhere.
 */
package cz.bravafen.client.gui.widget;

import cz.bravafen.client.gui.StorageGuiTextures;
import cz.bravafen.client.gui.storage.StorageGridSettings;
import cz.bravafen.util.SlaveMessages;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

public class AutoSelectedSideButtonWidget extends AbstractSideButtonWidget {

    private static final ResourceLocation YES =
            StorageGuiTextures.sprite("widget/search/search_box_auto_selected/yes");
    private static final ResourceLocation NO =
            StorageGuiTextures.sprite("widget/search/search_box_auto_selected/no");

    private final SearchFieldWidget searchField;

    public AutoSelectedSideButtonWidget(SearchFieldWidget searchField) {
        // The lambda captures the constructor parameter, because the field cannot be read before
        // super returns.
        super(button -> {
            StorageGridSettings settings = StorageGridSettings.get();
            settings.setSearchAutoSelected(!settings.isSearchAutoSelected());
            searchField.setAutoSelected(settings.isSearchAutoSelected());
        });
        this.searchField = searchField;
    }

    @Override
    protected ResourceLocation getSprite() {
        return StorageGridSettings.get().isSearchAutoSelected() ? YES : NO;
    }

    @Override
    protected MutableComponent getTitle() {
        return SlaveMessages.text("gui.slaves.storage.search_auto_selected");
    }

    @Override
    protected List<MutableComponent> getSubText() {
        String key = StorageGridSettings.get().isSearchAutoSelected()
                ? "gui.slaves.storage.search_auto_selected.yes"
                : "gui.slaves.storage.search_auto_selected.no";
        // The base tooltip builder also applies gray, so styling it here changes nothing in the
        // tooltip.
        return List.of(SlaveMessages.text(key).withStyle(ChatFormatting.GRAY));
    }

}
