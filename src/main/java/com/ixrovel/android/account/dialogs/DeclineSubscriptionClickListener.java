/*
 * Only dismisses the dialog; it starts no sign-in, purchase or sync step.
 */
package com.ixrovel.android.account.dialogs;

import android.content.DialogInterface;

/**
 * Closes the subscription offer; the account stays signed out.
 */
public final class DeclineSubscriptionClickListener implements DialogInterface.OnClickListener {
    private final SubscriptionPrompt prompt;

    public DeclineSubscriptionClickListener(SubscriptionPrompt prompt) {
        this.prompt = prompt;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so any button wired to this listener just closes the
        // dialog.
        dialog.dismiss();
    }
}
