/*
 * Keeps two lists of documents: the source list from setItems and the displayed list, which
 * applyFilter and resetFilter rebuild from the source, first by the current filter and then by the
 * selected synchronization states. Reads go through getItemAt, which mirrors positions when
 * reversed is set, so reversing never reorders the stored list. setSorter sorts a copy of the
 * source on an I/O thread. Then, on the main thread, it reapplies the stored filter and, through
 * SectionRebuilder, refreshes the view and computes one section label per displayed item in the
 * background, which SectionsApplier stores. The filtering and sorting steps take the adapter's
 * lock because they share the source, displayed list and filter across threads.
 */
package com.ixrovel.android.library.ui.adapters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.SectionIndexer;

import com.multiselect.recycler.selection.MultiSelectionManager;
import com.hw.cookie.document.model.Document2;
import com.hw.cookie.document.sorting.LabeledComparator;
import com.hw.cookie.document.sorting.TitleComparator;
import com.hw.cookie.synchro.model.SynchroState;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.LibraryActivity2;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.model.ViewType;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.utils.ItemFilter;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.StringUtils;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BooleanSupplier;
import io.reactivex.schedulers.Schedulers;

public abstract class FilteredListAdapter<T extends Document2, VH extends ViewHolder> extends ItemListAdapter<T, VH> implements SectionIndexer, ItemClickListener {
    protected final ItemListener<T> itemActions;
    protected final LibraryActivity2 host;
    protected final MnoActivity activity;
    protected final DocumentListener<T> listener;
    protected int layoutResId;
    protected ViewType viewType;
    protected LayoutInflater inflater;
    public boolean reversed;
    protected final boolean multiSelect;
    /**
     * Last sorter given to setSorter. When it is null the source keeps its order and section
     * labels fall back to a title comparator.
     */
    protected LabeledComparator<T> sorter;
    /**
     * Synchronization states allowed in the displayed list. It starts with every state, so nothing
     * is hidden by state until setSyncStates narrows it.
     */
    public Set<SynchroState> syncStates;
    /**
     * One label per displayed item, indexed by stored order rather than display order. It is null
     * until the first section pass finishes, and SectionsApplier writes it on the main thread.
     */
    Object[] sections;
    /**
     * Displayed list derived from sourceItems. Each filter pass replaces it with a new list rather
     * than changing it in place.
     */
    private List<T> items;
    private final ItemClickListener clickListener;
    /**
     * Last filter applied. setSorter reapplies it after every sort so the displayed list follows
     * the new source order.
     */
    private ItemFilter<T> filter;

    /**
     * createClickListener runs before any subclass constructor body, so an override sees the
     * subclass's own fields still unset. setItems makes the list the displayed list too, if none
     * exists yet.
     */
    protected FilteredListAdapter(ItemListener<T> actions, LibraryActivity2 host, MnoActivity activity, DocumentListener<T> listener, int layoutResId, List<T> items, MultiSelectionManager consumer) {
        super(items, consumer);
        this.itemActions = actions;
        this.host = host;
        this.activity = activity;
        this.listener = listener;
        this.clickListener = createClickListener(listener);
        setItems(items);
        this.layoutResId = layoutResId;
        this.viewType = ViewType.LIST;
        this.inflater = LayoutInflater.from(activity);
        this.reversed = false;
        this.multiSelect = false;
        syncStates = EnumSet.allOf(SynchroState.class);
    }

    @Override
    public final T getItem(int position) {
        return getItemAt(position);
    }

    /**
     * Returns null for any position outside 0..count-1. With reversed set, positions count from
     * the end: with 4 items, position 0 reads index 3 and position 3 reads index 0.
     */
    @Nullable
    public final T getItemAt(final int position) {
        if (position < 0 || position >= getItemCount()) {
            return null;
        }
        return reversed ? items.get(getItemCount() - 1 - position) : items.get(position);
    }

    @Override
    public final int positionOf(Object value) {
        return indexOfItem((T) value);
    }

    /**
     * Matches by equals and returns the display position, mirrored like getItemAt. For example,
     * stored index 1 of 4 items is position 2 when reversed. It returns -1 when the value is
     * absent.
     */
    public final int indexOfItem(T value) {
        int i = items.indexOf(value);
        if (i < 0) return -1;
        return reversed ? getItemCount() - 1 - i : i;
    }

    @Override
    public final List<T> getItems() {
        return items;
    }

    /**
     * A null list becomes an empty one. The new list also becomes the displayed list only when
     * none exists yet. Otherwise the displayed rows change only once applyFilter or resetFilter
     * rebuilds them from the new source, even though notifyDataSetChanged is sent at once.
     */
    @Override
    public final void setItems(List list) {
        if (list == null) {
            list = new ArrayList<>();
        }

        this.sourceItems = list;
        if (items == null) {
            items = list;
        }
        notifyDataSetChanged();
    }

    public final Context getContext() {
        return activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The position is the id, so an item's id changes when rows move or the list is reversed.
     * NoteListAdapter overrides this with note ids.
     */
    @Override
    public long getItemId(final int position) {
        return position;
    }

    /**
     * Every row shares one view type, the ordinal of the current view mode, so changing viewType
     * moves all rows to a new type together.
     */
    @Override
    public int getItemViewType(final int position) {
        return viewType.ordinal();
    }

    @Override
    public void onClick(int position) {
        // Clicks are dropped when createClickListener returned null.
        if (clickListener != null) {
            clickListener.onClick(position);
        }
    }

    public final void setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    public void setViewType(ViewType selectedType) {
        this.viewType = selectedType;
    }

    public final LibraryActivity2 getHost() {
        return host;
    }

    /**
     * Re-runs the full sort, refilter and section pass with the current sorter, because the state
     * set only takes effect when the displayed list is rebuilt.
     */
    public final void setSyncStates(Set<SynchroState> syncStates) {
        this.syncStates = syncStates;
        setSorter(sorter);
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    /**
     * Every section maps to position 0.
     */
    @Override
    public int getPositionForSection(final int sectionIndex) {
        return 0;
    }

    @Override
    public int getSectionForPosition(final int position) {
        // Sections are per item, so the section of a position is its stored index. With 10 items
        // and reversed set, position 2 maps to section 7. The result is clamped into 0..count-1.
        final int i = reversed ? getItemCount() - 1 - position : position;
        return com.ixrovel.util.MathUtils.clamp(i, 0, getItemCount() - 1);
    }

    /**
     * Stores the filter for later sorts, and a null filter goes through resetFilter. Otherwise the
     * source is scanned in order, so the displayed list keeps the source order, and the result is
     * then narrowed by synchronization state.
     */
    public synchronized void applyFilter(ItemFilter<T> filter, boolean refresh) {
        this.filter = filter;
        if (filter == null) {
            resetFilter(refresh);
        } else {
            List<T> newItems = new ArrayList<>();
            for (T document : sourceItems) {
                if (filter.isValid(document)) {
                    newItems.add(document);
                }
            }
            this.items = newItems;
            refreshFilteredItems(refresh);
        }
    }

    /**
     * Keeps only the displayed items whose synchronization state is selected
     *
     * @param refresh Whether the refresh method will be called
     */
    private synchronized void refreshFilteredItems(boolean refresh) {
        final List<T> newItems = new ArrayList<>();

        // Locks the current displayed list while copying from it. The new list replaces it only
        // after the copy is done.
        synchronized (items) {
            for (T document : items) {
                if (syncStates.contains(document.getSynchroState())) {
                    newItems.add(document);
                }
            }
        }

        this.items = newItems;
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the filter and calls a refresh
     *
     * @param refresh Whether the refresh method will be called
     */
    public synchronized void resetFilter(boolean refresh) {
        // Copies the source so the state pass never touches the source list itself. syncStates
        // still applies after a reset.
        items = new ArrayList<>(sourceItems);
        filter = null;
        refreshFilteredItems(refresh);
    }

    /**
     * Only flips the flag and sends no notification, so the view shows the new order after the
     * next refresh.
     */
    public final void toggleReversed() {
        reversed = !reversed;
    }

    /**
     * Also called from setSyncStates with the current sorter. A null sorter leaves the order as is
     * but still rebuilds the displayed list and sections.
     */
    public final void setSorter(final LabeledComparator<T> sorter) {
        this.sorter = sorter;

        // Allows up to 5 failed sort attempts. Each failure decrements the counter, and
        // repeatUntil stops when the counter reaches 0 or a sort succeeds.
        final AtomicInteger retries = new AtomicInteger(5);
        final AtomicBoolean sorted = new AtomicBoolean(false);
        // defer makes each repeat call sortItemsAsync again, and the chain ends with the
        // activity's lifecycle. Sorting runs on an I/O thread, while the refilter and the section
        // step run on the main thread once per attempt, failed ones included.
        Observable.defer((Callable<Observable<Boolean>>) () -> FilteredListAdapter.this.sortItemsAsync(sorter, sorted, retries))
                .compose(RxLifecycleAndroid.bindActivity(activity.lifecycleSubject))
                .repeatUntil((BooleanSupplier) () -> retries.get() == 0 || sorted.get())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(done -> applyFilter(filter, false))
                .subscribe(new SectionRebuilder(this));
    }

    /**
     * Returns a one-value Observable saying whether the sort succeeded. A
     * ConcurrentModificationException, raised when the source changes while it is copied or
     * sorted, is logged and counted against the retries instead of ending the stream with an
     * error.
     */
    Observable<Boolean> sortItemsAsync(final LabeledComparator<T> sorter, AtomicBoolean sorted, AtomicInteger retries) {
        try {
            synchronized (this) {
                // The sort works on a copy under the adapter lock, so the displayed list is never
                // half-sorted. The refilter runs later on the main thread.
                List<T> sortedItems = new ArrayList<>(sourceItems);
                if (sorter != null) {
                    sorter.sort(sortedItems);
                }
                sourceItems = sortedItems;
            }
            // Set only after the sorted list is in place, so true always means sourceItems holds
            // the sorted order.
            sorted.set(true);
        } catch (ConcurrentModificationException e) {
            Log.w("FilteredListAdapter", "ConcurrentModificationException while sorting items: " + e.getMessage(), e);
            retries.decrementAndGet();
        }

        return Observable.just(sorted.get());
    }

    /**
     * Notifies the view first, then snapshots the displayed list so later filter passes don't
     * affect the background label pass. SectionsApplier applies the resulting array on the main
     * thread.
     */
    final void rebuildSections() throws Exception {
        notifyDataSetChanged();

        final List<T> internalItems = new ArrayList<>(items);
        Observable.defer((Callable<ObservableSource<Object[]>>) () -> {
            Object[] sections = new Object[internalItems.size()];

            // Without a sorter, titles supply the labels.
            LabeledComparator<T> sorter = FilteredListAdapter.this.sorter != null ? FilteredListAdapter.this.sorter : new TitleComparator<>(true, "title_label");

            for (int i = 0, length = sections.length; i < length; i++) {
                String letter = sorter.sortKey(internalItems.get(i));
                // An item with a null or empty sort key gets an empty label when the sorter has no
                // name. Otherwise it gets a formatted string resource built from the lower-cased
                // resolved sorter name.
                if (!StringUtils.isNotEmpty(letter)) {
                    if (StringUtils.isEmpty(sorter.getName())) {
                        letter = "";
                    } else {
                        String name = BookariApplication.getInstance().resolve(sorter.getName());
                        letter = activity.getString(R.string.show_all_notes_without_filter, StringUtils.lowerCase(name));
                    }
                }

                sections[i] = letter;
            }

            return Observable.just(sections);
        }).compose(RxLifecycleAndroid.bindActivity(activity.lifecycleSubject)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SectionsApplier(FilteredListAdapter.this));
    }

    /**
     * Called once, from the constructor. The result handles onClick and may be null.
     */
    protected abstract ItemClickListener createClickListener(DocumentListener<T> listener);

    /**
     * Callbacks from the hosting screen: opening a chosen document and supplying the row layout.
     */
    public interface DocumentListener<T extends Document2> {
        /**
         * Listener method to open a selected element
         *
         * @param value An element inside the list
         */
        void openDocument(T value);

        /**
         * NoteListAdapter reads this after each view type change to choose the row layout.
         */
        int getLayoutResId();
    }
}
