/*
 * Starts a forward search when the keyboard's search action fires, and logs every editor action it
 * sees.
 */
package com.ixrovel.android.reader.views;

import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {
  private final SearchPanel panel;

  @Override
  public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
    SearchPanel searchPanel = panel;

    String TAG = "SearchArea";
    Log.i(TAG, "Editor action: " + actionId);

    boolean handled = false;
    // Any other action returns false, so the system applies its default handling, such as Done
    // closing the keyboard.
    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
      searchPanel.submitSearch();
      handled = true;
    }

    return handled;
  }

  SearchEditorActionListener(SearchPanel searchPanel) {
    this.panel = searchPanel;
  }
}
