/*
 * Dialog button handler that cancels the dialog, runs the caller's confirmation action, then
 * rebuilds the home collection list from the activity so the adapter shows whatever that action
 * changed.
 */
package com.ixrovel.android.opds.activities;

import android.content.DialogInterface;

import com.ixrovel.util.RunnableUtils;

final class CancelDialogListener implements DialogInterface.OnClickListener {

  private final OpdsHomeActivity activity;
  private final Runnable onConfirm;

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
    RunnableUtils.runSafely(onConfirm);
    activity.catalogAdapter.updateCollection(activity.buildCollection());
  }

  CancelDialogListener(OpdsHomeActivity activity, Runnable onConfirm) {
    this.activity = activity;
    this.onConfirm = onConfirm;
  }

}
