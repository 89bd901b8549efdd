/*
 * Helpers for the reader screen: opening a URL through ActivityUtils, and broadcasting that a
 * book's details changed so the library reloads it.
 */
package com.ixrovel.android.utils.intents;

import android.content.Context;
import android.content.Intent;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.utils.ActivityUtils;

/**
 * Intents of the reader screen.
 */
public final class IntentUtils {

    /** Broadcast on which the library reloads its books. */
    static final String STORE_LOAD_NOTIFY = "com.ixrovel.android.library.services.INTENT_STORE_LOAD_NOTIFY";

    private IntentUtils() {
    }

    public static void openUrl(Context context, String url) {
        ActivityUtils.openUrl(url, context);
    }

    /** Tells the library that the book's details changed, so it reloads them. */
    public static void refreshBook(Context context, BookInfos book) {
        // The broadcast carries only the book's id under "BOOK_ID", so the receiver has to look
        // the rest of the book up itself.
        Intent intent = new Intent(STORE_LOAD_NOTIFY);
        intent.putExtra("BOOK_ID", book.id);
        context.sendBroadcast(intent);
    }
}
