package com.ixrovel.android.reader.views;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.ixrovel.assimil.de.en_uk.german.R;

/**
 * How an EPUB3 book is laid out in the reader: pre-paginated pages (None), pages turned sideways
 * (Horizontal) or one scrolled column (Vertical); with the label and icon of the pagination menu.
 */
public enum Pagination {
    None(R.string.pagination_none, R.drawable.ic_pagination_none),
    Horizontal(R.string.pagination_horizontal, R.drawable.ic_pagination_horizontal),
    Vertical(R.string.pagination_vertical, R.drawable.ic_pagination_vertical);

    @StringRes
    public final int title;
    @DrawableRes
    public final int drawable;

    Pagination(@StringRes int title, @DrawableRes int drawable) {
        this.title = title;
        this.drawable = drawable;
    }
}
