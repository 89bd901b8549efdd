/*
 * Shows the "unavailable database" message as a long toast; showDatabaseErrorToast posts it to the
 * main looper when opening the licence-named database fails.
 */
package com.ixrovel.android.library;

import android.widget.Toast;

import com.ixrovel.assimil.de.en_uk.german.R;

final class DatabaseUnavailableToast implements Runnable {

    private final BookariApplication app;

    @Override
    public final void run() {
        Toast.makeText(app, R.string.unavailable_database, Toast.LENGTH_LONG).show();
    }

    DatabaseUnavailableToast(BookariApplication app) {
        this.app = app;
    }
}
