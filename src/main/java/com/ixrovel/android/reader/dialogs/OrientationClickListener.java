/*
 * Applies an orientation picked in a dialog. The clicked item index is stored as the reader
 * orientation preference, and OrientationPrefs then applies it to the reader view.
 */
package com.ixrovel.android.reader.dialogs;

import android.content.DialogInterface;

public final class OrientationClickListener implements DialogInterface.OnClickListener {

    private final OrientationPrefs settings;
    private final int orientationIndex;

    @Override
    public final void onClick(DialogInterface dialog, int option) {
        OrientationPrefs settings2 = settings;
        // Clicking the item that was selected when the dialog opened writes nothing. The index is
        // stored as a string because getOrientation parses a string.
        if (option != orientationIndex) {
            settings2.prefs.edit().putString("readerOrientation", Integer.toString(option)).apply();
            settings2.applyOrientation();
        }
    }

    public OrientationClickListener(OrientationPrefs settings2, int orientationIndex2) {
        settings = settings2;
        orientationIndex = orientationIndex2;
    }
}
