/*
 * Holds what one gallery row needs to load and show an OPDS feed: the downloader, URL and header
 * that fetch uses, and the row view and listeners that onLoaded uses. fetch runs first and returns
 * a parsed document or null. After that, onLoaded fills the row's horizontal RecyclerView, or
 * onFailed hides the row. onLoaded also installs a refresher on the GalleryViewBuilder, so the
 * builder can redraw this gallery's list.
 */
package com.ixrovel.android.opds.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.opds.adapters.OpdsFeedRecyclerViewAdapter;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.opds.model.OpdsDocument;
import com.ixrovel.opds.model.OpdsEntry;
import com.ixrovel.opds.model.OpdsFeedHeader;
import com.ixrovel.opds.model.OpdsFeedParser;
import com.ixrovel.opds.xml.XmlUtils;
import com.ixrovel.util.network.DomResult;

/**
 * Loads the feed of one gallery row and shows its entries in the row's horizontal list.
 */
final class GalleryLoader {
    private final OpdsDownloader downloader;
    /**
     * When true, onLoaded also sets the row title from the loaded document's title.
     */
    private final boolean showLoading;
    private final String url;
    /**
     * Passed to the parser together with the feed element.
     */
    private final OpdsFeedHeader header;
    final View row;
    private final GalleryViewBuilder.OnEntryClickListener entryClickListener;
    private final View.OnClickListener coverClickListener;
    private final View.OnClickListener actionClickListener;

    GalleryLoader(OpdsDownloader downloader, boolean showLoading, String url, OpdsFeedHeader header, View row,
                  GalleryViewBuilder.OnEntryClickListener entryClickListener, View.OnClickListener coverClickListener,
                  View.OnClickListener actionClickListener) {
        this.downloader = downloader;
        this.showLoading = showLoading;
        this.url = url;
        this.header = header;
        this.row = row;
        this.entryClickListener = entryClickListener;
        this.coverClickListener = coverClickListener;
        this.actionClickListener = actionClickListener;
    }

    /** Fetches and reads the feed (off the main thread); null when the answer holds no feed. */
    OpdsDocument fetch() {
        DomResult dom = downloader.fetchResponse(url);
        // If the response holds no DOM document, null is returned and no parsing is tried.
        if (dom.document == null) {
            return null;
        }
        // Only the feed element in the Atom namespace is given to the parser, which may still
        // return null.
        OpdsDocument document = OpdsFeedParser.instance.parse(header,
                XmlUtils.findElement(dom.document, "http://www.w3.org/2005/Atom", "feed"));
        // Records the source URL on the parsed document. This is skipped when parsing gave null.
        if (document != null) {
            document.setUrl(url);
        }
        return document;
    }

    /** Shows the loaded entries; a feed without entries hides the row. */
    void onLoaded(MnoActivity activity, GalleryViewBuilder builder, OpdsDocument document) {
        // The progress bar goes in every case, including the empty feed that hides the whole row.
        ViewUtils.setGone(row.findViewById(R.id.progressbar));
        if (document.getEntries().isEmpty()) {
            ViewUtils.setGone(row);
            return;
        }
        if (showLoading) {
            ViewUtils.setText(row.findViewById(R.id.title_view), document.getTitle());
        }
        RecyclerView gallery = (RecyclerView) row.findViewById(R.id.gallery);
        OpdsFeedRecyclerViewAdapter adapter = new OpdsFeedRecyclerViewAdapter(activity, activity, document, null, false);
        // The same action listener fills the first three listener slots, and the cover listener
        // fills the fourth.
        adapter.setClickListeners(actionClickListener, actionClickListener, actionClickListener, coverClickListener);
        // The cast reads the OpdsEntry from the clicked view's tag, so it relies on the adapter
        // tagging item views with their entry.
        adapter.onItemClickListener = v -> entryClickListener.onClick((OpdsEntry) v.getTag());
        // Horizontal and not reversed, so entries run left to right in the row.
        gallery.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        gallery.setAdapter(adapter);
        ViewUtils.setVisible(gallery);
        // Overwrites the builder's refresher with this adapter's notifyDataSetChanged; when
        // several rows load, the last one loaded holds it.
        builder.refresher = adapter::notifyDataSetChanged;
    }

    /** The feed could not be loaded: the row goes. */
    void onFailed() {
        ViewUtils.setGone(row);
    }
}
