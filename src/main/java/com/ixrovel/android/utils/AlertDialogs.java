/*
 * Builds alert dialogs through DialogBuilder. It adds a list builder that writes the items into
 * the message text, and a shortcut for text input.
 */
package com.ixrovel.android.utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import java.util.List;

/**
 * Alert dialogs of the reader screen.
 */
public final class AlertDialogs {

    private AlertDialogs() {
    }

    public static AlertDialog.Builder builder(Context context) {
        return DialogBuilder.create(context);
    }

    /**
     * A dialog listing the items under a message; the items are shown as text, each followed by
     * the suffix.
     */
    public static AlertDialog.Builder listBuilder(Context context, CharSequence title, CharSequence message,
                                                  String suffix, List<?> items) {
        // Example: message "Delete:", suffix "?" and items [a, b] give "Delete:\na?\nb?"; an empty
        // list leaves only the message.
        StringBuilder text = new StringBuilder(message);
        for (Object item : items) {
            // Each item is written with its toString, and a null item as "null".
            text.append('\n').append(item).append(suffix);
        }
        return builder(context).setTitle(title).setMessage(text);
    }

    /** Asks for a text, with the current one filled in. */
    public static AlertDialog showTextInput(Context context, int titleId, int hintId, int okLabel, String text,
                                            DialogBuilder.InputCallback callback) {
        // All arguments go unchanged to DialogBuilder.showInputDialog, whose dialog is returned.
        return DialogBuilder.showInputDialog(context, titleId, hintId, okLabel, text, callback);
    }
}
