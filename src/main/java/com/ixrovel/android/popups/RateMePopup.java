/*
 * Keeps its state in its own private SharedPreferences file: a count of openings and a done flag.
 * Each call to shouldShow counts one opening and returns true from the fifth call on while the
 * flag is unset. show sets the flag before building the dialog, so after one showing shouldShow
 * returns false for good.
 */
package com.ixrovel.android.popups;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;

import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.assimil.de.en_uk.german.R;

/**
 * Asks the user to rate the app in the store: from the settings on request, and once from the
 * reader after a few books were opened ({@link #shouldShow()}).
 */
public final class RateMePopup implements PopupPresenter {
    static final String PREFS = "rateMe";
    static final String OPENINGS_KEY = "openings";
    static final String DONE_KEY = "done";
    /** The number of book openings after which the reader asks once. */
    static final int OPENINGS_BEFORE_ASKING = 5;

    private final Activity activity;
    private final SharedPreferences preferences;

    public RateMePopup(Activity activity) {
        this.activity = activity;
        this.preferences = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Counts an opening; true once enough were counted and the user was not asked yet. */
    @Override
    public boolean shouldShow() {
        // Once done is set, openings are no longer counted either.
        if (preferences.getBoolean(DONE_KEY, false)) {
            return false;
        }
        // Example: a stored 4 becomes 5, is saved, and 5 >= 5 returns true. On the first call, 0
        // becomes 1 and the method returns false.
        int openings = preferences.getInt(OPENINGS_KEY, 0) + 1;
        // apply saves the count even when the caller never goes on to show the popup.
        preferences.edit().putInt(OPENINGS_KEY, openings).apply();
        return openings >= OPENINGS_BEFORE_ASKING;
    }

    /** @param callback told when the popup is dismissed; may be null */
    @Override
    public void show(final PopupDismissedCallback callback) {
        // done is written before the dialog appears, so the prompt is not repeated even if the app
        // stops while the dialog is open.
        preferences.edit().putBoolean(DONE_KEY, true).apply();
        // The positive button hands the package name to the application's startExternalIntent; the
        // negative button only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_me_title)
                .setMessage(R.string.rate_me_message)
                .setPositiveButton(R.string.goto_market, (dialog, which) ->
                        ((BookariApplication) activity.getApplication()).startExternalIntent(activity.getPackageName()))
                .setNegativeButton(R.string.cancel_label, null)
                .setOnDismissListener(dialog -> {
                    // Runs on any dismissal, whether a button or the back key closed the dialog.
                    if (callback != null) {
                        callback.onGlobalPopupDismissed();
                    }
                })
                .show();
    }
}
