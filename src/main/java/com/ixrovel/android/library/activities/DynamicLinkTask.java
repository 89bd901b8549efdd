/*
 * Asks the dynamic links library to resolve the activity's launch intent. When the lookup
 * completes, it gives the intent and the link back to the activity.
 */
package com.ixrovel.android.library.activities;

import android.content.Intent;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

/**
 * Reads the dynamic link the screen was opened with and gives it to the screen (null when there is
 * none or it can't be read).
 */
final class DynamicLinkTask implements Runnable {
    private final LoyalizrHandlerActivity activity;

    DynamicLinkTask(final LoyalizrHandlerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The intent is captured once, so the callback passes the same intent that was resolved
        // even if the activity's intent changes before completion.
        final Intent intent = activity.getIntent();
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
                .addOnCompleteListener(task -> activity.handleDynamicLink(intent, task.isSuccessful() ? task.getResult() : null));
    }
}
