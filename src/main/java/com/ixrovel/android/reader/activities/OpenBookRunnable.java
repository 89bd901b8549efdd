/*
 * Reads the book infos from the activity's launch intent, asks BookOpener to open that book as a
 * shortcut launch, and turns off the window transition animation. If a
 * BookInfosMissingInIntentException is raised, it logs the intent extras, sends a crash report
 * carrying a description of the intent, shows a long error toast and finishes the activity. Other
 * exceptions are not caught and propagate out of run.
 */
package com.ixrovel.android.reader.activities;

import android.util.Log;
import android.widget.Toast;

import com.google.common.collect.ImmutableMap;
import com.hw.cookie.common.util.ContextHelper;
import com.ixrovel.android.exceptions.BookInfosMissingInIntentException;
import com.ixrovel.android.library.activities.MnoActivityType;
import com.ixrovel.android.library.model.BookIntentFactory;
import com.ixrovel.android.library.util.ActivityWrapperFactory;
import com.ixrovel.android.library.util.BookOpener;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.util.CrashReports;

final class OpenBookRunnable implements Runnable {
    private final OpenReaderActivity activity;

    @Override
    public final void run() {
        OpenReaderActivity activity = this.activity;
        try {
            // The whole open call sits in the try, so a missing-infos exception thrown while
            // building the intent or while opening it takes the catch path. The lambda handed to
            // the factory finishes this activity.
            BookOpener.open(BookIntentFactory.create(ActivityWrapperFactory.create(activity), BookOpenCommand.fromIntent(activity.getIntent()).bookInfos, MnoActivityType.Shortcut, null, () -> activity.finish(), true));
            // Passing 0 for both enter and exit animations disables the transition for this
            // activity change.
            activity.overridePendingTransition(0, 0);
        } catch (BookInfosMissingInIntentException e) {
            Log.e("OpenReaderActivity", "Book not found for ID: " + activity.getIntent().getExtras(), e);
            CrashReports.report(e, ImmutableMap.of("intent", ContextHelper.describeIntent(activity.getIntent())));
            Toast.makeText(activity, R.string.opening_book_error_message, Toast.LENGTH_LONG).show();
            activity.finish();
        }
    }

    OpenBookRunnable(OpenReaderActivity activity) {
        this.activity = activity;
    }
}
