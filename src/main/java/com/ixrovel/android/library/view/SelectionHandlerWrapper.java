/*
 * Forwards every selection call to a delegate, except that getSelectedItems drops null entries.
 * Subclasses can override the non-final methods to add behaviour around the delegate.
 */
package com.ixrovel.android.library.view;

import java.util.Collection;
import java.util.Collections;

public class SelectionHandlerWrapper<T> implements SelectionHandler<T> {

    private final SelectionHandler<T> delegate;

    protected SelectionHandlerWrapper(SelectionHandler<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void selectAll() {
        this.delegate.selectAll();
    }

    @Override
    public void clearSelection() {
        this.delegate.clearSelection();
    }

    @Override
    public void selectItem(T item) {
        this.delegate.selectItem(item);
    }

    @Override
    public final Collection<T> getSelectedItems() {
        Collection<T> collection = this.delegate.getSelectedItems();
        // Nulls are removed in place from the delegate's collection, so that collection must be
        // modifiable. For example, [a, null, b] becomes [a, b] while getSelectedCount still
        // reports 3.
        collection.removeAll(Collections.singleton(null));
        return collection;
    }

    @Override
    public final int getSelectedCount() {
        return this.delegate.getSelectedCount();
    }

    @Override
    public void refresh() {
        this.delegate.refresh();
    }

}
