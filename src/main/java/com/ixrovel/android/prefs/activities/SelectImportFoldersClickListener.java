/*
 * Starts FolderManagerActivity from the library settings screen, EditLibraryPreferences, when its
 * entry is clicked.
 */
package com.ixrovel.android.prefs.activities;

import android.content.Intent;
import android.preference.Preference;

import com.ixrovel.android.library.activities.FolderManagerActivity;

/**
 * Opens the list of the folders books are imported from.
 */
final class SelectImportFoldersClickListener implements Preference.OnPreferenceClickListener {
    private final EditLibraryPreferences activity;

    SelectImportFoldersClickListener(final EditLibraryPreferences activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        activity.startActivity(new Intent(activity, FolderManagerActivity.class));
        // Returning true marks the click as handled.
        return true;
    }
}
