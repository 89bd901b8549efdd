/*
 * Shows the currently reading gallery: it loads up to the default 10 books from the book service
 * and uses the reading mode and layout. Thumbnail height comes from a dimension resource, or 200
 * while no activity is attached.
 */
package com.ixrovel.android.home;

import android.app.Activity;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.assimil.de.en_uk.german.R;

import java.util.List;

public class HomeReadingFragment extends HomeBookListFragment {

    @Override
    protected final List<BookInfos> loadItems() {
        return bookService.getCurrentlyReading(getItemLimit());
    }

    @Override
    protected final int getThumbnailHeight() {
        final Activity activity = getActivity();
        return activity != null ? (int) activity.getResources().getDimension(R.dimen.HomeThumbnailBooksListFragmentReadingHeight) : 200;
    }

    @Override
    public final HomeGalleryMode getMode() {
        return HomeGalleryMode.CURRENTLY_READING;
    }

    @Override
    protected final boolean usesReadingLayout() {
        return true;
    }
}
