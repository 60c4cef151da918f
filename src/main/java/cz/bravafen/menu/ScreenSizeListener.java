package cz.bravafen.menu;

/**
 * Receives the player inventory y and the y range of the top area after a resize.
 */
public interface ScreenSizeListener {
    void resized(int playerInventoryY, int topYStart, int topYEnd);
}
