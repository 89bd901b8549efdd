/*
 * Shows the recently added gallery: it loads up to 20 books from the book service, raising the
 * base default of 10, and uses the non-reading layout. Thumbnail height comes from its own
 * dimension resource, or 200 while no activity is attached.
 */
package com.ixrovel.android.home;

import android.app.Activity;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.assimil.de.en_uk.german.R;

import java.util.List;

/**
 * A fragment for the recently added books. It displays an horizontal gallery of books.
 */
public class HomeRecentlyAddedBooksFragment extends HomeBookListFragment {
    @Override
    protected final List<BookInfos> loadItems() {
        return bookService.getRecentlyAdded(getItemLimit());
    }

    @Override
    protected final int getThumbnailHeight() {
        final Activity activity = getActivity();
        return activity != null ? (int) activity.getResources().getDimension(R.dimen.HomeThumbnailBooksListFragmentHeight) : 200;
    }

    @Override
    public final HomeGalleryMode getMode() {
        return HomeGalleryMode.RECENTLY_ADDED;
    }

    @Override
    protected final boolean usesReadingLayout() {
        return false;
    }

    @Override
    protected final int getItemLimit() {
        return 20;
    }
}
