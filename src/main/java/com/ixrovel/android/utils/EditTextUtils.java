/*
 * Fills a text field from a string that may be null, then either puts the cursor at the end or
 * selects everything.
 */
package com.ixrovel.android.utils;

import android.widget.EditText;

/**
 * Text field helpers.
 */
public final class EditTextUtils {

    private EditTextUtils() {
    }

    /** Sets the text (null gives an empty field) and puts the cursor at its end. */
    public static void setText(EditText field, String text) {
        field.setText(text == null ? "" : text);
        // The length is read back from the field, so a null argument puts the cursor at 0.
        field.setSelection(field.getText().length());
    }

    /** Sets the text and selects all of it, so typing replaces it. */
    public static void selectText(EditText field, String text) {
        field.setText(text == null ? "" : text);
        field.selectAll();
    }
}
