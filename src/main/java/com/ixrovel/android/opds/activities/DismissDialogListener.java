/*
 * Dialog button handler that refreshes the home catalog adapter whichever button was pressed; the
 * dialog itself is not touched.
 */
package com.ixrovel.android.opds.activities;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {

  private final OpdsHomeActivity activity;

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.catalogAdapter.refresh();
  }

  DismissDialogListener(OpdsHomeActivity activity) {
    this.activity = activity;
  }

}
