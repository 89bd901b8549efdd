/*
 * Item click handler for store suggestion lists: when the clicked row carries a suggested-store
 * view holder, the entry held by that holder is opened as a catalog in the home activity, and
 * other rows are ignored.
 */
package com.ixrovel.android.opds.activities;

import android.view.View;
import android.widget.AdapterView;

import com.ixrovel.android.opds.adapters.SuggestedStoreAdapter;

final class CollectionClickListener implements AdapterView.OnItemClickListener {

  private final OpdsHomeActivity activity;

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (view.getTag() != null && view.getTag() instanceof SuggestedStoreAdapter.ViewHolder) {
      activity.openCatalog(((SuggestedStoreAdapter.ViewHolder) view.getTag()).entry);
    }
  }

  CollectionClickListener(OpdsHomeActivity activity) {
    this.activity = activity;
  }

}
