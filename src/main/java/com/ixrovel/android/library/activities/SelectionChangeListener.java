/*
 * Adds one call to the selection host contract, for hosts whose listed entries change.
 */
package com.ixrovel.android.library.activities;

/**
 * A selection host (e.g. the file picker) also told when the listed entries changed, so that the
 * selection it shows is updated.
 */
public interface SelectionChangeListener extends LibraryActivity2 {
    void notifySelectionChanged();
}
