/*
 * Flushes the book store's or the annotation store's cache from an IntentService, so the work runs
 * off the main thread and intents are handled one at a time. load(Context, ...) queues a "LOAD"
 * intent for one type. Any other action, such as "START", flushes every type in turn.
 */
package com.ixrovel.android.library.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.hw.cookie.document.model.DocumentType;
import com.ixrovel.android.library.BookariApplication;

import logging.core.Logger;

/**
 * Loads the library's documents into the stores' caches in the background: every type once the
 * app's data is loaded ("START"), or one type again when it changed behind the app ("LOAD").
 */
public class LoadDataService extends IntentService {

    public LoadDataService() {
        super("LoadDataService");
    }

    /**
     * Reloads the documents of a type ({@link DocumentType} name).
     */
    public static void load(Context context, String documentType, boolean force) {
        // The TYPE extra must be the exact name of a DocumentType constant, because onHandleIntent
        // turns it back into a type with valueOf.
        Intent intent = new Intent(context, LoadDataService.class);
        intent.setAction("LOAD");
        intent.putExtra("TYPE", documentType);
        intent.putExtra("FORCE", force);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        BookariApplication app = (BookariApplication) getApplication();
        // An intent that arrives before the application reports sync ready is dropped and not
        // retried.
        if (intent == null || !app.isSyncReady()) {
            return;
        }
        if ("LOAD".equals(intent.getAction())) {
            load(app, DocumentType.valueOf(intent.getStringExtra("TYPE")));
        } else {
            for (DocumentType type : DocumentType.values()) {
                load(app, type);
            }
        }
    }

    private static void load(BookariApplication app, DocumentType type) {
        Logger.debug("LoadDataService: loading " + type);
        // Only BOOK uses the book store; every other type flushes the annotation store, so a full
        // pass flushes that cache once per non-book type.
        if (type == DocumentType.BOOK) {
            app.libraryServices.getBookStore().flushCache();
        } else {
            app.libraryServices.getAnnotationStore().flushCache();
        }
    }
}
