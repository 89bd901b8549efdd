/*
 * The base for the home screen's book galleries. onCreate builds a HomeBooks service from the
 * application's book lookup. onCreateView sets the list's height to the subclass's thumbnail
 * height. createAdapter builds a medium-thumbnail book adapter whose deleter refreshes the gallery
 * through RefreshConsumer. Subclasses choose the height and whether titles are shown.
 */
package com.ixrovel.android.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.adapters.CloudDocumentAdapter;
import com.ixrovel.android.library.model.ViewType;
import com.ixrovel.android.library.services.BookDeleter;
import com.ixrovel.android.library.ui.adapters.BookThumbnailAdapter;
import com.ixrovel.android.library.ui.adapters.FilteredListAdapter;
import com.ixrovel.android.library.ui.adapters.ItemActions;

import java.util.ArrayList;

/**
 * A home gallery of books: covers in a row of the height the gallery gives; a book tapped opens in
 * the reader (the activity's listener), a book deleted refreshes the gallery.
 */
public abstract class HomeBookListFragment extends HomeGalleryFragment<BookInfos> {
    /**
     * Null until createAdapter runs, which is why itemCount and updateShowTitleForThumbnails check
     * it.
     */
    BookThumbnailAdapter bookAdapter;
    HomeBooks bookService;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bookService = new HomeBooks(application.getBookInfosLookup());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Sets a fixed pixel height on the list's existing layout params, so the row is exactly
        // one thumbnail tall.
        listView.getLayoutParams().height = getThumbnailHeight();
        return view;
    }

    /** The row's height in pixels. */
    protected abstract int getThumbnailHeight();

    /** Whether the gallery shows the reading progress rather than the titles. */
    protected abstract boolean usesReadingLayout();

    @Override
    protected int itemCount() {
        return bookAdapter != null ? bookAdapter.getItemCount() : 0;
    }

    @Override
    protected CloudDocumentAdapter createAdapter(HomeActivity activity) {
        // The empty lambda gives that callback no action; RefreshConsumer receives the finished
        // deletion and refreshes this gallery.
        BookDeleter deleter = new BookDeleter(activity, () -> {
        }, new RefreshConsumer(this, activity));
        bookAdapter = new BookThumbnailAdapter(new ItemActions<>(activity, null, deleter), null, activity, activity,
                activity.getLayoutResId(), new ArrayList<>(), shareManager, null);
        // Every home gallery shows medium thumbnails, whatever view type the library uses
        // elsewhere.
        bookAdapter.setViewType(ViewType.MEDIUM_THUMBNAIL);
        return bookAdapter;
    }

    @Override
    public void updateShowTitleForThumbnails() {
        if (bookAdapter != null) {
            // Passes true, showing titles, when the gallery is not in reading layout, and false
            // otherwise.
            bookAdapter.refreshFilteredItems(!usesReadingLayout());
        }
    }

    @Override
    protected FilteredListAdapter<BookInfos, ?> getThumbnailAdapter() {
        return bookAdapter;
    }
}
