/*
 * Gallery entry click handler for the book details screen: a clicked OPDS entry opens another
 * details screen for that entry on top of the current one.
 */
package com.ixrovel.android.opds.activities;

import com.ixrovel.android.opds.utils.GalleryViewBuilder;
import com.ixrovel.opds.model.OpdsEntry;

final class OpenEntryClickListener implements GalleryViewBuilder.OnEntryClickListener {

  private final OpdsBookInfosActivity activity;

  @Override
  public void onClick(OpdsEntry entry) {
    activity.startActivity(OpdsBookInfosActivity.createIntent(activity, entry));
  }

  OpenEntryClickListener(OpdsBookInfosActivity activity) {
    this.activity = activity;
  }

}
