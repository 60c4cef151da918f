// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

// A creative tab: title, icon and the generator of its items; buildContents runs the generator.
public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    @Nullable
    private ItemStack iconItemStack;
    private List<ItemStack> displayItems = List.of();

    private CreativeModeTab(Component displayName, Supplier<ItemStack> iconGenerator, DisplayItemsGenerator displayItemsGenerator) {
        this.displayName = displayName;
        this.iconGenerator = iconGenerator;
        this.displayItemsGenerator = displayItemsGenerator;
    }

    public static Builder builder() { return new Builder(); }

    public Component getDisplayName() { return displayName; }

    public ItemStack getIconItem() {
        if (iconItemStack == null) iconItemStack = iconGenerator.get();
        return iconItemStack;
    }

    // Adding the same stack (same item, components and count) twice throws, as in the game.
    public void buildContents(ItemDisplayParameters parameters) {
        List<ItemStack> items = new ArrayList<>();
        displayItemsGenerator.accept(parameters, (stack, visibility) -> {
            if (stack.getCount() != 1) throw new IllegalArgumentException("Stack size must be exactly 1");
            for (ItemStack existing : items) {
                if (ItemStack.matches(existing, stack)) throw new IllegalStateException("Accidentally adding the same item stack twice " + stack + " to a Creative Mode Tab: " + displayName.getString());
            }
            items.add(stack);
        });
        displayItems = List.copyOf(items);
    }

    public Collection<ItemStack> getDisplayItems() { return displayItems; }

    public boolean contains(ItemStack stack) { return displayItems.stream().anyMatch(existing -> ItemStack.isSameItemSameComponents(existing, stack)); }

    public record ItemDisplayParameters(boolean hasPermissions, @Nullable HolderLookup.Provider holders) {
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public enum TabVisibility {
        PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY
    }

    @FunctionalInterface
    public interface Output {
        void accept(ItemStack stack, TabVisibility visibility);

        default void accept(ItemStack stack) { accept(stack, TabVisibility.PARENT_AND_SEARCH_TABS); }

        default void accept(ItemLike item, TabVisibility visibility) { accept(new ItemStack(item), visibility); }

        default void accept(ItemLike item) { accept(new ItemStack(item), TabVisibility.PARENT_AND_SEARCH_TABS); }

        default void acceptAll(Collection<ItemStack> stacks) { stacks.forEach(this::accept); }
    }

    public static class Builder {
        private Component displayName = Component.empty();
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator displayItemsGenerator = (parameters, output) -> {};

        public Builder title(Component title) {
            this.displayName = title;
            return this;
        }

        public Builder icon(Supplier<ItemStack> icon) {
            this.iconGenerator = icon;
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator generator) {
            this.displayItemsGenerator = generator;
            return this;
        }

        public CreativeModeTab build() { return new CreativeModeTab(displayName, iconGenerator, displayItemsGenerator); }
    }
}
