/*
 * Handles the buttons of a book edit dialog and hands the edited text to a consumer. OK reads the
 * trimmed title and number fields and does nothing when both match their starting values. Delete
 * hands over an empty text, and any other button returns. A failure in the consumer is logged, so
 * the dialog never sees it.
 */
package com.ixrovel.android.library.bookinfos;

import android.content.DialogInterface;
import android.util.Log;

import com.ixrovel.android.library.activities.BookInfosActivity;

import io.reactivex.functions.Consumer;

/**
 * The buttons of a book's edit dialog (title, publisher, series): OK passes the text typed (when
 * it changed) to the consumer, Delete passes an empty text, Cancel does nothing.
 */
final class EditDialogClickListener implements DialogInterface.OnClickListener {
    private final BookInfosEditDialog dialog;
    private final String initialText;
    /**
     * The number the dialog opened with; it is also the value used when the dialog has no number
     * field.
     */
    private final String initialNumber;
    private final BookInfosActivity.DialogType type;
    private final Consumer<String> consumer;

    EditDialogClickListener(BookInfosEditDialog dialog, String initialText, String initialNumber, BookInfosActivity.DialogType type, Consumer<String> consumer) {
        this.dialog = dialog;
        this.initialText = initialText;
        this.initialNumber = initialNumber;
        this.type = type;
        this.consumer = consumer;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        String text;
        if (which == DialogInterface.BUTTON_POSITIVE) {
            text = dialog.titleField.getText().toString().trim();
            // Dialogs without a number field fall back to initialNumber, so only a title change
            // can count as an edit.
            String number = dialog.numberField != null ? dialog.numberField.getText().toString().trim() : initialNumber;
            // For example, with an initial title "Dune", typing " Dune " trims to "Dune"; if the
            // number is also unchanged, nothing is applied. Only the text reaches the consumer, so
            // the number only decides whether an edit happened.
            if (text.equals(initialText) && (number == null || number.equals(initialNumber))) {
                return;
            }
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
            text = "";
        } else {
            return;
        }
        // The consumer may throw a checked exception, so it is caught here and logged with the
        // dialog type.
        try {
            consumer.accept(text);
        } catch (Exception e) {
            Log.e("EditDialogClickListener", "Cannot apply the " + type + " edit: " + e.getMessage(), e);
        }
    }
}
