/*
 * Draws the library's filter panel in a ListView and turns a tap into a filter that the host tab
 * applies. The panel has two states. With no category picked, it shows fixed rows, one row per
 * category that has values, and the user's collection tree. Once a category is picked, it shows
 * that category's values with their book counts. The counts are rebuilt from the documents only
 * after a full load, and setDocuments recounts before it redraws. Row kinds are told apart by
 * section ids, and onRowClicked maps those ids back to categories.
 */
package com.ixrovel.android.library.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.MetadataType;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.document.service.DocumentCallback;
import com.hw.cookie.document.service.MetadataManager;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.model.ACollection;
import com.ixrovel.android.library.model.Origin;
import com.ixrovel.android.library.ui.adapters.CollectionTreeAdapter;
import com.ixrovel.android.library.ui.adapters.FilterListAdapter;
import com.ixrovel.android.library.view.CollectionSelectorView;
import com.ixrovel.android.library.view.MetadataEditDialog;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.library.filter.BookFilterCategory;
import com.ixrovel.library.filter.CollectionSection;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * The library's filter panel: books of one author, collection, series, tag or format, the recently
 * added books, and the count of books of each value; the user's collections are edited there.
 */
public class FilterBookFragment extends FilterFragment<BookInfos, BookFilterCategory> {
    /** How far back a book counts as recently added. */
    static final long RECENT_PERIOD_MS = TimeUnit.DAYS.toMillis(7);

    /**
     * Per category, each value's number of books. It is filled by refreshCollectionCounts and
     * stays empty until every document is loaded.
     */
    private final Map<BookFilterCategory, Map<String, Integer>> counts = new EnumMap<>(BookFilterCategory.class);
    /** The section ids of the panel's first rows (the categories follow). */
    private static final int SHOW_ALL = 1;
    /**
     * Category rows get the ids RECENTLY_ADDED + 1 + ordinal, so the category with ordinal 0 has
     * id 3, and onRowClicked subtracts 3 to find it again.
     */
    private static final int RECENTLY_ADDED = 2;

    /** The panel's list, once bound. */
    private ListView list;
    /** The screen of the panel (its dialogs, the collections of its books). */
    private MnoActivity activity;
    /** The category whose values the panel lists; null while it lists the categories. */
    private BookFilterCategory shownCategory;
    /** Whether the collections show their edit (more) buttons: the edit button switches it. */
    private boolean editingCollections;

    public FilterBookFragment(FilterHost<BookInfos> host) {
        super(host);
    }

    /**
     * Shows the filters in the panel's list (a tap applies one), where the user's collections are
     * also created (the create button), renamed and deleted (the edit button, then a collection's
     * more button).
     */
    public final void bind(ListView list, MnoActivity activity) {
        this.list = list;
        this.activity = activity;
        // The clicked item comes from whichever adapter refresh installed, so it may be a
        // Metadata2 value, an ACollection row, or null for a value list's title.
        list.setOnItemClickListener((parent, view, position, id) -> onRowClicked(parent.getAdapter().getItem(position)));
        refresh();
    }

    @Override
    public void setDocuments(List<BookInfos> documents) {
        this.documents = documents;
        // Counts are rebuilt before refresh because refresh hides the categories whose counts are
        // empty.
        refreshCollectionCounts();
        refresh();
    }

    /**
     * Draws the panel: all books, the recently added ones, each category having values, then the
     * user's collections; or, once a category is picked, its values with their counts under its
     * title (a tap on the title goes back).
     */
    @Override
    public void refresh() {
        // Drawn once the documents, and the app's data with them, are loaded.
        if (list == null || !allDocumentsLoaded) {
            // Drawing is skipped before bind and during a partial load. A later setDocuments or
            // refresh draws the panel.
            return;
        }
        Context context = list.getContext();
        if (shownCategory != null) {
            List<Metadata2> values = new ArrayList<>();
            // The counts are kept in case-insensitive order, so the values come out alphabetically
            // and each spelling group appears once.
            for (Map.Entry<String, Integer> value : getCounts(shownCategory).entrySet()) {
                Metadata2 metadata = Metadata2.create(typeOf(shownCategory), value.getKey());
                metadata.count = value.getValue();
                values.add(metadata);
            }
            FilterListAdapter<BookInfos, Metadata2> adapter = FilterListAdapter.create(context, R.layout.filters_item, values, labelOf(shownCategory));
            adapter.showItemCount = true;
            list.setAdapter(adapter);
            return;
        }
        ACollection root = new ACollection(ACollection.Type.STOCK_COLLECTION, "", -1);
        root.children.add(new ACollection(ACollection.Type.CATEGORY, context.getString(R.string.show_all_books), SHOW_ALL));
        root.children.add(new ACollection(ACollection.Type.CATEGORY, context.getString(R.string.recently_added), RECENTLY_ADDED));
        for (BookFilterCategory category : BookFilterCategory.values()) {
            // Collections are left out here because they appear as the tree added below.
            if (category != BookFilterCategory.COLLECTION && !getCounts(category).isEmpty()) {
                ACollection row = new ACollection(ACollection.Type.CATEGORY, context.getString(labelOf(category)), RECENTLY_ADDED + 1 + category.ordinal());
                row.metadataType = new MetadataType(typeOf(category), row.name);
                root.children.add(row);
            }
        }
        final DocumentCallback<BookInfos> store = activity.getApplicationInstance().getBookStore();
        ACollection collections = ACollection.build(context.getString(R.string.collections_label), store.getCollectionTree(),
                CollectionSection.USER_COLLECTIONS.id, ACollection.Type.CATEGORY, true);
        collections.controlsVisible = true;
        root.children.add(collections);
        CollectionTreeAdapter adapter = new CollectionTreeAdapter(context, root, null);
        // The rows' more buttons get their listener with the checkboxes (none in these rows).
        adapter.showCheckboxes = true;
        adapter.checkedCollections = new HashSet<>();
        adapter.showMoreButton = editingCollections;
        adapter.editListener = (collection, view) -> new MetadataEditDialog(activity, collection.metadata, (MetadataManager<?>) activity.getLibraryComponent().getBookService(),
                new CollectionsChangedListener(this)).dialog.show();
        adapter.editCollectionsListener = id -> {
            // Any other control toggles edit mode, and the redraw then shows or hides the more
            // buttons.
            if (id == R.id.collection_create) {
                showCreateCollection(store);
            } else {
                editingCollections = !editingCollections;
                refresh();
            }
        };
        list.setAdapter(adapter);
    }

    /** Asks the name (and parent) of a new collection, and creates it. */
    private void showCreateCollection(DocumentCallback<BookInfos> store) {
        View form = LayoutInflater.from(activity).inflate(R.layout.collection_selector, null);
        final CollectionSelectorView selector = new CollectionSelectorView(form, store);
        selector.bindViews();
        // With no collections given, the selector starts empty, ready for a new name.
        selector.setCollections(null, null);
        DialogBuilder.create(activity).setTitle(R.string.create).setView(form).setNegativeButton(R.string.cancel_label, null)
                .setPositiveButton(R.string.create, (dialog, which) -> {
                    selector.submitNewCollection();
                    // Redrawing after submitting makes the new collection appear in the tree.
                    refresh();
                }).show();
    }

    private void onRowClicked(Object item) {
        if (item == null) {
            // The title of a category's values.
            shownCategory = null;
            refresh();
        } else if (item instanceof Metadata2) {
            // Value rows exist only while a category is shown, so shownCategory is set here.
            filterBy(shownCategory, ((Metadata2) item).value, Origin.FROM_USER);
        } else {
            ACollection row = (ACollection) item;
            // Collection rows carry metadata, so they are checked before the category rows that
            // carry only a metadataType.
            if (row.metadata != null) {
                filterBy(BookFilterCategory.COLLECTION, row.metadata.value, Origin.FROM_USER);
            } else if (row.metadataType != null) {
                // For example, a row with sectionId 4 gives index 4 - 2 - 1 = 1, which is the
                // category with ordinal 1.
                shownCategory = BookFilterCategory.values()[row.sectionId - RECENTLY_ADDED - 1];
                refresh();
            } else if (row.sectionId == SHOW_ALL) {
                showAll(Origin.FROM_USER);
            } else if (row.sectionId == RECENTLY_ADDED) {
                applyRecentlyAddedCollection(Origin.FROM_USER);
            }
        }
    }

    /** Draws the panel again once a collection is renamed or deleted. */
    private static final class CollectionsChangedListener implements MetadataEditDialog.MetadataListener {
        /**
         * Any change to the collection tree only needs the panel redrawn, which refresh does for
         * all three callbacks.
         */
        private final FilterBookFragment panel;

        CollectionsChangedListener(FilterBookFragment panel) {
            this.panel = panel;
        }

        @Override
        public void onMetadataDeleted(Metadata2 metadata) {
            panel.refresh();
        }

        @Override
        public void onMetadataMerged(Metadata2 existing, Metadata2 merged) {
            panel.refresh();
        }

        @Override
        public void onMetadataRenamed(Metadata2 renamed) {
            panel.refresh();
        }
    }

    private static int labelOf(BookFilterCategory category) {
        switch (category) {
            case AUTHOR:
                return R.string.authors;
            case COLLECTION:
                return R.string.collections_label;
            case SERIES:
                return R.string.serie;
            case FORMAT:
                return R.string.format_label;
            // Every category not named here is labelled as a tag.
            default:
                return R.string.tag_action_label;
        }
    }

    /** Shows the books having the value (e.g. an author's name) in the category. */
    public final void filterBy(BookFilterCategory category, String value, Origin origin) {
        final TypeMetadata type = typeOf(category);
        // The value is compared ignoring case, the same way the counts group it.
        apply(FilterType.CATEGORY, book -> hasValue(book, type, value), origin);
    }

    /** Shows the books added during the last days. */
    public final void applyRecentlyAddedCollection(Origin origin) {
        // The cutoff is fixed once per call, 604,800,000 ms (7 days) before now, and a book
        // without a creation date never matches.
        final long since = System.currentTimeMillis() - RECENT_PERIOD_MS;
        apply(FilterType.RECENTLY_ADDED, book -> {
            Date added = book.getCreationDate();
            return added != null && added.getTime() >= since;
        }, origin);
    }

    /** Counts the books of each value of each category, once every book is loaded. */
    public final void refreshCollectionCounts() {
        // Clearing first means a partial load leaves every count empty instead of stale.
        counts.clear();
        if (!allDocumentsLoaded) {
            return;
        }
        for (BookFilterCategory category : BookFilterCategory.values()) {
            // Keys equal ignoring case share one entry, and the TreeMap keeps the first spelling
            // it sees. For example, "Tolkien" then "tolkien" gives one entry, "Tolkien" → 2.
            Map<String, Integer> valueCounts = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (BookInfos book : documents) {
                for (Metadata2 metadata : book.getMetadata(typeOf(category))) {
                    Integer count = valueCounts.get(metadata.value);
                    // A book is counted once for each metadata of the type it has, so the same
                    // value repeated on one book counts twice.
                    valueCounts.put(metadata.value, count == null ? 1 : count + 1);
                }
            }
            counts.put(category, valueCounts);
        }
    }

    /** @return each value of the category with its number of books (empty before a full load) */
    public final Map<String, Integer> getCounts(BookFilterCategory category) {
        Map<String, Integer> valueCounts = counts.get(category);
        // The empty fallback is a fresh map and is not stored in counts.
        return valueCounts != null ? valueCounts : new TreeMap<String, Integer>();
    }

    /** The books shared with the user were fetched again. */
    public final void onRefreshSharedBooks() {
        // A redraw is needed only while the shared-documents filter is the one in use.
        if (filterType == FilterType.SHARED_DOCUMENTS) {
            refresh();
        }
    }

    private static boolean hasValue(BookInfos book, TypeMetadata type, String value) {
        for (Metadata2 metadata : book.getMetadata(type)) {
            if (metadata.value != null && metadata.value.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every category not named here maps to tags, in line with labelOf.
     */
    private static TypeMetadata typeOf(BookFilterCategory category) {
        switch (category) {
            case AUTHOR:
                return TypeMetadata.AUTHOR;
            case COLLECTION:
                return TypeMetadata.COLLECTION;
            case SERIES:
                return TypeMetadata.SERIE;
            case FORMAT:
                return TypeMetadata.FORMAT;
            default:
                return TypeMetadata.TAG;
        }
    }
}
