/*
 * Gallery entry click handler for the home screen: a clicked OPDS entry opens the book details
 * screen that OpdsBookInfosActivity.createIntent builds for that entry.
 */
package com.ixrovel.android.opds.activities;

import com.ixrovel.android.opds.utils.GalleryViewBuilder;
import com.ixrovel.opds.model.OpdsEntry;

final class OpenHomeEntryClickListener implements GalleryViewBuilder.OnEntryClickListener {

  private final OpdsHomeActivity activity;

  @Override
  public void onClick(OpdsEntry entry) {
    activity.startActivity(OpdsBookInfosActivity.createIntent(activity, entry));
  }

  OpenHomeEntryClickListener(OpdsHomeActivity activity) {
    this.activity = activity;
  }

}
