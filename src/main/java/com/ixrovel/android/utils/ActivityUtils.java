/*
 * Starts activities from any context. When no app can handle an intent, it logs a warning instead
 * of throwing. openUrl and launch both go through open.
 */
package com.ixrovel.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import logging.core.Logger;

/**
 * Starts activities for URLs and intents, from any context.
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    /** Opens the URL in the browser (or the app that handles it). */
    public static void openUrl(String url, Context context) {
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), context);
    }

    /** Starts the intent; outside an activity it gets a task of its own. Nothing happens if no app handles it. */
    public static void open(Intent intent, Context context) {
        if (!(context instanceof Activity)) {
            // A context that is not an activity has no task to start into, and Android requires
            // FLAG_ACTIVITY_NEW_TASK in that case. The flag is added to the caller's own intent
            // object.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only ActivityNotFoundException is caught, and the caller gets no sign that nothing
            // started.
            Logger.warn("no activity for " + intent);
        }
    }

    /**
     * Behaves exactly like open.
     */
    public static void launch(Intent intent, Context context) {
        open(intent, context);
    }

    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
