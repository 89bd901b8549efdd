/*
 * Builds gallery rows for OPDS feeds and starts loading each one asynchronously. bindGallery shows
 * the row with its progress bar in place of the gallery and tags the row with a GalleryLoader. It
 * then runs a GalleryFetcher on the IO scheduler, bound to the activity lifecycle, and hands the
 * result or error back on the main thread. Instances come from the nested Builder, and the public
 * click listeners must be set before rows are bound, because their current values are passed to
 * each loader.
 */
package com.ixrovel.android.opds.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.opds.model.OpdsDocument;
import com.ixrovel.opds.model.OpdsEntry;
import com.ixrovel.opds.model.OpdsFeedHeader;

import io.reactivex.Observable;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public final class GalleryViewBuilder {

    private final MnoActivity activity;
    private final OpdsDownloader downloader;
    private LayoutInflater inflater;
    /**
     * Package-private hook run by cancel; nothing happens while it is null.
     */
    Refresher refresher;

    public OnEntryClickListener entryClickListener;
    public View.OnClickListener onCoverClickListener;
    public View.OnClickListener onActionClickListener;
    private boolean showLoading;

    private GalleryViewBuilder(MnoActivity activity, OpdsDownloader downloader, boolean showLoading) {
        this.activity = activity;
        this.downloader = downloader;
        this.showLoading = showLoading;
        this.inflater = LayoutInflater.from(activity);
    }

    public void bindGallery(OpdsFeedHeader header, View row, String name) {
        ViewUtils.setVisible(row);
        View galleryView = row.findViewById(R.id.gallery);
        ViewUtils.setGone(galleryView);
        View progressBar = row.findViewById(R.id.progressbar);
        ViewUtils.setVisible(progressBar);
        TextView titleView = (TextView) row.findViewById(R.id.title_view);
        // The title shows the loading text only when showLoading is on and the layout has a title
        // view.
        if (titleView != null && showLoading) {
            titleView.setText(R.string.loading);
        }
        GalleryLoader glTask = new GalleryLoader(downloader, showLoading, name, header, row,
            entryClickListener, onCoverClickListener, onActionClickListener);
        MnoActivity activity = this.activity;
        // The deferred fetch runs on an IO thread and stops when the activity's lifecycle ends the
        // binding. Results arrive on the main thread, where onLoaded receives the activity, this
        // builder and the document, and errors go to GalleryErrorHandler.
        Observable.defer(new GalleryFetcher(glTask))
            .compose(RxLifecycleAndroid.bindActivity(activity.lifecycleSubject))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe((Consumer<OpdsDocument>) doc -> glTask.onLoaded(activity, this, doc),
                new GalleryErrorHandler(glTask));
        // The loader stays reachable from the row view through its tag.
        row.setTag(glTask);
    }

    public void cancel() {
        if (refresher != null) {
            refresher.refresh();
        }
    }

    /**
     * Inflates the gallery container and binds it.
     */
    public View createView(OpdsFeedHeader header, String name, ViewGroup parent) {
        View row = inflater.inflate(R.layout.opds_gallery_container, parent, false);
        bindGallery(header, row, name);
        return row;
    }

    public interface OnEntryClickListener {
        void onClick(OpdsEntry entry);
    }

    public interface Refresher {
        void refresh();
    }

    public static final class Builder {

        private final MnoActivity activity;
        private final OpdsDownloader downloader;

        // configurable values from outside
        public boolean showLoading;

        public Builder(MnoActivity activity, OpdsDownloader downloader) {
            this.activity = activity;
            this.downloader = downloader;
            // Loading text is on unless the caller clears it before build.
            showLoading = true;
        }

        public GalleryViewBuilder build() {
            return new GalleryViewBuilder(activity, downloader, showLoading);
        }
    }

}
