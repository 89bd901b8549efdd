/*
 * Maps each home gallery kind to the layout resource its fragment inflates in onCreateView.
 */
package com.ixrovel.android.home;

import com.ixrovel.assimil.de.en_uk.german.R;

public enum HomeGalleryMode {
    CURRENTLY_READING(R.layout.home_reading_fragment),
    RECENTLY_ADDED(R.layout.home_recent_books_fragment),
    RECENTLY_ADDED_NOTES(R.layout.home_recent_notes_fragment);

    public final int layout;

    HomeGalleryMode(int layout) {
        this.layout = layout;
    }
}
