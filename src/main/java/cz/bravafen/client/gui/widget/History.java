/*
 * Keeps non-blank entered strings and moves a cursor through them so callers can step back and
 * forth.
 */
package cz.bravafen.client.gui.widget;

import java.util.ArrayList;
import java.util.List;

public final class History {

    private final List<String> entries = new ArrayList<>();
    private int position;

    public void save(String value) {
        if (value.isBlank()) {
            return;
        }

        // A repeat of the last entry is not stored again, but it still moves the cursor past the
        // end.
        if (!entries.isEmpty() && value.equals(entries.getLast())) {
            this.position = entries.size();
            return;
        }

        entries.add(value);
        this.position = entries.size();
    }

    public String older() {
        if (entries.isEmpty()) {
            return "";
        }

        // From past the end this returns the last entry; at index 0 it keeps returning the first.
        this.position = Math.max(0, this.position - 1);
        return entries.get(this.position);
    }

    public String newer() {
        if (entries.isEmpty()) {
            return "";
        }

        this.position = Math.min(entries.size() - 1, this.position + 1);
        return entries.get(this.position);
    }

}
