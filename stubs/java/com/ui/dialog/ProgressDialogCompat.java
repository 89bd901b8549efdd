package com.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.TextView;

/**
 * Stand-in for a progress-dialog helper library (no artifact known): the platform
 * ProgressDialog, with access to its message view.
 */
@SuppressWarnings("deprecation")
public class ProgressDialogCompat extends ProgressDialog {

    public ProgressDialogCompat(Context context) {
        super(context);
        setProgressStyle(STYLE_HORIZONTAL);
    }

    /** @return the dialog's message view (null before the dialog is shown) */
    public TextView getMessageView() {
        return (TextView) findViewById(android.R.id.message);
    }
}
