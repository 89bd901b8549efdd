/*
 * Bundles the activity wrapper, shared preferences and library model so that they can be passed
 * around as one object; it has no behaviour of its own.
 */
package com.ixrovel.android.reader.dialogs;

import android.content.SharedPreferences;

import com.ixrovel.android.library.model.LibraryModel;
import com.ixrovel.android.library.util.ActivityWrapper;

public final class ReaderSettings {

    public final ActivityWrapper util;
    public final SharedPreferences prefs;
    public final LibraryModel libraryModel;

    public ReaderSettings(ActivityWrapper util, SharedPreferences prefs, LibraryModel libraryModel) {
        this.util = util;
        this.prefs = prefs;
        this.libraryModel = libraryModel;
    }
}
