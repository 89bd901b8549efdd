/*
 * Contract for selecting, clearing, reading and refreshing a list's selected items.
 */
package com.ixrovel.android.library.view;

import java.util.Collection;

public interface SelectionHandler<T> {

    public void selectAll();

    public void selectItem(T item);

    public void clearSelection();

    public Collection<T> getSelectedItems();

    public int getSelectedCount();

    void refresh();
}
