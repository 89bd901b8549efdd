/*
 * The search view's query listener. Submitting non-blank text clears the old results, shows
 * loading, stores the query in the adapter and starts a new search. Typing does nothing.
 */
package com.ixrovel.android.reader.views;

import com.lapism.searchview.SearchView;
import com.ixrovel.android.utils.TextHelper;

final class SearchViewController$1 implements SearchView.OnQueryTextListener {
  final SearchViewController controller;

  @Override
  public final boolean onQueryTextSubmit(String query) {
    SearchViewController searchViewController = controller;
    String currentQuery = searchViewController.searchView.getQuery().toString();

    // Blank text, as judged by TextHelper.hasText, starts no search; only the keyboard is hidden.
    if (TextHelper.hasText(currentQuery)) {
      searchViewController.searchView.hideKeyboard();
      searchViewController.adapter.getItems().clear();
      searchViewController.setLoading(true);

      String queryText = searchViewController.searchView.getQuery().toString();
      // The adapter gets the query before the presenter starts, so results arriving early already
      // see it.
      searchViewController.adapter.query = queryText;
      searchViewController.presenter.search(queryText, false);
    }

    controller.searchView.hideKeyboard();
    return true;
  }

  @Override
  public final boolean onQueryTextChange(String query) {
    // Returning false leaves text changes to the search view's default handling.
    return false;
  }

  SearchViewController$1(SearchViewController searchViewController) {
    this.controller = searchViewController;
  }
}
