/*
 * Entry point for books that come from outside the library. The factory methods pack the book
 * address and the LOCATION, OPEN and READER_SDK extras into an intent. After application init,
 * handleIntent checks the address scheme. http and https go to a download task. Any other scheme
 * is sent to ReaderActivity with the location and engine extras carried over under the same keys,
 * and this screen then closes.
 */
package com.ixrovel.android.library.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ixrovel.android.library.services.BookRequest;
import com.ixrovel.android.library.services.download.DownloadBookTask;
import com.ixrovel.android.reader.activities.ReaderActivity;
import com.ixrovel.library.services.readerengines.ReaderSDK;

import java.io.File;

/**
 * Opens a book given from outside the library: a file is opened in the reader (at a location when
 * given, with a reader engine when given); a web address is downloaded into the library.
 */
public class DownloadActivity extends MnoActivity {
    /**
     * These keys are shared with the reader: handleIntent copies LOCATION and READER_SDK onto the
     * reader intent under the same names.
     */
    static final String EXTRA_LOCATION = "LOCATION";
    static final String EXTRA_OPEN = "OPEN";
    static final String EXTRA_SDK = "READER_SDK";

    /**
     * @param open whether the book is opened once it is in the library
     */
    public static Intent createIntent(Context context, File file, String location, boolean open) {
        Intent intent = new Intent(context, DownloadActivity.class);
        // Uri.fromFile gives a file scheme, so handleIntent always sends these intents to the
        // reader, not to a download.
        intent.setData(Uri.fromFile(file));
        intent.putExtra(EXTRA_LOCATION, location);
        intent.putExtra(EXTRA_OPEN, open);
        return intent;
    }

    /**
     * @param fromApi whether an outside app asks (through the reader API)
     * @param sdk the reader engine to open the book with
     */
    public static Intent createIntentWithSdk(Context context, File file, String location, boolean open, boolean fromApi, ReaderSDK sdk) {
        Intent intent = createIntent(context, file, location, open);
        // The engine travels as its enum name, or as null when no engine is given.
        intent.putExtra(EXTRA_SDK, sdk != null ? sdk.name() : null);
        return intent;
    }

    /** A book to download (e.g. an acquisition link of a catalogue page). */
    public static Intent createUriIntent(Context context, Uri url, boolean open) {
        Intent intent = new Intent(context, DownloadActivity.class);
        intent.setData(url);
        intent.putExtra(EXTRA_OPEN, open);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The download task needs the initialized application, so the intent is read only after
        // init.
        runAfterApplicationInitialized(this::handleIntent);
    }

    private void handleIntent() {
        Uri data = getIntent().getData();
        // An intent without an address has nothing to open, so the screen just closes.
        if (data == null) {
            finish();
            return;
        }
        String scheme = data.getScheme();
        // Only http and https are downloaded; file, content and any other scheme are opened in the
        // reader.
        if ("http".equals(scheme) || "https".equals(scheme)) {
            // The screen is not finished here; the task is given this activity to run against.
            new DownloadBookTask(application, BookRequest.create(data.toString(), null)).execute(this);
            return;
        }
        Intent reader = new Intent(Intent.ACTION_VIEW, data, this, ReaderActivity.class);
        reader.putExtra(EXTRA_LOCATION, getIntent().getStringExtra(EXTRA_LOCATION));
        reader.putExtra(EXTRA_SDK, getIntent().getStringExtra(EXTRA_SDK));
        startActivity(reader);
        // Finished once the reader is started, so Back from the reader skips this screen.
        finish();
    }

    @Override
    public String getPageName() {
        return "Download";
    }
}
