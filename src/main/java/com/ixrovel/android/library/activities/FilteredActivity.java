/*
 * Base for a tab that lists documents. After application init, onCreate restores the saved sort
 * and applies the display mode, then loads documents on an io thread. showDocuments keeps what
 * accepts allows, builds or refills the adapter, feeds the filter panel, sorts, and applies the
 * category and text filters together as an AND. Sort, direction and display mode are kept in
 * shared preferences under a key plus the page name, so each tab has its own. Selection lives in
 * MultiSelectionManager as adapter positions, mapped back to documents when needed. Menu items use
 * string resource ids as their ids.
 */
package com.ixrovel.android.library.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hw.cookie.document.model.Document2;
import com.hw.cookie.document.model.DocumentType;
import com.hw.cookie.document.service.DocumentCallback;
import com.hw.cookie.document.sorting.LabeledComparator;
import com.ixrovel.android.EmptyListArea;
import com.ixrovel.android.library.fragment.FilterBookFragment;
import com.ixrovel.android.library.fragment.FilterFragment;
import com.ixrovel.android.library.model.Origin;
import com.ixrovel.android.library.model.SortOrder;
import com.ixrovel.android.library.model.ViewType;
import com.ixrovel.android.library.services.DeleteRequest;
import com.ixrovel.android.library.services.DocumentDeleter;
import com.ixrovel.android.library.services.sync.AbstractSyncDelete;
import com.ixrovel.android.library.ui.adapters.FilteredListAdapter;
import com.ixrovel.android.search.SearchController;
import com.ixrovel.android.view.EmptyRecyclerView;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.utils.ItemFilter;
import com.lapism.searchview.SearchView;
import com.multiselect.recycler.selection.MultiSelectionManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A tab listing documents (the library's books): the documents of its store, sorted by the chosen
 * sort, narrowed by the filter panel's category and by a text search, shown in one of the
 * {@link ViewType display modes}, with rows selected for deletion or sharing. An empty list shows
 * the tab's {@link EmptyListArea}.
 *
 * @param <T> the documents listed
 * @param <C> the categories the filter panel offers
 */
public abstract class FilteredActivity<T extends Document2, C> extends SlidingMenuActivity
        implements LibraryActivity2, FilteredListAdapter.DocumentListener<T>, FilterFragment.FilterHost<T> {
    /** Preference key (+ page name) of the display mode. */
    static final String DISPLAY_MODE_KEY = "displayMode_";
    /** Preference keys (+ page name) of the sort and of its direction. */
    static final String SORT_KEY = "sort_";
    /**
     * Holds a boolean per page; when none is stored, the current sort's own default direction is
     * used.
     */
    static final String SORT_DESCENDING_KEY = "sortDescending_";

    /**
     * Null until the first load completes, so every method that uses it checks it first.
     */
    protected FilteredListAdapter<T, ?> adapter;
    /**
     * Holds adapter positions, not documents; getSelectedDocuments maps them back to items.
     */
    protected final MultiSelectionManager selectionManager = new MultiSelectionManager();
    protected EmptyRecyclerView listView;

    /** Reloads the documents after their metadata changed on the server. */
    protected final Runnable metadataRefreshTask = () -> reloadDocuments(false);
    /** Reloads the documents after some were added, changed or deleted on the server. */
    protected final Runnable bookRefreshTask = () -> reloadDocuments(true);

    /**
     * Bound to the main looper, so scheduled refreshes always run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * At most one posted refresh per source; a newer request replaces the older one.
     */
    private final Map<String, Runnable> pendingRefreshes = new HashMap<>();
    /**
     * Ids hidden at each menu preparation; adding an id twice has no effect.
     */
    private final Set<Integer> hiddenToolbarButtons = new LinkedHashSet<>();
    private FilterFragment<T, C> filterFragment;
    /**
     * Null until restoreSort runs; sortDocuments restores it on demand if needed.
     */
    private SortOrder<T> currentSort;
    private boolean descending;
    /**
     * When this and textFilter are both null, the list is unfiltered.
     */
    private ItemFilter<T> categoryFilter;
    private ItemFilter<T> textFilter;
    /** The layout's search field, opened by the toolbar's search item. */
    private SearchController searchController;

    /**
     * @param multiUser whether the tab lists the documents of several users (the notebook's notes,
     *            filtered by owner; the tab does it)
     */
    protected FilteredActivity(MnoActivityType type, boolean multiUser) {
        super(type);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide an EmptyRecyclerView under R.id.list_view, or this cast fails.
        listView = (EmptyRecyclerView) findViewById(R.id.list_view);
        TextView emptyView = (TextView) findViewById(R.id.empty_list_message);
        // The empty message is optional; without one, an empty list shows no hint.
        if (emptyView != null) {
            emptyView.setText(getEmptyListArea().titleKey);
            emptyView.setCompoundDrawablesWithIntrinsicBounds(0, getEmptyListArea().drawableKey, 0, 0);
            listView.setEmptyView(emptyView);
        }
        filterFragment = createFilterFragment();
        View filterList = findViewById(R.id.listview);
        // Only the book panel is bound, and only to a ListView under R.id.listview.
        if (filterFragment instanceof FilterBookFragment && filterList instanceof ListView) {
            ((FilterBookFragment) filterFragment).bind((ListView) filterList, this);
        }
        // The text search of the layout's search field (none: no search field shown).
        searchController = new SearchController(this, new SearchView.OnOpenCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search field drops the text filter.
                search(null);
                return true;
            }

            @Override
            public boolean onOpen() {
                return true;
            }
        }, new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke filters the list again.
                search(newText);
                return true;
            }
        });
        searchController.bind();
        // Subclasses can adjust the layout here, before sorting and loading.
        onLayoutReady();
        // The order matters: the sort is restored first, so the sort applied after loading is the
        // saved one. The display mode is applied while the adapter is still null, so only the
        // list's layout is set. The load always builds a new adapter.
        runAfterApplicationInitialized(() -> {
            restoreSort();
            applyDisplayMode();
            reloadDocuments(true);
        });
    }

    @SuppressWarnings("unchecked")
    private FilterFragment<T, C> createFilterFragment() {
        // Book tabs get the book filter panel; every other document type gets the generic one. The
        // cast is unchecked.
        return (FilterFragment<T, C>) (getDocumentType() == DocumentType.BOOK ? new FilterBookFragment((FilterFragment.FilterHost) this) : new FilterFragment<>(this));
    }

    @Override
    protected final int getLayoutRes() {
        return getLayoutId();
    }

    @Override
    protected final int getTitleRes() {
        return getTitleResource();
    }

    /** Called once the layout is set, before the documents load. */
    protected void onLayoutReady() {
    }

    /** Lays the list out for the display mode: a grid of the mode's column width, or rows. */
    private void applyDisplayMode() {
        // Runs even with no adapter, so the list has its layout before the first load.
        listView.setGridLayoutManager(RecyclerView.VERTICAL, getColumnWidth(), 1);
        if (adapter != null) {
            // An existing adapter takes the new mode and item layout and is set on the list again,
            // so its rows are created anew.
            adapter.setViewType(getDisplayMode());
            adapter.setLayoutResId(getLayoutResId());
            listView.setAdapter(adapter);
        }
    }

    /** @return the display mode saved for this tab ({@link #getDefaultDisplayMode} until one is saved) */
    public final ViewType getDisplayMode() {
        // The saved name, or the default mode's name when nothing is stored.
        String name = getSharedPreferences().getString(DISPLAY_MODE_KEY + getPageName(), getDefaultDisplayMode().name());
        try {
            return ViewType.valueOf(name);
        } catch (IllegalArgumentException e) {
            return getDefaultDisplayMode();
        }
    }

    /** Saves and applies another display mode. */
    public final void setDisplayMode(ViewType viewType) {
        // apply writes the preference in the background; the new mode is used right away.
        getSharedPreferences().edit().putString(DISPLAY_MODE_KEY + getPageName(), viewType.name()).apply();
        applyDisplayMode();
    }

    /**
     * Reads the documents from the store again (away from the UI thread) and shows them, keeping
     * the sort and the filters.
     *
     * @param rebuild whether the adapter is made anew (else only its items are replaced)
     */
    protected final void reloadDocuments(boolean rebuild) {
        // loadDocuments runs on an io thread and showDocuments runs on the main thread; the
        // subscription goes through bindToLifecycle.
        Observable.fromCallable(this::loadDocuments)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(documents -> showDocuments(documents, rebuild));
    }

    /** Shows the documents that {@link #accepts} keeps. */
    final void showDocuments(List<T> documents, boolean rebuild) {
        // For example, 10 loaded documents of which accepts refuses 2 leave 8 for the adapter and
        // the filter panel.
        List<T> shown = new ArrayList<>(documents.size());
        for (T document : documents) {
            if (accepts(document)) {
                shown.add(document);
            }
        }
        // The first load, or a rebuild, makes a new adapter; otherwise the same adapter only gets
        // the new items.
        if (adapter == null || rebuild) {
            adapter = createAdapter(shown);
            adapter.setViewType(getDisplayMode());
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(shown);
        }
        if (filterFragment != null) {
            // The store gives every document at once.
            filterFragment.setAllDocumentsLoaded(true);
            filterFragment.setDocuments(shown);
        }
        // Sorting comes before filtering, so the filtered view follows the chosen order.
        sortDocuments();
        // A new list starts unfiltered: the chosen filters are applied to it again.
        applyFilters();
    }

    /** @return whether the document is listed at all (every document by default) */
    protected boolean accepts(T document) {
        return true;
    }

    public final FilterFragment<T, C> getFilterFragment() {
        return filterFragment;
    }

    /** Shows all the documents again: no filter, no selection, the default sort. */
    protected final void resetView() {
        // Selection positions refer to the current rows, so the selection is cleared before the
        // filters change those rows.
        exitSelectionMode();
        categoryFilter = null;
        textFilter = null;
        if (filterFragment != null) {
            filterFragment.reset();
        }
        // The default sort and its default direction are saved as if the user had chosen them, so
        // the reset also holds after a restart.
        setCurrentSort(getDefaultSortOrder());
        setCurrentSortOrder(getDefaultSortOrder().descendingByDefault);
        sortDocuments();
        applyFilters();
    }

    public final SortOrder<T> getCurrentSort() {
        return currentSort;
    }

    /** Picks the sort (saved for the next start); {@link #sortDocuments()} applies it. */
    protected final void setCurrentSort(SortOrder<T> sort) {
        currentSort = sort;
        // Only the sort's id is stored; restoreSort matches it against the available sorts.
        getSharedPreferences().edit().putString(SORT_KEY + getPageName(), sort.id).apply();
    }

    /** Picks the direction (saved for the next start); {@link #sortDocuments()} applies it. */
    protected final void setCurrentSortOrder(boolean descending) {
        this.descending = descending;
        getSharedPreferences().edit().putBoolean(SORT_DESCENDING_KEY + getPageName(), descending).apply();
    }

    /** Picks a sort in its default direction and applies it (the sort chooser). */
    public final void sortBy(SortOrder<T> sort) {
        setCurrentSort(sort);
        setCurrentSortOrder(sort.descendingByDefault);
        sortDocuments();
    }

    private void restoreSort() {
        // Null when nothing is saved. An id that no available sort has keeps the default, and if
        // several sorts share an id, the last one wins.
        String id = getSharedPreferences().getString(SORT_KEY + getPageName(), null);
        currentSort = getDefaultSortOrder();
        for (SortOrder<T> sort : getAvailableSortOrders()) {
            if (sort.id.equals(id)) {
                currentSort = sort;
            }
        }
        // The saved direction, or the restored sort's own default direction when none is saved.
        descending = getSharedPreferences().getBoolean(SORT_DESCENDING_KEY + getPageName(), currentSort.descendingByDefault);
    }

    /** Sorts the listed documents by the current sort and direction. */
    protected final void sortDocuments() {
        if (adapter == null) {
            return;
        }
        if (currentSort == null) {
            // Covers a sort requested before the init step has restored one.
            restoreSort();
        }
        // The direction is set on the adapter before the comparator is handed over.
        adapter.reversed = descending;
        adapter.setSorter(currentSort.comparator);
    }

    /** @return the comparator of the current sort */
    public final LabeledComparator<T> getComparator() {
        // Before a sort is restored, the default sort's comparator is used.
        return currentSort != null ? currentSort.comparator : getDefaultSortOrder().comparator;
    }

    /** Narrows the list to the documents the filter panel's choice keeps (null: all). */
    @Override
    public void applyCategoryFilter(ItemFilter<T> filter) {
        categoryFilter = filter;
        applyFilters();
    }

    /** Narrows the list to the documents matching the text (empty: all). */
    public final void search(String query) {
        // "  verb " filters on "verb"; null, "" or only spaces drop the text filter and show every
        // row.
        textFilter = query == null || query.trim().isEmpty() ? null : createCategoryFilter(query.trim());
        applyFilters();
    }

    private void applyFilters() {
        if (adapter == null) {
            return;
        }
        // The filters are copied to finals so the lambda uses the values of this call; a later
        // change needs another applyFilters.
        final ItemFilter<T> category = categoryFilter;
        final ItemFilter<T> text = textFilter;
        if (category == null && text == null) {
            adapter.resetFilter(true);
        } else {
            // An item stays only if it passes both filters, and a null filter passes everything:
            // with only a text filter set, only the text decides.
            adapter.applyFilter(item -> (category == null || category.isValid(item)) && (text == null || text.isValid(item)), true);
        }
    }

    /** The filter panel switched to another kind of filter; a tab adapts its list here. */
    @Override
    public void onFilterTypeChanged(FilterFragment.FilterType filterType, Origin origin) {
    }

    /** Redraws the listed rows. */
    public final void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshFragment() {
        if (filterFragment != null) {
            filterFragment.refresh();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        refreshList();
    }

    @Override
    public void refreshDisplay() {
        refreshList();
    }

    /**
     * Runs the refresh of a source on the UI thread once, however often the source reports a change
     * before it runs.
     */
    protected final void scheduleRefresh(String source, Runnable task) {
        // If a source reports three times before the main thread gets to it, the first two posts
        // are removed and the task runs once.
        Runnable pending = pendingRefreshes.remove(source);
        if (pending != null) {
            handler.removeCallbacks(pending);
        }
        Runnable run = () -> {
            // The entry is removed before the task runs, so a change reported during the task
            // schedules a new run.
            pendingRefreshes.remove(source);
            task.run();
        };
        pendingRefreshes.put(source, run);
        handler.post(run);
    }

    /** @return the documents of the selected rows */
    public final Set<T> getSelectedDocuments() {
        Set<T> selected = new LinkedHashSet<>();
        if (adapter != null) {
            // Positions with no item, such as rows gone after a reload, are skipped; the set keeps
            // the selection order and drops duplicates.
            for (int position : selectionManager.getSelectedPositions()) {
                T item = adapter.getItemAt(position);
                if (item != null) {
                    selected.add(item);
                }
            }
        }
        return selected;
    }

    /**
     * Deletes the selected documents: those on the cloud, when it syncs, through the cloud; the
     * others after a confirmation.
     */
    public final void deleteSelectedDocuments() {
        Set<T> selected = getSelectedDocuments();
        if (selected.isEmpty()) {
            return;
        }
        // The request sets apart, in syncedSection, the documents that are on the cloud.
        DeleteRequest<T> request = new DeleteRequest<>(selected, this);
        // Cloud documents take the cloud path only while sync is on; otherwise they go through the
        // local delete with the rest.
        if (isSyncEnabled() && request.syncedSection.hasDocuments()) {
            // Deleted from the cloud only or everywhere, as chosen in the cloud delete dialog.
            createSelectionHandler(request.syncedSection.documents).showDeleteDialog();
            // Documents handed to the cloud dialog are removed from the set, so the local delete
            // below does not also handle them.
            selected.removeAll(request.syncedSection.documents);
        }
        if (!selected.isEmpty()) {
            // Reached only when some documents are left after the cloud ones are taken out.
            createServices().delete(selected);
        }
    }

    /** Ends the selection: rows unselected, taps open documents again. */
    public final void exitSelectionMode() {
        selectionManager.clearSelections();
        // The selection is cleared before selecting is turned off, and the menu is rebuilt so the
        // delete and share items go away.
        selectionManager.setSelectable(false);
        supportInvalidateOptionsMenu();
    }

    /** After a deletion: lists the documents again and ends the selection. */
    protected final void refreshUIAndExitSelectionMode() {
        exitSelectionMode();
        // The adapter is kept and only its items are replaced.
        reloadDocuments(false);
    }

    @Override
    public void selectAll() {
        selectionManager.setSelectable(true);
        if (adapter != null) {
            // Every row the adapter has now gets selected.
            for (int i = 0; i < adapter.getItemCount(); i++) {
                selectionManager.setSelected(i, true);
            }
        }
        // The new count is shown in the toolbar subtitle.
        onSelectionCountChanged(selectionManager.getSelectedPositions().size());
    }

    @Override
    public boolean clearSelection() {
        // Read before exitSelectionMode clears it: true only if something was selected.
        boolean hadSelection = !selectionManager.getSelectedPositions().isEmpty();
        exitSelectionMode();
        return hadSelection;
    }

    @Override
    public void onSelectionCountChanged(int selectionCount) {
        if (supportActionBar != null) {
            // The subtitle shows the count; a count of 0 clears it.
            supportActionBar.setSubtitle(selectionCount > 0 ? String.valueOf(selectionCount) : null);
        }
    }

    @Override
    public void startActionMode() {
        selectionManager.setSelectable(true);
        // The menu is rebuilt so the selection-mode items appear.
        supportInvalidateOptionsMenu();
    }

    @Override
    public void finishActionMode() {
        exitSelectionMode();
    }

    @Override
    public int getOptionsMenuRes() {
        return getToolbarMenuId();
    }

    /** Adds the sort and display choices (and in selection mode, delete and share) to the tab's menu. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean shown = super.onCreateOptionsMenu(menu);
        // Each choice's item id is its label's id (handled in handleToolbarAction).
        SubMenu sorts = menu.addSubMenu(Menu.NONE, Menu.NONE, Menu.CATEGORY_SECONDARY, R.string.sort_label);
        for (SortOrder<T> sort : getAvailableSortOrders()) {
            // The sort's label id is also its item id; handleToolbarAction matches it back to the
            // sort.
            sorts.add(Menu.NONE, sort.labelResId, Menu.NONE, sort.labelResId);
        }
        SubMenu modes = menu.addSubMenu(Menu.NONE, Menu.NONE, Menu.CATEGORY_SECONDARY, R.string.display_label);
        modes.add(Menu.NONE, R.string.display_list, Menu.NONE, R.string.display_list);
        modes.add(Menu.NONE, R.string.display_grid, Menu.NONE, R.string.display_grid);
        // In selection mode, the selected documents are deleted or shared.
        if (selectionManager.isSelectable()) {
            menu.add(Menu.NONE, R.string.delete_label, Menu.NONE, R.string.delete_label);
            menu.add(Menu.NONE, R.string.share_label, Menu.NONE, R.string.share_label);
        }
        return shown;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Ids hidden through setToolbarButtonVisible are hidden again each time the menu is
        // prepared; ids not in this menu are ignored.
        for (int id : hiddenToolbarButtons) {
            MenuItem item = menu.findItem(id);
            if (item != null) {
                item.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The tab's own actions come first; anything they don't handle goes to the base class.
        return handleToolbarAction(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    @Override
    protected final boolean handleClick(int viewId) {
        return handleToolbarAction(viewId);
    }

    /** @return whether the toolbar action was handled */
    public boolean handleToolbarAction(int actionId) {
        if (actionId == R.id.store_server_synchro_btn) {
            synchronize(true);
            return true;
        }
        // Handled only when the layout has a search field; otherwise the id falls through to the
        // checks below.
        if (actionId == R.id.menu_search && searchController.searchView != null) {
            searchController.setSearchVisible(true);
            return true;
        }
        for (SortOrder<T> sort : getAvailableSortOrders()) {
            if (actionId == sort.labelResId) {
                sortBy(sort);
                return true;
            }
        }
        if (actionId == R.string.delete_label) {
            deleteSelectedDocuments();
            return true;
        }
        if (actionId == R.string.share_label) {
            shareBooks();
            return true;
        }
        if (actionId == R.string.display_list || actionId == R.string.display_grid) {
            // The grid choice uses the medium thumbnail mode; the list choice uses LIST.
            setDisplayMode(actionId == R.string.display_list ? ViewType.LIST : ViewType.MEDIUM_THUMBNAIL);
            return true;
        }
        // false lets the caller pass the id on to the default handling.
        return false;
    }

    protected final void setToolbarButtonVisible(int id, boolean visible) {
        if (visible) {
            hiddenToolbarButtons.remove(id);
        } else {
            hiddenToolbarButtons.add(id);
        }
        // The menu is rebuilt so the change shows at once.
        supportInvalidateOptionsMenu();
    }

    protected final void refreshToolbarButton(int id) {
        supportInvalidateOptionsMenu();
    }

    protected final void refreshToolbar() {
        supportInvalidateOptionsMenu();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent returns the newest intent from then on, not the one the tab was started with.
        setIntent(intent);
    }

    @Override
    public String getPageName() {
        // Also the suffix of this tab's preference keys, so renaming it loses the saved sort and
        // display mode.
        return getActivityName();
    }

    /** @return the tab's name in the analytics and in its saved preferences */
    public abstract String getActivityName();

    /** The covers changed (regenerated): rows show them again. */
    public void notifyCoversChanged() {
        refreshList();
    }

    protected abstract EmptyListArea getEmptyListArea();

    protected abstract SortOrder<T> getDefaultSortOrder();

    protected abstract List<SortOrder<T>> getAvailableSortOrders();

    /** @return the collections of the documents (the filter panel's collections) */
    protected abstract DocumentCallback<T> getDocumentProvider();

    /** The documents the tab lists, read away from the UI thread. */
    protected abstract List<T> loadDocuments();

    /** The display mode until the user picks one. */
    protected ViewType getDefaultDisplayMode() {
        return ViewType.MEDIUM_THUMBNAIL;
    }

    protected abstract int getToolbarMenuId();

    protected abstract int getLayoutId();

    protected abstract int getTitleResource();

    /** @return the dimension of a grid column for the display mode */
    protected abstract int getColumnWidth();

    protected abstract FilteredListAdapter<T, ?> createAdapter(List<T> documents);

    /** @return the filter of the documents matching the searched text */
    protected abstract ItemFilter<T> createCategoryFilter(String query);

    /** A sync service reported a change of the documents of a source. */
    protected abstract void refreshDataFromService(String source, boolean allLoaded);

    protected abstract void shareBooks();

    protected abstract boolean isSyncEnabled();

    /** @return the deletion of these documents through the cloud */
    protected abstract AbstractSyncDelete<T> createSelectionHandler(Collection<T> documents);

    /** @return the local deletion (with its confirmation) of documents */
    @NonNull
    protected abstract DocumentDeleter createServices();
}
