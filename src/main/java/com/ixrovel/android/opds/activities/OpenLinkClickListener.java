/*
 * Click handler on the book details screen that passes the acquisition's href, read at click time
 * from the entry given at construction, to ActivityUtils.openUrl.
 */
package com.ixrovel.android.opds.activities;

import android.view.View;

import com.ixrovel.android.utils.ActivityUtils;
import com.ixrovel.opds.model.Acquisition;

final class OpenLinkClickListener implements View.OnClickListener {

  private final OpdsBookInfosActivity activity;
  private final Acquisition entry;

  @Override
  public void onClick(View v) {
    ActivityUtils.openUrl(entry.href, activity);
  }

  OpenLinkClickListener(OpdsBookInfosActivity activity, Acquisition entry) {
    this.activity = activity;
    this.entry = entry;
  }

}
