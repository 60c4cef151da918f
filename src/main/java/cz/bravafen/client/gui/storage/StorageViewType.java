/*
 * Side-button cycle for the storage view: STORAGE, CRAFT, BOTH, then back to STORAGE.
 */
package cz.bravafen.client.gui.storage;

public enum StorageViewType {
    STORAGE,
    CRAFT,
    BOTH;

    public StorageViewType toggle() {
        return switch (this) {
            case STORAGE -> CRAFT;
            case CRAFT -> BOTH;
            case BOTH -> STORAGE;
        };
    }

}
