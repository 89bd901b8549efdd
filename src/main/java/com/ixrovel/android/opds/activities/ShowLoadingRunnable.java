/*
 * Builds an indeterminate loading dialog that cannot be cancelled and stores it in the task before
 * showing it, so the search success and error handlers later dismiss that same dialog through
 * task.progressDialog.
 */
package com.ixrovel.android.opds.activities;

import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

final class ShowLoadingRunnable implements Runnable {

  private final OpdsSearchTask task;
  private final OpdsViewerActivity activity;

  @Override
  public void run() {
    task.progressDialog = DialogUtils.builder(activity).content(R.string.loading).cancelable(false)
        .progress(true, 0).progressIndeterminateStyle(false).build();

    DialogUtils.show(activity, task.progressDialog, false);
  }

  ShowLoadingRunnable(OpdsSearchTask task, OpdsViewerActivity activity) {
    this.task = task;
    this.activity = activity;
  }

}
