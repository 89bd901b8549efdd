/*
 * Forwards a dialog cancel (back press or touch outside) to the fulfillment listener, which then
 * sends the cancel-download intent to the download service.
 */
package com.ixrovel.api.example;

import android.content.DialogInterface;

import com.ixrovel.api.example.MainActivity.FulfillmentDialogListener;

final class CancelDialogListener implements android.content.DialogInterface.OnCancelListener {
	private final FulfillmentDialogListener dialogListener;

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		dialogListener.cancelDownloadService();
	}

	CancelDialogListener(FulfillmentDialogListener dialogListener) {
		this.dialogListener = dialogListener;
	}
}
