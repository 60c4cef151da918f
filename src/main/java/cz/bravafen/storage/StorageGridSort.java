/*
 * Sorts storage grid entries using the sort type and direction stored in StorageGridSettings, read
 * on each call. Ties are broken by registry name and then stored items before craft requests,
 * giving a stable order when the primary keys are equal.
 */
package cz.bravafen.storage;

import cz.bravafen.client.gui.storage.StorageGridSettings;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class StorageGridSort {

    private StorageGridSort() {}

    public enum Type {
        QUANTITY,
        NAME,
        ID;

        /**
         * Cycles quantity, then name, then ID, then back to quantity.
         */
        public Type toggle() {
            return switch (this) {
                case QUANTITY -> NAME;
                case NAME -> ID;
                case ID -> QUANTITY;
            };
        }
    }

    public static List<StorageEntry> sorted(List<StorageEntry> entries) {
        StorageGridSettings settings = StorageGridSettings.get();
        Type type = settings.getSortingType();
        boolean descending = settings.isSortingDescending();

        Comparator<StorageEntry> primary = switch (type) {
            case QUANTITY -> Comparator.comparingLong(StorageEntry::count);
            case NAME -> Comparator.comparing(
                    entry -> entry.stack().getHoverName().getString(),
                    String.CASE_INSENSITIVE_ORDER);
            case ID -> Comparator.comparing(
                    entry -> entry.stack().getItemHolder().getRegisteredName());
        };

        if (descending) {
            // Only the primary key is reversed; the tie-breakers below are added afterwards and
            // stay ascending.
            primary = primary.reversed();
        }

        Comparator<StorageEntry> comparator = primary
                .thenComparing(entry -> entry.stack().getItemHolder().getRegisteredName())
                .thenComparing(entry -> entry.craftRequest() ? 1 : 0);

        // Sorts a copy, leaving the caller's list unchanged.
        List<StorageEntry> sorted = new ArrayList<>(entries);
        sorted.sort(comparator);
        return sorted;
    }
}
