/*
 * Error consumer for the search Observable: it closes the progress dialog, then asks the viewer to
 * authenticate against the entry's href, with the register URL from the exception, when access was
 * refused, or shows a search-impossible toast for any other error.
 */
package com.ixrovel.android.opds.activities;

import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.util.network.MnoHttpClient;

import io.reactivex.functions.Consumer;

final class SearchErrorHandler implements Consumer {

  private final OpdsSearchTask task;
  private final OpdsViewerActivity activity;

  @Override
  public void accept(Object error) {
    DialogUtils.dismiss(activity, task.progressDialog);
    if (error instanceof MnoHttpClient.HttpUnauthorizedException) {
      activity.onAuthenticationRequired(task.entry.href, ((MnoHttpClient.HttpUnauthorizedException) error).getRegisterUrl(), false);
    } else {
      activity.showToast(R.string.opds_search_impossible);
    }
  }

  SearchErrorHandler(OpdsSearchTask task, OpdsViewerActivity activity) {
    this.task = task;
    this.activity = activity;
  }

}
