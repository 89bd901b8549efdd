/*
 * Posts and removes an ongoing notification that names the book being read; tapping it opens
 * ReaderActivity. One fixed ID means that showing another book replaces the previous notification.
 * show reads neither prefs nor KEY_SHOW_NOTIFICATION.
 */
package com.ixrovel.android.library.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.reader.activities.ReaderActivity;

/**
 * The notification of the book being read (when the user turned it on), leading back to it.
 */
public final class NotificationProvider {
    /** Preference: show the book being read in the notification bar. */
    public static final String KEY_SHOW_NOTIFICATION = "showReadingNotification";
    private static final int NOTIFICATION_ID = 0x5eade;
    private static final String CHANNEL = "reading";

    private final Context context;
    public final SharedPreferences prefs;

    public NotificationProvider(Context context, SharedPreferences prefs) {
        this.context = context;
        this.prefs = prefs;
    }

    public void show(BookInfos book) {
        // With no notification service, show and cancel both do nothing.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        PendingIntent open = PendingIntent.getActivity(context, 0,
                new Intent(context, ReaderActivity.class).setData(Uri.parse("book://" + book.id)), PendingIntent.FLAG_UPDATE_CURRENT);
        // Ongoing, so the user cannot swipe it away; only cancel removes it.
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_menu_view)
                .setContentTitle(book.getTitle())
                .setOngoing(true)
                .setContentIntent(open)
                .build());
    }

    public void cancel() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        }
    }
}
