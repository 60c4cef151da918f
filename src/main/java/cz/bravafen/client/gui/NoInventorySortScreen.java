package cz.bravafen.client.gui;

/**
 * Marker for GUIs that should opt out of inventory sort integrations.
 */
public interface NoInventorySortScreen {
}
