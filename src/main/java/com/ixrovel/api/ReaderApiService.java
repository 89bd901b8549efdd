/*
 * Lets the reader tell a client app that a book was closed. notifyClosed starts the service class
 * ReaderApi names, with the close details as extras. This base service ignores the command and
 * stops.
 */
package com.ixrovel.api;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.api.internal.ReaderApi;

/**
 * The service of an app using the reader API that is told when the reader closes a book (action
 * com.ixrovel.android.reader.api.BOOK_CLOSED, extras BOOK_FILE_PATH, LOCATION and ANNOTATION_ID).
 * This base class does nothing with it; an app registers its own subclass with {@link ReaderApi}.
 */
public class ReaderApiService extends Service {
    public static final String BOOK_CLOSED = "com.ixrovel.android.reader.api.BOOK_CLOSED";

    /**
     * Tells the API service that the reader closed the book at the given location (with the
     * annotation the user was editing, if any).
     */
    public static void notifyClosed(final Context context, final BookInfos book, final Annotation annotation, final String location) {
        // Explicit intent to whatever class ReaderApi returns, so a registered subclass gets the
        // command.
        final Intent intent = new Intent(context, ReaderApi.getReaderApiServiceClass());
        intent.setAction(BOOK_CLOSED);
        if (book != null) {
            // With no book, BOOK_FILE_PATH is left out; LOCATION is always put, even when null.
            intent.putExtra("BOOK_FILE_PATH", book.getFile().getAbsolutePath());
        }
        intent.putExtra("LOCATION", location);
        // An unsaved annotation, with a null id, sends no ANNOTATION_ID; otherwise the id is
        // narrowed with intValue.
        if (annotation != null && annotation.getId() != null) {
            intent.putExtra("ANNOTATION_ID", annotation.getId().intValue());
        }
        context.startService(intent);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // stopSelf with this startId stops the service only if no later start has arrived, so a
        // newer command is not cut short.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
}
