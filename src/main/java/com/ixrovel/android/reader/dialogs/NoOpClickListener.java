/*
 * Shared dialog click listener that does nothing, for buttons that need no action of their own.
 * The private constructor keeps NO_OP as the single instance.
 */
package com.ixrovel.android.reader.dialogs;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {

    public static final DialogInterface.OnClickListener NO_OP = new NoOpClickListener();

    private NoOpClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int option) {
    }
}
