/*
 * Opens the splash screen's book when run. With book info, it builds a book intent and starts it,
 * passing a callback that finishes the screen. Without book info, it shows a long unknown-error
 * toast and finishes the screen.
 */
package com.ixrovel.android.library.activities;

import android.widget.Toast;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.model.BookIntentFactory;
import com.ixrovel.android.library.util.BookOpener;
import com.ixrovel.assimil.de.en_uk.german.R;

final class OpenBookRunnable
    implements Runnable
{

    private final BookariSingleBookSplashScreen activity;
    private final BookInfos bookInfos;

    public final void run()
    {
        BookariSingleBookSplashScreen bookarisinglebooksplashscreen = activity;
        BookInfos bookinfos = bookInfos;
        if (bookinfos != null)
        {
            BookOpener.start(BookIntentFactory.create(bookarisinglebooksplashscreen, bookinfos, MnoActivityType.Other, null, () -> bookarisinglebooksplashscreen.finish(), true));
            return;
        } else
        {
            // The system displays toasts, so the message stays visible after finish closes the
            // screen.
            Toast.makeText(bookarisinglebooksplashscreen, R.string.unknown_error, Toast.LENGTH_LONG).show();
            bookarisinglebooksplashscreen.finish();
            return;
        }
    }

    OpenBookRunnable(BookariSingleBookSplashScreen bookarisinglebooksplashscreen, BookInfos bookinfos)
    {
        activity = bookarisinglebooksplashscreen;
        bookInfos = bookinfos;
    }
}
