/*
 * Callback contract between a multi-selection list and the screen that hosts it: the list reports
 * count changes and action-mode start and end, and the host can select or clear everything.
 */
package com.ixrovel.android.library.activities;

/**
 * A host of a multi-selection list (a library screen, a selection panel): told when the
 * selection changes, and asked to select all or clear it.
 */
public interface LibraryActivity2 {
    /** A host that does nothing, for lists shown without one. */
    LibraryActivity2 DEFAULT_LISTENER = new LibraryActivity2() {
        // Ignores the call; this host has no selection to change.
        @Override
        public void selectAll() {
        }

        @Override
        public boolean clearSelection() {
            // Nothing is ever selected here, so there is never anything to clear.
            return false;
        }

        @Override
        public void onSelectionCountChanged(int selectionCount) {
        }
    };

    void selectAll();

    /** @return true when there was a selection to clear */
    boolean clearSelection();

    void onSelectionCountChanged(int selectionCount);

    /** A long press started selecting rows. */
    default void startActionMode() {
    }

    /** The last selected row was tapped off. */
    default void finishActionMode() {
    }
}
