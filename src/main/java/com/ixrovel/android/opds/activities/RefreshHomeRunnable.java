/*
 * Refreshes the home screen: it loads the ad banner, then reloads every catalog when the static
 * dirty flag is set and clears that flag, or otherwise only rebuilds the collection list, and
 * finally calls cancel on the gallery helper.
 */
package com.ixrovel.android.opds.activities;

import com.ixrovel.android.ads.AdManager;

final class RefreshHomeRunnable implements Runnable {

  private final OpdsHomeActivity activity;

  @Override
  public void run() {
    AdManager.loadBanner(activity.adView);
    if (OpdsHomeActivity.isDirty) {
      activity.refreshCatalogs();
      OpdsHomeActivity.isDirty = false;
    } else {
      activity.catalogAdapter.updateCollection(activity.buildCollection());
    }
    activity.galleryHelper.cancel();
  }

  RefreshHomeRunnable(OpdsHomeActivity activity) {
    this.activity = activity;
  }

}
