/*
 * Base adapter for lists of annotations. A row's ticked state comes from the MultiSelectionManager
 * handed to the base constructor. Binding marks each row activated when its position is selected,
 * and CheckedItems answers the same question by annotation instead of by position. Subclasses
 * build the rows with inflater and layoutId.
 */
package com.ixrovel.android.library.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.hw.cookie.common.functions.FormatSupplier;
import com.hw.cookie.ebookreader.model.Annotation;
import com.ixrovel.android.library.activities.LibraryActivity2;
import com.ixrovel.android.library.ui.adapters.ItemListAdapter;
import com.ixrovel.android.library.ui.adapters.ViewHolder;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.multiselect.recycler.selection.MultiSelectionManager;

import java.util.List;

/**
 * A list of notes whose rows can be ticked (selected); a row shows whether it is ticked.
 */
public abstract class SelectableRecyclerAdapter extends ItemListAdapter<Annotation, ViewHolder> {
    protected final LayoutInflater inflater;
    protected final int layoutId;
    /** The screen told of the selection (none: rows use the default). */
    public LibraryActivity2 multiSelectListener;
    /**
     * The same manager the base class holds as selectionHandler.
     */
    protected final MultiSelectionManager multiSelector;
    protected final CheckedItems checkedItems = new CheckedItems();

    /** @param selectionHandlerSupplier the panel's selection operations (the rows keep their own) */
    protected SelectableRecyclerAdapter(FormatSupplier<SelectionHandler<Annotation>> selectionHandlerSupplier, ActivityWrapper host,
                                        int layoutId, List<Annotation> items) {
        super(items, new MultiSelectionManager());
        this.multiSelector = selectionHandler;
        this.inflater = LayoutInflater.from(host.getContext());
        this.layoutId = layoutId;
    }

    /** Shows whether the row is ticked. */
    public void bindViewHolder(ViewHolder holder, int position) {
        // A row shows a change of selection only after it is bound again.
        holder.setActivated(multiSelector.isSelected(position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Casts to the project's ViewHolder; a holder of any other type throws ClassCastException.
        bindViewHolder((ViewHolder) holder, position);
    }

    /** The ticked notes. */
    public final class CheckedItems {
        public boolean isChecked(Annotation annotation) {
            // Selection is kept by position, so the annotation's current index in the list is what
            // the manager is asked about.
            return multiSelector.isSelected(indexOf(annotation));
        }
    }
}
