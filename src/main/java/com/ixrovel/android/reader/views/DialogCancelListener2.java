/*
 * A shared dialog-button listener that cancels the dialog whichever button was pressed, so the
 * dialog's cancel path runs.
 */
package com.ixrovel.android.reader.views;

import android.content.DialogInterface;

final class DialogCancelListener2 implements android.content.DialogInterface.OnClickListener {
  /**
   * Holds no state, so one instance is shared.
   */
  static final DialogInterface.OnClickListener INSTANCE = new DialogCancelListener2();

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
  }

  private DialogCancelListener2() {
  }
}
