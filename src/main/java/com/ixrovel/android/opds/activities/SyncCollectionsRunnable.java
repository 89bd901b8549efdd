/*
 * Hides the catalogs currently selected in the home adapter by running a HideFeedsAction on the
 * activity's catalog repository with the selected set as it stands when run is called.
 */
package com.ixrovel.android.opds.activities;

import com.ixrovel.opds.feed.HideFeedsAction;
import com.ixrovel.opds.feed.OpdsFeedManager;
import com.ixrovel.opds.model.OpdsCatalog;

import java.util.Set;

final class SyncCollectionsRunnable implements Runnable {

  private final OpdsHomeActivity activity;

  @Override
  public void run() {
    OpdsFeedManager feedManager = activity.catalogRepository;
    Set<OpdsCatalog> catalogs = activity.catalogAdapter.selectedCatalogs;
    new HideFeedsAction(feedManager, catalogs).execute();
  }

  SyncCollectionsRunnable(OpdsHomeActivity activity) {
    this.activity = activity;
  }

}
