/*
 * A Runnable that tells a list adapter its data changed, so the refresh can be passed wherever a
 * Runnable is taken.
 */
package com.ixrovel.android.reader.views;

import com.ixrovel.android.library.ui.adapters.ItemListAdapter;

final class ListAdapterRefreshRunnable implements Runnable {
  private final ItemListAdapter adapter;

  private ListAdapterRefreshRunnable(ItemListAdapter itemListAdapter) {
    this.adapter = itemListAdapter;
  }

  /**
   * The constructor is private, so instances come only from here.
   */
  static Runnable create(ItemListAdapter itemListAdapter) {
    return new ListAdapterRefreshRunnable(itemListAdapter);
  }

  @Override
  public final void run() {
    adapter.notifyDataSetChanged();
  }
}
