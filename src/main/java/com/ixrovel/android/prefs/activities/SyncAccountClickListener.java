/*
 * On each click, chooses between the cloud settings screen and the sign-in flow, going by the
 * subscription it was given.
 */
package com.ixrovel.android.prefs.activities;

import android.content.Intent;
import android.preference.Preference;

import com.ixrovel.cloud.model.EndUserSubscription;

/**
 * Opens the cloud account settings when signed in, else starts the sign-in.
 */
final class SyncAccountClickListener implements Preference.OnPreferenceClickListener {
    private final EditPreferences activity;
    /**
     * This is the object passed in at construction, and its isValid is checked again at every
     * click.
     */
    private final EndUserSubscription subscription;

    SyncAccountClickListener(final EditPreferences activity, final EndUserSubscription subscription) {
        this.activity = activity;
        this.subscription = subscription;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        if (subscription.isValid()) {
            activity.startActivity(new Intent(activity, EditIxrovelSyncPreferences.class));
        } else {
            // Sign-in goes through the activity's cloudAuthHelper, called with a null argument.
            activity.cloudAuthHelper.startSignIn(null);
        }
        return true;
    }
}
