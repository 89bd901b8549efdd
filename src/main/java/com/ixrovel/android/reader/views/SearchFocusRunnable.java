/*
 * A Runnable that moves focus to the search panel's input field; SearchPanel posts it when the
 * panel is enabled.
 */
package com.ixrovel.android.reader.views;

final class SearchFocusRunnable implements Runnable {
  private final SearchPanel panel;

  @Override
  public final void run() {
    panel.searchInput.requestFocus();
  }

  SearchFocusRunnable(SearchPanel searchPanel) {
    this.panel = searchPanel;
  }
}
