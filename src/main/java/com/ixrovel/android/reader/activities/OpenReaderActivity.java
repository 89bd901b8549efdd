/*
 * Entry point for starting the reader from outside the app. Once the application has finished
 * initializing, it runs OpenBookRunnable, but only when the application holds an OEM licence key;
 * otherwise it does nothing more.
 */
package com.ixrovel.android.reader.activities;

import android.os.Bundle;

import com.ixrovel.android.library.activities.MnoActivity;

/**
 * A shortcut's entry: opens the reader on the book the shortcut names, then closes itself
 * (see {@link OpenBookRunnable}). Started cold by another app, it initializes the application as
 * the first screens do; an app whose licence is blocked (and has no OEM key) stays on the licence
 * dialog.
 */
public final class OpenReaderActivity extends MnoActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        runAfterApplicationInitialized(() -> {
            // Without that key no book is opened and this activity is left as it is.
            if (application.hasOemLicenseKey()) {
                new OpenBookRunnable(this).run();
            }
        });
    }

    @Override
    public String getPageName() {
        return "OpenReaderActivity";
    }
}
