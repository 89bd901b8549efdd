/*
 * A base fragment for explorers built on a FileExplorerAdapter shown in an EmptyRecyclerView.
 * onCreateView inflates the layout, then configureExplorer builds the adapter from createModel
 * before it is attached and before the storage chooser is built on it. The MultiSelectionManager
 * imageOptions holds selected positions and is made selectable only while the context action mode
 * is on; when the mode ends, however caused, selection is switched off and cleared. The fragment
 * also serves as the adapter's ExplorerCallbacks and selection listener.
 */
package com.ixrovel.android.explorer;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrovel.android.explorer.model.ExplorerEntry;
import com.ixrovel.android.explorer.sdcard.SdCardSpinnerHelper;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.activities.SelectionChangeListener;
import com.ixrovel.android.library.importing.ImportDialogCallbacks;
import com.ixrovel.android.library.model.SelectableItem;
import com.ixrovel.android.view.EmptyRecyclerView;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.bookari.Mimetypes;
import com.multiselect.recycler.selection.MultiSelectionManager;
import com.trello.rxlifecycle2.components.support.RxFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * An explorer: the folder's path, the storage chooser and the folder's entries, which may be
 * selected (a long press) and acted on through the context menu.
 */
public abstract class AbsExplorerFragment extends RxFragment implements ExplorerCallbacks, SelectionChangeListener {
    /**
     * Set in onAttach, so it is null before the fragment is attached.
     */
    protected MnoActivity activity;
    protected FileExplorerAdapter adapter;
    /**
     * Selection state by adapter position, shared with the adapter through its constructor.
     */
    protected final MultiSelectionManager imageOptions = new MultiSelectionManager();
    /**
     * Always this fragment; configureExplorer gives it to the adapter as its changeListener.
     */
    protected final SelectionChangeListener selectionListener = this;
    /** The storage chooser. */
    protected SdCardSpinnerHelper explorerHeader;
    /**
     * Set in onCreateView; findTypedView reads it, so it must not be called earlier.
     */
    private View rootView;
    private EmptyRecyclerView gridView;
    /**
     * Non-null only while the context action mode is on; startActionMode checks it to avoid a
     * second mode, and onActionModeFinished clears it.
     */
    private ActionMode actionMode;

    /** The extensions (lower case) of the files the library imports. */
    public static List<String> getDefaultExtensions() {
        // Arrays.asList gives a fixed-size list, so callers cannot add extensions to it.
        return Arrays.asList(Mimetypes.EPUB.extension, Mimetypes.PDF.extension, Mimetypes.ACSM.extension, Mimetypes.LCPL.extension);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails at attach time if the host activity is not a MnoActivity.
        activity = (MnoActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses turn the options menu off by overriding showsOptionsMenu.
        setHasOptionsMenu(showsOptionsMenu());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutRes(), container, false);
        gridView = findTypedView(EmptyRecyclerView.class, R.id.gridview);
        gridView.setGridLayoutManager(1, R.dimen.ListGridViewColumnWidth, 1);
        // Must run before setAdapter and before the SdCardSpinnerHelper is built, since both use
        // the adapter it creates.
        configureExplorer();
        gridView.setAdapter(adapter);
        explorerHeader = new SdCardSpinnerHelper(findTypedView(Spinner.class, R.id.sd_card_spinner), adapter);
        explorerHeader.setup(true, false);
        return rootView;
    }

    /** Builds the list on the folder of {@link #createModel()}, listing the book files. */
    protected void configureExplorer() {
        adapter = new FileExplorerAdapter(activity, imageOptions, createModel(), true);
        adapter.changeListener = selectionListener;
        adapter.setCallbacks(this);
        // The observer rewrites header_title from adapter.getPath on each change; if the layout
        // has no such TextView, findTypedView gives null and the observer does nothing.
        adapter.registerAdapterDataObserver(new ExplorerAdapterObserver(adapter, findTypedView(TextView.class, R.id.header_title)));
        adapter.setExtensions(getDefaultExtensions());
    }

    /** @return the view of that id and type in the fragment's layout, or null */
    protected final <T extends View> T findTypedView(Class<T> type, int id) {
        View view = rootView.findViewById(id);
        // A missing view and a view of another type both give null, so callers must check.
        return type.isInstance(view) ? type.cast(view) : null;
    }

    /** The folder the explorer opens on. */
    protected abstract ExplorerEntry createModel();

    /** Whether rows may be selected. */
    protected abstract boolean isSelectable();

    protected int getLayoutRes() {
        return R.layout.folder_selector_fragment;
    }

    /** The menu shown while rows are selected, 0 for none. */
    protected int getContextMenuRes() {
        return 0;
    }

    /** @return whether the context menu's item was handled */
    protected boolean onMenuAction(int id) {
        return false;
    }

    public boolean showsOptionsMenu() {
        return true;
    }

    /** @return true when the explorer went up a folder, false at its top */
    public boolean navigateUp() {
        return adapter != null && adapter.navigateUp();
    }

    /** Adds the entries to the library, asking about covers as the preferences say. */
    protected final void importEntries(Collection<ExplorerEntry> entries) {
        List<SelectableItem<ExplorerEntry>> items = new ArrayList<>();
        for (ExplorerEntry entry : entries) {
            items.add(new SelectableItem<>(entry));
        }
        // The entries are wrapped as SelectableItems to fit ImportDialogCallbacks, which takes the
        // whole batch at once; ExplorerImportListener reports the outcome.
        new ImportDialogCallbacks(new ExplorerImportListener(activity), activity).onSelectionChanged(items, false);
    }

    @Override
    public boolean onFolderChanged() {
        // Selected positions belong to the old folder's rows, so they are dropped and the action
        // mode ends before the new listing shows.
        clearSelection();
        gridView.getLayoutManager().scrollToPosition(0);
        return false;
    }

    @Override
    public void onSelectionChanged() {
    }

    @Override
    public void selectAll() {
        // Only positions the adapter reports selectable are marked; e.g. with 5 rows of which rows
        // 0 and 1 are not selectable, 3 are marked and the title reads 3.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.isItemSelectable(i)) {
                imageOptions.setSelected(i, true);
            }
        }
        onSelectionCountChanged(imageOptions.getSelectedPositions().size());
        // A full refresh, so every row redraws its selected state.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean clearSelection() {
        // Read before clearing, so the result tells whether anything was selected.
        boolean hadSelection = !imageOptions.getSelectedPositions().isEmpty();
        imageOptions.clearSelections();
        // Ending the mode runs onActionModeFinished through the callback, which also turns
        // selection off.
        finishActionMode();
        adapter.notifyDataSetChanged();
        return hadSelection;
    }

    @Override
    public void onSelectionCountChanged(int selectionCount) {
        if (actionMode != null) {
            actionMode.setTitle(String.valueOf(selectionCount));
            // Deselecting the last row ends the mode, which resets selection through
            // onActionModeFinished.
            if (selectionCount == 0) {
                actionMode.finish();
            }
        }
    }

    @Override
    public void startActionMode() {
        // A second call while the mode is on, or a fragment with no context menu, does nothing.
        if (actionMode == null && getContextMenuRes() != 0) {
            // Taps select rows only while the action mode is on.
            imageOptions.setSelectable(isSelectable());
            // The callback inflates getContextMenuRes, routes item clicks to onMenuAction and
            // calls onActionModeFinished when the mode ends.
            actionMode = activity.startSupportActionMode(new ExplorerActionModeCallback(this));
        }
    }

    @Override
    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /** A new listing: rows selected in the old one are let go. */
    @Override
    public void notifySelectionChanged() {
        imageOptions.clearSelections();
        finishActionMode();
    }

    void onActionModeFinished() {
        // Called from ExplorerActionModeCallback.onDestroyActionMode whichever way the mode ended;
        // it switches selection off and redraws all rows.
        actionMode = null;
        imageOptions.setSelectable(false);
        imageOptions.clearSelections();
        adapter.notifyDataSetChanged();
    }
}
