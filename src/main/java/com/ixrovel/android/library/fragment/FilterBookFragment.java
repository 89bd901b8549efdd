package com.ixrovel.android.library.fragment;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.model.Origin;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.library.filter.BookFilterCategory;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * The library's filter panel: books of one author, collection, series or tag, the recently added
 * books, and the count of books of each value.
 */
public class FilterBookFragment extends FilterFragment<BookInfos, BookFilterCategory> {
    /** How far back a book counts as recently added. */
    static final long RECENT_PERIOD_MS = TimeUnit.DAYS.toMillis(7);

    private final Map<BookFilterCategory, Map<String, Integer>> counts = new EnumMap<>(BookFilterCategory.class);
    /** The panel's list, once bound. */
    private RecyclerView list;

    public FilterBookFragment(FilterHost<BookInfos> host) {
        super(host);
    }

    /** Shows the filters in the panel's list (a tap applies one). */
    public final void bind(RecyclerView list) {
        this.list = list;
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        refresh();
    }

    @Override
    public void setDocuments(List<BookInfos> documents) {
        this.documents = documents;
        refreshCollectionCounts();
        refresh();
    }

    /** Draws the filters: all books, the recently added ones, then each category's values with their counts. */
    @Override
    public void refresh() {
        if (list == null) {
            return;
        }
        final List<Row> rows = new ArrayList<>();
        Context context = list.getContext();
        rows.add(new Row(context.getString(R.string.show_all_books), null, null));
        rows.add(new Row(context.getString(R.string.recently_added), null, null));
        for (BookFilterCategory category : BookFilterCategory.values()) {
            Map<String, Integer> values = getCounts(category);
            if (values.isEmpty()) {
                continue;
            }
            rows.add(new Row(context.getString(labelOf(category)), null, null));
            for (Map.Entry<String, Integer> value : values.entrySet()) {
                rows.add(new Row("    " + value.getKey() + " (" + value.getValue() + ")", category, value.getKey()));
            }
        }
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final Row row = rows.get(position);
                ((TextView) holder.itemView).setText(row.label);
                holder.itemView.setOnClickListener(v -> onRowClicked(row, holder.getAdapterPosition()));
            }

            @Override
            public int getItemCount() {
                return rows.size();
            }
        });
    }

    private void onRowClicked(Row row, int position) {
        if (row.category != null) {
            filterBy(row.category, row.value, Origin.FROM_USER);
        } else if (position == 0) {
            showAll(Origin.FROM_USER);
        } else if (position == 1) {
            applyRecentlyAddedCollection(Origin.FROM_USER);
        }
    }

    /** A row of the panel: a filter (category and value), or a title. */
    private static final class Row {
        final String label;
        final BookFilterCategory category;
        final String value;

        Row(String label, BookFilterCategory category, String value) {
            this.label = label;
            this.category = category;
            this.value = value;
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
            default:
                return R.string.tag_action_label;
        }
    }

    /** Shows the books having the value (e.g. an author's name) in the category. */
    public final void filterBy(BookFilterCategory category, String value, Origin origin) {
        final TypeMetadata type = typeOf(category);
        apply(FilterType.CATEGORY, book -> hasValue(book, type, value), origin);
    }

    /** Shows the books added during the last days. */
    public final void applyRecentlyAddedCollection(Origin origin) {
        final long since = System.currentTimeMillis() - RECENT_PERIOD_MS;
        apply(FilterType.RECENTLY_ADDED, book -> {
            Date added = book.getCreationDate();
            return added != null && added.getTime() >= since;
        }, origin);
    }

    /** Counts the books of each value of each category, once every book is loaded. */
    public final void refreshCollectionCounts() {
        counts.clear();
        if (!allDocumentsLoaded) {
            return;
        }
        for (BookFilterCategory category : BookFilterCategory.values()) {
            Map<String, Integer> valueCounts = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (BookInfos book : documents) {
                for (Metadata2 metadata : book.getMetadata(typeOf(category))) {
                    Integer count = valueCounts.get(metadata.value);
                    valueCounts.put(metadata.value, count == null ? 1 : count + 1);
                }
            }
            counts.put(category, valueCounts);
        }
    }

    /** @return each value of the category with its number of books (empty before a full load) */
    public final Map<String, Integer> getCounts(BookFilterCategory category) {
        Map<String, Integer> valueCounts = counts.get(category);
        return valueCounts != null ? valueCounts : new TreeMap<String, Integer>();
    }

    /** The books shared with the user were fetched again. */
    public final void onRefreshSharedBooks() {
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

    private static TypeMetadata typeOf(BookFilterCategory category) {
        switch (category) {
            case AUTHOR:
                return TypeMetadata.AUTHOR;
            case COLLECTION:
                return TypeMetadata.COLLECTION;
            case SERIES:
                return TypeMetadata.SERIE;
            default:
                return TypeMetadata.TAG;
        }
    }
}
