/*
 * A Runnable that tells the search-results adapter its data changed, so the refresh can be passed
 * wherever a Runnable is taken.
 */
package com.ixrovel.android.reader.views;

import com.ixrovel.android.library.ui.adapters.SearchResultsAdapter;

final class SearchResultsRefreshRunnable implements Runnable {
  private final SearchResultsAdapter adapter;

  private SearchResultsRefreshRunnable(SearchResultsAdapter adapter) {
    this.adapter = adapter;
  }

  /**
   * The constructor is private, so instances come only from here.
   */
  static Runnable create(SearchResultsAdapter adapter) {
    return new SearchResultsRefreshRunnable(adapter);
  }

  @Override
  public final void run() {
    adapter.notifyDataSetChanged();
  }
}
