/*
 * Builds a checkbox popup menu for a trigger view. createItem turns each item into a menu entry
 * with the item's own build. createMenu makes a CheckboxSelectionList, gives it selectionCallback
 * and seeds its checked ids from checkedIds. Both fields are read when createMenu runs, so later
 * changes do not reach a menu already made.
 */
package com.ixrovel.android.popups;

import android.view.View;

import app.popup.BalloonPopupMenu;
import app.popup.BrushStyle;

import java.util.Arrays;
import java.util.Collection;

public final class CheckboxListFactory<T> extends PopupListFactory {
    public Integer[] checkedIds;
    public CheckboxSelectionList.SelectionListener<T> selectionCallback;
    public CheckboxSelectionList<T> selectionList;

    @Override // com.ixrovel.android.popups.PopupListFactory
    protected final BrushStyle createItem(Object obj) {
        // Each item must be a ListItemBase; any other object fails with ClassCastException.
        return ((ListItemBase) obj).build(getContext());
    }

    public CheckboxListFactory(View view, ListItemBase[] items) {
        super(view, items);
    }

    @Override // com.ixrovel.android.popups.PopupListFactory
    protected final BalloonPopupMenu createMenu() {
        this.selectionList = new CheckboxSelectionList<>(this.view);
        this.selectionList.selectionListener = this.selectionCallback;
        // A null checkedIds leaves every row unchecked when bound; duplicate ids collapse into one
        // entry in the set.
        if (this.checkedIds != null) {
            CheckboxSelectionList<T> list = this.selectionList;
            Collection<Integer> ids = Arrays.asList(this.checkedIds);
            list.selectedIds.clear();
            for (Integer id : ids) {
                list.selectedIds.add(id);
            }
        }
        return this.selectionList;
    }
}
