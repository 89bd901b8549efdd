/*
 * Turns the stored reader orientation preference into a screen orientation for the reader view.
 * getOrientation reads the stored index, and applyOrientation looks that index up in a three-entry
 * table and passes the result to the view.
 */
package com.ixrovel.android.reader.dialogs;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.reader.views.ReaderView;
import com.ixrovel.android.utils.DisplayUtils;

public final class OrientationPrefs {

    /**
     * Indexed by the stored preference: 0 gives -1, 1 gives DisplayUtils' portrait value and 2
     * gives its landscape value.
     */
    private final int[] orientationValues = {-1, DisplayUtils.getPortraitOrientation(), DisplayUtils.getLandscapeOrientation()};
    public final Context context;
    public final ActivityWrapper util;
    private final ReaderView view;
    public final SharedPreferences prefs;

    public OrientationPrefs(Context context2, ActivityWrapper util2, ReaderView readerView, SharedPreferences sharedPreferences) {
        context = context2;
        util = util2;
        view = readerView;
        prefs = sharedPreferences;
    }

    public final void applyOrientation() {
        int orientation = getOrientation();
        view.setOrientation(orientationValues[orientation]);
    }

    public int getOrientation() {
        // A missing preference defaults to "0". A value that is not an integer makes parsing
        // throw, and an integer outside 0 to 2 makes the lookup in applyOrientation throw.
        return Integer.parseInt(prefs.getString("readerOrientation", "0"));
    }
}
