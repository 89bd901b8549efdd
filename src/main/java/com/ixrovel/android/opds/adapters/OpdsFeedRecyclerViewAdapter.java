/*
 * Serves one of two lists. In feed mode, entries from one or more document pages are bound into
 * RecyclerView rows by viewTypeAt. In collection mode, the collection's flatList backs
 * getItemCount and the ListView methods. Whether collection is set decides the mode, and it is
 * checked first in getItemCount, getItemViewType and getCount. Row views carry their entry or
 * catalog as a tag, which the click and long-click listeners read back.
 */
package com.ixrovel.android.opds.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.bumptech.glide.Glide;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.opds.actions.EntryTag;
import com.ixrovel.android.opds.utils.ActionButtonsBuilder;
import com.ixrovel.android.opds.utils.OpdsCollection;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.opds.model.Acquisition;
import com.ixrovel.opds.model.OpdsCatalog;
import com.ixrovel.opds.model.OpdsContributor;
import com.ixrovel.opds.model.OpdsDocument;
import com.ixrovel.opds.model.OpdsEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of an OPDS feed (navigation, facets, books, shared books, contacts, and a "more" row when
 * the feed has a next page) for a RecyclerView; built on an {@link OpdsCollection} it is instead
 * the catalogue home's ListView adapter (categories and catalogs).
 */
public class OpdsFeedRecyclerViewAdapter extends RecyclerView.Adapter<OpdsEntryViewHolder> implements ListAdapter {

    /** What the screens showing a feed or the catalogue list are told. */
    public interface FeedListener {
        /** The "more" row was clicked: the next page of the document is wanted. */
        default void onLoadMore(OpdsDocument document) {
        }

        /** The add button of the user's catalogs was clicked. */
        default void onCreateNewOpds() {
        }

        /** A catalog was chosen for deletion ({@link #selectedCatalogs}). */
        default void onDeleteSelectedOpds() {
        }
    }

    /** Row kinds; a subclass may show every entry as one kind. */
    public enum ViewType {
        /**
         * BOOK, SHARED_BOOK and CONTACT share one layout and differ only in how they are bound.
         */
        NAVIGATION(R.layout.filters_item), HEADER(R.layout.filters_item_category), BOOK(R.layout.opds_item_book),
        SHARED_BOOK(R.layout.opds_item_book), CONTACT(R.layout.opds_item_book), MORE(R.layout.opds_item_category);

        final int layout;

        ViewType(int layout) {
            this.layout = layout;
        }
    }

    protected final Context context;
    private final MnoActivity activity;
    private final LayoutInflater inflater;
    private final boolean isNavigation;
    /**
     * Holds only the most recent page; entries keeps the rows of every page loaded.
     */
    private OpdsDocument document;
    private final List<OpdsEntry> entries = new ArrayList<>();

    private OpdsCollection collection;
    /**
     * Observers registered through the ListAdapter side. RecyclerView keeps its own observers in
     * the base class.
     */
    private final DataSetObservable listObservers = new DataSetObservable();

    public FeedListener listener;
    public View.OnClickListener onItemClickListener;
    /** The catalogs chosen on the catalogue home (for deletion). */
    public final Set<OpdsCatalog> selectedCatalogs = new HashSet<>();

    private View.OnClickListener rowListener;
    private View.OnClickListener buyListener;
    private View.OnClickListener acceptHandler;
    private View.OnClickListener declineHandler;
    private View.OnClickListener defaultAcceptHandler;

    public OpdsFeedRecyclerViewAdapter(MnoActivity activity, Context context, OpdsDocument document, FeedListener listener, boolean isNavigation) {
        this.activity = activity;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.document = document;
        this.listener = listener;
        this.isNavigation = isNavigation;
        // Copies the first page's entries; addDocument appends the later pages.
        entries.addAll(document.getEntries());
    }

    /** The catalogue home's list: the rows of the (flattened) collection. */
    public OpdsFeedRecyclerViewAdapter(MnoActivity activity, OpdsCollection collection) {
        this.activity = activity;
        this.context = activity;
        this.inflater = LayoutInflater.from(activity);
        this.isNavigation = true;
        this.collection = collection;
        // notifyDataSetChanged() is the RecyclerView one: pass it on to the ListView too
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                listObservers.notifyChanged();
            }
        });
    }

    /** Listeners of the book rows: download (row, thumbnail and tile views) and buy. */
    public void setClickListeners(View.OnClickListener row, View.OnClickListener thumbnail, View.OnClickListener tile, View.OnClickListener buy) {
        this.rowListener = row;
        this.buyListener = buy;
    }

    /** Listeners of the accept / decline buttons of shared books and contact requests. */
    public void setActionHandlers(View.OnClickListener accept, View.OnClickListener decline, View.OnClickListener defaultAccept) {
        this.acceptHandler = accept;
        this.declineHandler = decline;
        this.defaultAcceptHandler = defaultAccept;
    }

    /** Appends the next page of the feed. */
    public void addDocument(OpdsDocument next) {
        // The new page replaces document, so the "more" row follows its next link. Its entries are
        // appended and the whole list is redrawn.
        document = next;
        entries.addAll(next.getEntries());
        notifyDataSetChanged();
    }

    public int getEntryCount() {
        return entries.size();
    }

    // ---- catalogue home (collection) ----

    public void setCollection(OpdsCollection collection) {
        this.collection = collection;
        notifyDataSetChanged();
    }

    /** Shows a rebuilt collection; the previous selection is dropped. */
    public void updateCollection(OpdsCollection collection) {
        // The chosen catalogs may be missing from the new collection, so the choice is cleared
        // first.
        selectedCatalogs.clear();
        setCollection(collection);
    }

    /** Lists again the collection after a child was added. */
    public void reload() {
        // The flat list is rebuilt before notifying, so counts and positions include the added
        // child.
        collection.flatten();
        notifyDataSetChanged();
    }

    /** Drops the selection (deletion not confirmed). */
    public void refresh() {
        selectedCatalogs.clear();
        notifyDataSetChanged();
    }

    // ---- RecyclerView ----

    protected ViewType viewTypeAt(int position) {
        // Only the extra last row lies past the entries. With 20 entries and a next page, the
        // count is 21 and position 20 is MORE.
        if (position >= entries.size()) {
            return ViewType.MORE;
        }
        OpdsEntry entry = entries.get(position);
        // In a navigation feed a disabled entry becomes a section header and any other entry a
        // navigation row; book kinds aren't used there.
        if (isNavigation) {
            return entry.disabled ? ViewType.HEADER : ViewType.NAVIGATION;
        }
        if (entry.getViewType() == OpdsEntry.OpdsDocumentViewType.SHARED_BOOK) {
            return ViewType.SHARED_BOOK;
        }
        // Entries that are neither shared nor books, such as links to sub-feeds, show as
        // navigation rows.
        return entry.isBook() ? ViewType.BOOK : ViewType.NAVIGATION;
    }

    @Override
    public int getItemCount() {
        if (collection != null) {
            return collection.flatList.size();
        }
        // the "more" row, when the feed has a next page and someone loads it
        return entries.size() + (document.getNextLink() != null && listener != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (collection != null) {
            // getItemViewType serves both RecyclerView and ListView. In collection mode it gives
            // the collection type's ordinal, which getViewTypeCount matches.
            return collection.flatList.get(position).type.ordinal();
        }
        return viewTypeAt(position).ordinal();
    }

    @Override
    public OpdsEntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is a ViewType ordinal, mapped back to its layout.
        return new OpdsEntryViewHolder(inflater.inflate(ViewType.values()[viewType].layout, parent, false));
    }

    @Override
    public void onBindViewHolder(OpdsEntryViewHolder vh, int position) {
        ViewType type = viewTypeAt(position);
        // The more row has no entry, so its tag is cleared. A click asks for the page after the
        // current document.
        if (type == ViewType.MORE) {
            ViewUtils.setText(vh.titleView, null);
            vh.itemView.setTag(null);
            vh.itemView.setOnClickListener(v -> listener.onLoadMore(document));
            return;
        }
        OpdsEntry entry = entries.get(position);
        // The tag carries the entry to onItemClickListener and to the other row listeners.
        vh.itemView.setTag(entry);
        // Headers get a null listener on purpose, because a recycled holder may still carry one
        // from an earlier row.
        vh.itemView.setOnClickListener(type == ViewType.HEADER ? null : onItemClickListener);
        ViewUtils.setText(vh.titleView, entry.getTitle());
        // The count view is hidden when the entry has no count.
        ViewUtils.setTextOrGone(vh.countView, entry.entryCount != null ? entry.entryCount.toString() : null);
        bindTitleIcon(vh);
        // Navigation and header rows show only the title, count and title icon.
        if (type == ViewType.NAVIGATION || type == ViewType.HEADER) {
            return;
        }
        if (vh.coverView != null) {
            // The old image is cleared first so a recycled row doesn't show the previous cover
            // while the new one loads, or when there is none.
            vh.coverView.setImageDrawable(null);
            if (entry.getCover() != null) {
                Glide.with(context).load(entry.getCover()).into(vh.coverView);
            }
        }
        bindMember(vh, entry);
        bindActionIcon(vh, entry);
        if (vh.buttons != null) {
            // Buttons are rebuilt each time, because a recycled holder keeps the previous row's
            // buttons.
            vh.buttons.removeAllViews();
            ActionButtonsBuilder buttons = new ActionButtonsBuilder(inflater, vh.buttons, context);
            if (type == ViewType.BOOK) {
                Acquisition buy = entry.getBuyLink();
                // A book with a priced buy link gets a buy button; otherwise its main link is
                // offered through the row listener.
                if (buy != null && buy.hasPrice()) {
                    buttons.addButton(R.layout.opds_list_buy_download_btn, entry, buy, buyListener);
                } else {
                    buttons.addButton(R.layout.opds_list_buy_download_btn, entry, entry.getMainLink(), rowListener);
                }
            } else {
                // Shared books and contacts get accept and decline buttons.
                buttons.addButton(R.layout.opds_list_buy_download_btn, entry, entry.getAcceptLink(), acceptHandler);
                buttons.addButton(R.layout.opds_list_buy_download_btn, entry, entry.getDeclineLink(), declineHandler);
            }
        }
        // On rows that aren't books, tapping the action label accepts through the default handler,
        // with the entry and its accept link in the tag.
        if (vh.actionView != null && type != ViewType.BOOK) {
            vh.actionView.setTag(new EntryTag(entry, entry.getAcceptLink()));
            vh.actionView.setOnClickListener(defaultAcceptHandler);
        }
    }

    /** The author line: the entry's authors. */
    protected void bindMember(OpdsEntryViewHolder vh, OpdsEntry entry) {
        StringBuilder names = new StringBuilder();
        for (OpdsContributor author : entry.getAuthors()) {
            // Names are joined with ", ", so authors A and B give "A, B". With no authors the
            // author view is hidden.
            names.append(names.length() > 0 ? ", " : "").append(author.name);
        }
        ViewUtils.setTextOrGone(vh.authorView, names.length() > 0 ? names : null);
    }

    /** The icon beside the action label; none by default. */
    protected void bindActionIcon(OpdsEntryViewHolder vh, OpdsEntry entry) {
    }

    /** The icon before the title; none by default. */
    protected void bindTitleIcon(OpdsEntryViewHolder vh) {
    }

    // ---- ListView (catalogue home) ----

    @Override
    public int getCount() {
        // In feed mode the ListView side has no rows.
        return collection != null ? collection.flatList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return collection.flatList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the collection's keys; without a collection the position is used.
        return collection != null ? collection.flatList.get(position).getKey() : position;
    }

    @Override
    public int getViewTypeCount() {
        return OpdsCollection.Type.values().length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OpdsCollection item = collection.flatList.get(position);
        // A recycled view is reused as it is. ListView passes back only a view of the same type,
        // so its layout matches.
        View view = convertView != null ? convertView : inflater.inflate(item.type.layout, parent, false);
        ViewUtils.setText(view.findViewById(R.id.title_view), item.title);
        View more = view.findViewById(R.id.more_btn);
        if (item.opdsEntry != null) {
            final OpdsCatalog catalog = item.opdsEntry;
            // CatalogLongClickListener reads this tag to open the edit dialog.
            view.setTag(catalog);
            // user catalogs only: the button chooses the catalog for deletion
            ViewUtils.setVisible(more, catalog.isEditable());
            ViewUtils.setOnClickListener(more, v -> {
                // Only one catalog is chosen at a time: the set is cleared, this catalog is added,
                // and the listener is asked to delete it.
                selectedCatalogs.clear();
                selectedCatalogs.add(catalog);
                listener.onDeleteSelectedOpds();
            });
        } else {
            // Category rows carry no tag, so a long click on them does nothing.
            view.setTag(null);
            // the user's catalogs category offers to add one
            ViewUtils.setVisible(more, item.selected);
            ViewUtils.setOnClickListener(more, v -> listener.onCreateNewOpds());
        }
        return view;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row, category or catalog, is clickable.
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // These observers hear of changes only through the bridge that the collection constructor
        // registers.
        listObservers.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        listObservers.unregisterObserver(observer);
    }
}
