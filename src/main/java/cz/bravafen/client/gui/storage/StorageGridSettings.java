/*
 * Holds the storage grid's display options in one shared instance, seeded with defaults and
 * overwritten from the client config by loadFromConfig. Each setter updates its field and then
 * writes that value back to the client config and saves the spec, but only on the client
 * distribution; elsewhere the in-memory value changes and nothing is persisted. Smooth scrolling
 * and the stretch row cap are read-only here and are neither loaded nor saved.
 */
package cz.bravafen.client.gui.storage;

import cz.bravafen.config.SlavesClientConfig;
import cz.bravafen.storage.StorageGridSort;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

public final class StorageGridSettings {

    private static final StorageGridSettings INSTANCE = new StorageGridSettings();

    private ScreenSize screenSize = ScreenSize.STRETCH;
    private StorageGridSort.Type sortingType = StorageGridSort.Type.QUANTITY;
    private boolean sortingDescending = true;
    private StorageViewType viewType = StorageViewType.STORAGE;
    private boolean searchAutoSelected = true;
    private boolean smoothScrolling = true;
    /**
     * Meant as the argument to ScreenSize.maxRows for STRETCH; nothing in this class changes it
     * from 12.
     */
    private int maxStretchRows = 12;

    public static StorageGridSettings get() {
        return INSTANCE;
    }

    /**
     * Assigns fields directly rather than through the setters, so loading never triggers a config
     * writeback.
     */
    public void loadFromConfig() {
        this.screenSize = SlavesClientConfig.STORAGE_SCREEN_SIZE.get();
        this.sortingType = SlavesClientConfig.STORAGE_SORTING_TYPE.get();
        this.sortingDescending = SlavesClientConfig.STORAGE_SORTING_DESCENDING.get();
        this.searchAutoSelected = SlavesClientConfig.STORAGE_SEARCH_AUTO_SELECTED.get();
        this.viewType = SlavesClientConfig.STORAGE_VIEW_TYPE.get();
    }

    public ScreenSize getScreenSize() {
        return screenSize;
    }

    /**
     * Setters do not compare against the old value, so setting the same value still rewrites and
     * saves the config.
     */
    public void setScreenSize(ScreenSize screenSize) {
        this.screenSize = screenSize;
        saveScreenSize();
    }

    public StorageGridSort.Type getSortingType() {
        return sortingType;
    }

    public void setSortingType(StorageGridSort.Type sortingType) {
        this.sortingType = sortingType;
        saveSortingType();
    }

    public boolean isSortingDescending() {
        return sortingDescending;
    }

    public void setSortingDescending(boolean sortingDescending) {
        this.sortingDescending = sortingDescending;
        saveSortingDescending();
    }

    public StorageViewType getViewType() {
        return viewType;
    }

    public void setViewType(StorageViewType viewType) {
        this.viewType = viewType;
        saveViewType();
    }

    public boolean isSearchAutoSelected() {
        return searchAutoSelected;
    }

    public void setSearchAutoSelected(boolean searchAutoSelected) {
        this.searchAutoSelected = searchAutoSelected;
        saveSearchAutoSelected();
    }

    public boolean isSmoothScrolling() {
        return smoothScrolling;
    }

    public int getMaxStretchRows() {
        return maxStretchRows;
    }

    // ----- Config writeback -----

    private void saveScreenSize() {
        persistClientConfig(() -> SlavesClientConfig.STORAGE_SCREEN_SIZE.set(this.screenSize));
    }

    private void saveSortingType() {
        persistClientConfig(() -> SlavesClientConfig.STORAGE_SORTING_TYPE.set(this.sortingType));
    }

    private void saveSortingDescending() {
        persistClientConfig(() -> SlavesClientConfig.STORAGE_SORTING_DESCENDING.set(this.sortingDescending));
    }

    private void saveSearchAutoSelected() {
        persistClientConfig(() -> SlavesClientConfig.STORAGE_SEARCH_AUTO_SELECTED.set(this.searchAutoSelected));
    }

    private void saveViewType() {
        persistClientConfig(() -> SlavesClientConfig.STORAGE_VIEW_TYPE.set(this.viewType));
    }

    /**
     * Runs the field-to-config update and then saves the whole spec; on a non-client dist it
     * returns before either, so the update lambda never runs there.
     */
    private void persistClientConfig(Runnable update) {
        if (!isClient())
            return;

        update.run();
        SlavesClientConfig.SPEC.save();
    }

    /**
     * True only when the running distribution is the physical client.
     */
    private boolean isClient() {
        return FMLEnvironment.dist == Dist.CLIENT;
    }

}
