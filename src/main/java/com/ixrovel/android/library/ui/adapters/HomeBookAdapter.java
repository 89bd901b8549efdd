/*
 * Specializes the book thumbnail adapter for the home screen, using the home_book_item layout and
 * no selection manager. In direct mode a cover loads as soon as it is bound. Otherwise, a cover
 * view that has no height yet gets a deferred CoverLoadRunnable posted on a Handler, and
 * pendingPositions keeps a position from being scheduled twice while its load is pending. All
 * items share one view type, whose value depends on directCoverLoad.
 */
package com.ixrovel.android.library.ui.adapters;

import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.activities.LibraryActivity2;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.util.CoverImageLoader;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.share.ShareStatus;
import com.ixrovel.library.cache.CoverCache;

import java.io.File;
import java.util.HashSet;
import java.util.List;

public final class HomeBookAdapter extends BookThumbnailAdapter {

    /**
     * When true, covers load at bind time whatever the view's size.
     */
    public boolean directCoverLoad;

    /**
     * Created with the no-argument constructor, so posted loads run on the looper of the thread
     * that built the adapter.
     */
    private final Handler handler = new Handler();

    public HomeBookAdapter(ItemListener<BookInfos> itemListener, LibraryActivity2 libraryActivity, MnoActivity activity, BookItemListener itemListener2, int layoutResId, List<BookInfos> items, ShareStatus adapter, com.multiselect.recycler.selection.MultiSelectionManager selectionEngine) {

        super(itemListener, null, activity, itemListener2, R.layout.home_book_item, items, adapter, null);
    }

    @Override
    protected final void loadCover(final int position, BookInfos item, BookViewHolder holder, final ImageView coverView) {
        File coverFile = CoverCache.getInstance().getCoverFile(item);

        if (directCoverLoad) {
            CoverImageLoader.load(coverView, holder.noCoverTitleView, coverFile, this.activity);
        } else {
            TextView noCoverTitleView = holder.noCoverTitleView;
            if (coverView != null) {
                // A height of 0 means the view has not been laid out yet, so the load is deferred.
                // Views that already have a size load at once.
                if (coverView.getHeight() == 0) {
                    scheduleCoverLoad(handler, position);
                } else {
                    CoverImageLoader.load(coverView, noCoverTitleView, coverFile, this.activity);
                }
            }
        }
    }

    // Posts a cover load for a position that is not already pending
    private void scheduleCoverLoad(Handler handler, final int position) {
        // Positions already waiting are skipped. For example, binding position 3 twice before its
        // runnable runs posts only one load.
        if (!pendingPositions.contains(position)) {
            synchronized (pendingPositions) {
                pendingPositions.add(position);
            }

            handler.postAtTime(new CoverLoadRunnable(this, position), 200L);
        }
    }

    /**
     * Positions with a deferred cover load posted. Writes are made while holding the set's
     * monitor.
     */
    final HashSet<Integer> pendingPositions = new HashSet<>();

    @Override
    public final int getItemViewType(int position) {
        return directCoverLoad ? 0 : 1;
    }
}
