/*
 * Click handler for a three-field edit dialog: the negative button calls onCancel, and the
 * positive button reads the name, description and tag fields and passes them to onConfirm in that
 * order.
 */
package com.ixrovel.android.popups;

import android.content.DialogInterface;
import android.widget.EditText;

public final class TextInputClickListener implements DialogInterface.OnClickListener {
    /**
     * Must be non-null for either of the two handled buttons, since it is called without a check.
     */
    private final EditDialogs.EditDialogListener callback;
    private final EditText descriptionField;
    private final EditText nameField;
    private final EditText tagField;

    public TextInputClickListener(EditText nameField2, EditText descriptionField2, EditText tagField2, EditDialogs.EditDialogListener callback2) {
        this.nameField = nameField2;
        this.descriptionField = descriptionField2;
        this.tagField = tagField2;
        this.callback = callback2;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        EditText nameField2 = this.nameField;
        EditText descriptionField2 = this.descriptionField;
        EditText tagField2 = this.tagField;
        EditDialogs.EditDialogListener callback2 = this.callback;
        // Other buttons than these two are ignored.
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                callback2.onCancel();
                return;
            case DialogInterface.BUTTON_POSITIVE:
                // Fields are read at click time and trimmed, so "  Notes " arrives as "Notes" and
                // whitespace-only input arrives as an empty string.
                callback2.onConfirm(nameField2.getText().toString().trim(), descriptionField2.getText().toString().trim(), tagField2.getText().toString().trim());
                return;
            default:
                return;
        }
    }
}
