/*
 * Shows a cancelable dialog saying an internet connection is needed. Its positive button opens the
 * Wi-Fi settings and its negative button cancels the dialog.
 */
package com.ixrovel.android.network;

import android.support.v7.app.AlertDialog;

import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

public final class NoInternetDialog {
    public static void showNoInternetDialog(ActivityWrapper activityWrapper) {
        // The dialog is built from the wrapper's context but shown through the wrapper itself.
        AlertDialog.Builder builder = DialogBuilder.createBuilder(activityWrapper.getContext());
        builder.setTitle(R.string.internet_connection_needed);
        builder.setMessage(R.string.no_internet_connexion);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.ok_label, new WifiSettingsListener(activityWrapper));
        builder.setNegativeButton(R.string.no, CancelListener.CANCEL);
        DialogUtils.showDialog(activityWrapper, builder.create(), false);
    }
}
