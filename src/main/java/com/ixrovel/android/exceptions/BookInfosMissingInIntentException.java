/*
 * A checked exception carrying the partly read BookOpenCommand, so the catcher can still use it;
 * the message holds the intent's string form. The command field is transient, so it is left out if
 * the exception is serialized.
 */
package com.ixrovel.android.exceptions;

import android.content.Intent;

import com.ixrovel.android.reader.activities.BookOpenCommand;

/**
 * Thrown when a reader intent names no book the library knows: the open command read from it has
 * no book infos.
 */
public final class BookInfosMissingInIntentException extends Exception {

    /** The command read from the intent, without its book. */
    public final transient BookOpenCommand command;

    public BookInfosMissingInIntentException(Intent intent, BookOpenCommand command) {
        super("No book infos in intent " + intent);
        this.command = command;
    }
}
