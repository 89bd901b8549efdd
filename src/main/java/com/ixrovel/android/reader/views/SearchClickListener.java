/*
 * Handles the search panel's previous and next buttons: previous sends the typed query backward,
 * next submits it forward, and any other id is only logged.
 */
package com.ixrovel.android.reader.views;

import android.util.Log;
import android.view.View;

import com.ixrovel.assimil.de.en_uk.german.R;

final class SearchClickListener implements View.OnClickListener {
  private final SearchPanel panel;

  @Override
  public final void onClick(View view) {
    SearchPanel searchPanel = panel;
    int viewId = view.getId();

    String TAG = "SearchArea";

    if (viewId == R.id.search_previous) {
      // updateQuery returns false for empty input, so nothing is searched and the stored query is
      // kept.
      if (searchPanel.updateQuery()) {
        searchPanel.listener.onSearchBackward(searchPanel.query);
      }
    } else {
      if (viewId == R.id.search_next) {
        searchPanel.submitSearch();
      } else {
        Log.w(TAG, "Invalid button " + view.getId() + " in search area click");
      }
    }
  }

  SearchClickListener(SearchPanel searchPanel) {
    this.panel = searchPanel;
  }
}
