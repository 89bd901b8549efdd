/*
 * A click handler that cancels the running search through the presenter and then turns the loading
 * display off.
 */
package com.ixrovel.android.reader.views;

import android.view.View;

final class SearchCloseListener implements View.OnClickListener {
  private final SearchViewController searchController;

  @Override
  public final void onClick(View view) {
    SearchViewController controller = searchController;
    // The controller's presenter must be set before this click arrives.
    controller.presenter.cancelSearch();
    controller.setLoading(false);
  }

  SearchCloseListener(SearchViewController searchViewController) {
    this.searchController = searchViewController;
  }
}
