/*
 * A popup menu whose rows are checkable views, each tagged with an array of data values. Binding a
 * row records it in checkables, checks it if its view id is in selectedIds, adds its values to
 * selected when checked, and gives it the shared click listener. Each click toggles the row, adds
 * or removes all of the row's values from selected, then reports the rows and a read-only view of
 * selected to selectionListener.
 */
package com.ixrovel.android.popups;

import android.view.View;
import android.widget.Checkable;

import app.popup.BalloonPopupMenu;
import app.popup.BrushStyle;

import com.ixrovel.assimil.de.en_uk.german.R;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class CheckboxSelectionList<T> extends BalloonPopupMenu {
    /**
     * Every checkable row bound so far, passed whole to the listener on each click.
     */
    final Set<Checkable> checkables = new HashSet();
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override // android.view.View.OnClickListener
        public final void onClick(View view) {
            if (view instanceof Checkable) {
                Checkable checkable = (Checkable) view;
                checkable.toggle();
                if (checkable.isChecked()) {
                    CheckboxSelectionList.this.addSelected(view.getTag());
                } else {
                    Set<T> set = CheckboxSelectionList.this.selected;
                    // The tag is the item's data array set in bindItemView; a tag that is not an
                    // Object array fails the cast.
                    for (Object t : (Object[]) view.getTag()) {
                        set.remove(t);
                    }
                }
                // selectionListener must be set before any click, since it is called
                // unconditionally; the unmodifiable wrapper still reflects later changes to
                // selected.
                CheckboxSelectionList.this.selectionListener.onSelectionChanged(CheckboxSelectionList.this, CheckboxSelectionList.this.checkables, Collections.unmodifiableSet(CheckboxSelectionList.this.selected));
            }
        }
    };
    public final Set<T> selected = new HashSet();
    /**
     * View ids, not data values, that should start checked; filled by CheckboxListFactory before
     * rows are bound.
     */
    final Set<Integer> selectedIds = new HashSet();
    SelectionListener<T> selectionListener;

    public interface SelectionListener<T> {
        void onSelectionChanged(CheckboxSelectionList<T> checkboxSelectionList, Set<Checkable> set, Set<T> set2);
    }

    public CheckboxSelectionList(View triggerButton) {
        super(triggerButton);
    }

    @Override // app.popup.BalloonPopupMenu
    protected final int getContentPanel() {
        return R.layout.action_item_with_checkbox;
    }

    protected final void addSelected(Object tag) {
        // Unchecked cast: the tag must be an array, and its elements join selected, with repeats
        // ignored by the set.
        Collections.addAll(this.selected, (T[]) tag);
    }

    @Override // app.popup.BalloonPopupMenu
    protected final void bindItemView(BrushStyle item, View view) {
        super.bindItemView(item, view);
        if (view instanceof Checkable) {
            Checkable checkable = (Checkable) view;
            this.checkables.add(checkable);
            // For example, with selectedIds {5}, a row whose view id is 5 starts checked and its
            // data values are added to selected at once.
            boolean contains = this.selectedIds.contains(Integer.valueOf(view.getId()));
            checkable.setChecked(contains);
            if (contains) {
                addSelected(item.data);
            }
            view.setOnClickListener(this.clickListener);
            // The click listener reads the row's values back from this tag, so each checkable
            // row's tag holds its data array.
            view.setTag(item.data);
        }
    }

    @Override // app.popup.BalloonPopupMenu
    public final void show() {
        selectItem(null);
        super.show();
    }
}
