/*
 * Runnable that passes one search result to the search presenter's results view.
 */
package com.ixrovel.android.reader.presenters;

import com.hw.cookie.ebookreader.model.SearchResult;

final class SearchResultTask implements Runnable {

  private final SearchPresenter presenter;

  private final SearchResult result;

  SearchResultTask(SearchPresenter presenter, SearchResult result) {
    this.presenter = presenter;
    this.result = result;
  }

  @Override
  public void run() {
    // Ensure the result is valid
    if (result.isValid()) {
      presenter.resultsView.onResultFound(result);
    }
  }
}
