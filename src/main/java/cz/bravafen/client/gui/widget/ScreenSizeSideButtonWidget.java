package cz.bravafen.client.gui.widget;

import cz.bravafen.client.gui.StorageGuiTextures;
import cz.bravafen.client.gui.storage.StorageGridSettings;
import cz.bravafen.util.SlaveMessages;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

public class ScreenSizeSideButtonWidget extends AbstractSideButtonWidget {
    private static final ResourceLocation STRETCH = StorageGuiTextures.sprite("widget/screen_size/stretch");
    private static final ResourceLocation SMALL = StorageGuiTextures.sprite("widget/screen_size/small");
    private static final ResourceLocation MEDIUM = StorageGuiTextures.sprite("widget/screen_size/medium");
    private static final ResourceLocation LARGE = StorageGuiTextures.sprite("widget/screen_size/large");
    private static final ResourceLocation EXTRA_LARGE = StorageGuiTextures.sprite("widget/screen_size/extra_large");

    public ScreenSizeSideButtonWidget(Runnable onChanged) {
        // Advances the shared screen size, then lets the owner rebuild its layout through the
        // callback.
        super(button -> {
            var settings = StorageGridSettings.get();
            settings.setScreenSize(settings.getScreenSize().toggle());
            onChanged.run();
        });
    }

    @Override
    protected ResourceLocation getSprite() {
        // The switch has no default, so a new size must get a sprite here before this compiles.
        return switch (StorageGridSettings.get().getScreenSize()) {
            case STRETCH -> STRETCH;
            case SMALL -> SMALL;
            case MEDIUM -> MEDIUM;
            case LARGE -> LARGE;
            case EXTRA_LARGE -> EXTRA_LARGE;
        };
    }

    @Override
    protected MutableComponent getTitle() {
        return SlaveMessages.text("gui.slaves.storage.screen_size");
    }

    @Override
    protected List<MutableComponent> getSubText() {
        var size = StorageGridSettings.get().getScreenSize();
        // The key is built from the lowercased enum name. For example, EXTRA_LARGE gives
        // "gui.slaves.storage.screen_size.extra_large".
        return List.of(SlaveMessages.text("gui.slaves.storage.screen_size." + size.name().toLowerCase(Locale.ROOT)).withStyle(ChatFormatting.GRAY));
    }
}
