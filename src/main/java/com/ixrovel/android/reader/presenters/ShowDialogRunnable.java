/*
 * Each run creates a fresh dialog from the stored AlertDialog.Builder and passes it to
 * DialogUtils.showDialog.
 */
package com.ixrovel.android.reader.presenters;

import android.support.v7.app.AlertDialog;

import com.ixrovel.android.utils.DialogUtils;

final class ShowDialogRunnable implements Runnable {
    private final AlertDialog.Builder builder;

    @Override // java.lang.Runnable
    public final void run() {
        DialogUtils.showDialog(null, builder.create(), false);
    }

    ShowDialogRunnable(AlertDialog.Builder builder) {
        this.builder = builder;
    }
}
