/*
 * Shows a confirm dialog saying external services need premium, with OpenReaderAppRunnable as its
 * confirm action, then relabels both buttons.
 */
package com.ixrovel.android.popups;

import android.support.v7.app.AlertDialog;

import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.assimil.de.en_uk.german.R;

public final class PremiumDialogPresenter {
    private final ActivityWrapper context;

    public PremiumDialogPresenter(ActivityWrapper context2) {
        this.context = context2;
    }

    public final void showPremiumDialog() {
        AlertDialog dialog = DialogBuilder.showConfirm(this.context, R.string.external_services, R.string.only_available_premium, OpenReaderAppRunnable.OPEN_READER_APP);
        // -2 and -1 are DialogInterface.BUTTON_NEGATIVE and BUTTON_POSITIVE; the dialog must
        // already be shown, as AlertDialog.getButton returns null before then.
        dialog.getButton(-2).setText(R.string.no_thanks);
        dialog.getButton(-1).setText(R.string.go_premium_label);
    }
}
