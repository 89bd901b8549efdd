/*
 * A stateless singleton that forwards to UpdateAppClickListener.openStorePage; the cast requires
 * the listener to be attached to a Dialog, or a ClassCastException results.
 */
package com.ixrovel.android.account.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Opens the app's store page when an update is suggested (not required).
 */
public final class SuggestedUpdateClickListener implements DialogInterface.OnClickListener {
    public static final SuggestedUpdateClickListener INSTANCE = new SuggestedUpdateClickListener();

    private SuggestedUpdateClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UpdateAppClickListener.openStorePage(((Dialog) dialog).getContext());
    }
}
