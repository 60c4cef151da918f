package cz.bravafen.menu;

/**
 * Receives the GUI scale and the new screen width and height after a resize.
 */
public interface ScreenSizeListener {
    void resized(int guiScale, int width, int height);
}
