/*
 * Holds one dialog and, per call, looks a view up by id and wraps it in a ViewFinder.
 */
package com.ixrovel.android.utils;

import android.app.Dialog;

/**
 * Fills the fields of a dialog's form.
 */
public final class DialogFieldBinder {
    private final Dialog dialog;

    public DialogFieldBinder(Dialog dialog) {
        this.dialog = dialog;
    }

    /** The field with that id (a missing field is skipped when set). */
    public ViewFinder field(int id) {
        return new ViewFinder(dialog.findViewById(id));
    }
}
