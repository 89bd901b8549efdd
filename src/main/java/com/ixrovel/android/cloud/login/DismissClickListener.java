/*
 * A stateless button listener, used through one shared instance.
 */
package com.ixrovel.android.cloud.login;

import android.content.DialogInterface;

/**
 * Closes the dialog.
 */
final class DismissClickListener implements DialogInterface.OnClickListener {
    /**
     * Holds no state, so this one instance serves every dialog; the private constructor keeps it
     * the only one.
     */
    static final DismissClickListener INSTANCE = new DismissClickListener();

    private DismissClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
