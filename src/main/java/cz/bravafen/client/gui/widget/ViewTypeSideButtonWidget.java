/*
 * Side button that switches which panes the storage screen shows, stepping the view type to
 * whatever its toggle() returns. The new value is stored in the shared StorageGridSettings before
 * the caller-supplied callback runs. The sprite and the tooltip are read back from that setting on
 * each draw.
 */
package cz.bravafen.client.gui.widget;

import cz.bravafen.client.gui.StorageGuiTextures;
import cz.bravafen.client.gui.storage.StorageGridSettings;
import cz.bravafen.util.SlaveMessages;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

public class ViewTypeSideButtonWidget extends AbstractSideButtonWidget {
    private static final ResourceLocation STORAGE = StorageGuiTextures.sprite("widget/show/storage");
    private static final ResourceLocation CRAFT = StorageGuiTextures.sprite("widget/show/craft");
    private static final ResourceLocation BOTH = StorageGuiTextures.sprite("widget/show/both");

    public ViewTypeSideButtonWidget(Runnable onChanged) {
        super(button -> {
            var settings = StorageGridSettings.get();
            settings.setViewType(settings.getViewType().toggle());
            onChanged.run();
        });
    }

    @Override
    protected ResourceLocation getSprite() {
        // This switch expression over the three view types has no default, so a new view type
        // needs a matching sprite here or this switch stops compiling.
        return switch (StorageGridSettings.get().getViewType()) {
            case STORAGE -> STORAGE;
            case CRAFT -> CRAFT;
            case BOTH -> BOTH;
        };
    }

    @Override
    protected MutableComponent getTitle() {
        return SlaveMessages.text("gui.slaves.storage.view");
    }

    @Override
    protected List<MutableComponent> getSubText() {
        var view = StorageGridSettings.get().getViewType();
        // The key is built from the lower-cased constant name, so for example BOTH gives
        // gui.slaves.storage.view.both.
        return List.of(SlaveMessages.text("gui.slaves.storage.view." + view.name().toLowerCase()).withStyle(ChatFormatting.GRAY));
    }
}
