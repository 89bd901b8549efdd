/*
 * open starts the intent from the context of the screen stored in the book intent, then runs its
 * onOpened task; start simply calls open.
 */
package com.ixrovel.android.library.util;

import android.content.Intent;

import com.ixrovel.android.library.model.BookIntentFactory;
import com.ixrovel.util.RunnableUtils;

/**
 * Starts the screen of a book intent made by {@link BookIntentFactory}, from the screen that made
 * it, then runs what waits for the opening.
 */
public final class BookOpener {

    private BookOpener() {
    }

    public static void open(Intent intent) {
        if (intent instanceof BookIntentFactory.BookIntent) {
            BookIntentFactory.BookIntent bookIntent = (BookIntentFactory.BookIntent) intent;
            bookIntent.host.getContext().startActivity(intent);
            // startActivity only queues the launch, so onOpened runs before the book screen is
            // actually shown.
            RunnableUtils.run(bookIntent.onOpened);
        } else {
            // A null or plain intent fails the instanceof test and lands here.
            throw new IllegalArgumentException("Not a book intent: " + intent);
        }
    }

    /**
     * Same as {@link #open(Intent)}; the splash and book update screens call it.
     */
    public static void start(Intent intent) {
        open(intent);
    }
}
