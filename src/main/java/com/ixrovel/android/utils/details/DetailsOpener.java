/*
 * Opens one book's details screen, naming the book by a URI built from its id rather than by
 * intent extras.
 */
package com.ixrovel.android.utils.details;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.activities.BookInfosActivity;

/**
 * Opens the details screen of a book.
 */
public final class DetailsOpener {

    private DetailsOpener() {
    }

    /** Starts the book details screen on "book://id", the form it reads. */
    public static void open(Activity activity, BookInfos book) {
        Intent intent = new Intent(activity, BookInfosActivity.class);
        intent.setData(Uri.parse("book://" + book.id));
        activity.startActivity(intent);
    }
}
