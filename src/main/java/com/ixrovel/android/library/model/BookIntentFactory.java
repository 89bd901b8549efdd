/*
 * Turns a book into an intent that also carries the calling screen and an optional callback for
 * the opener. Web captures go to the web page screen with the book id as an extra. Every other
 * format goes to the reader with the id in a book: URI, plus an optional location and owner. Both
 * kinds get the origin's name when one is given.
 */
package com.ixrovel.android.library.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.model.FileFormat;
import com.ixrovel.android.library.activities.MnoActivityType;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.reader.activities.ReaderActivity;
import com.ixrovel.android.reader.activities.WebPageActivity;

/**
 * Builds the intent that opens a book: the reader on "book://id" (the form
 * {@link com.ixrovel.android.reader.activities.BookOpenCommand} reads), or the web page screen for
 * a web capture.
 */
public final class BookIntentFactory {

    private BookIntentFactory() {
    }

    public static BookIntent create(ActivityWrapper host, BookInfos book, MnoActivityType origin) {
        // With no annotation and no callback, the book opens where it was left.
        return create(host, book, origin, null, null, false);
    }

    /**
     * @param annotation   the annotation to open the book at, or null for the last read page
     * @param onOpened     run once the reader was started (e.g. to close the calling screen), or null
     * @param runOnOpened  whether onOpened runs
     */
    public static BookIntent create(ActivityWrapper host, BookInfos book, MnoActivityType origin, Annotation annotation,
                                    Runnable onOpened, boolean runOnOpened) {
        Context context = host.getContext();
        BookIntent intent;
        if (book.getFileFormat() == FileFormat.CAPTURE) {
            // The callback is kept only when runOnOpened is true; otherwise the intent carries
            // null.
            intent = new BookIntent(context, WebPageActivity.class, host, runOnOpened ? onOpened : null);
            intent.putExtra("BOOK_ID", book.id);
            intent.putExtra("INTERNAL_WEBCLIENT", true);
        } else {
            intent = new BookIntent(context, ReaderActivity.class, host, runOnOpened ? onOpened : null);
            intent.setData(Uri.parse("book://" + book.id));
            // The location alone is enough to jump. The owner id is added only when the annotation
            // has one, narrowed to an int; captures never get either extra.
            if (annotation != null) {
                intent.putExtra("LOCATION", annotation.location);
                if (annotation.ownerId != null) {
                    intent.putExtra("ANNOTATION_OWNER_ID", annotation.ownerId.intValue());
                }
            }
        }
        if (origin != null) {
            // Sent as the constant's name string, so renaming a constant changes what the
            // receiving screen gets.
            intent.putExtra("ORIGIN", origin.name());
        }
        return intent;
    }

    /**
     * An intent opening a book, with the screen that opens it and what runs once it is open
     * (see {@link com.ixrovel.android.library.util.BookOpener}).
     */
    public static final class BookIntent extends Intent {
        public final ActivityWrapper host;
        public final Runnable onOpened;

        BookIntent(Context context, Class<?> activityClass, ActivityWrapper host, Runnable onOpened) {
            super(context, activityClass);
            this.host = host;
            this.onOpened = onOpened;
        }
    }
}
