/*
 * A search-bar panel. The keyboard's search key and the next button search forward and the
 * previous button searches backward, each through the listener and only for non-empty input.
 * Enabling the panel clears the stored query and focuses the input shortly after. Disabling it
 * reports cancellation and hides the keyboard.
 */
package com.ixrovel.android.reader.views;

import android.view.View;
import android.widget.EditText;

import com.ixrovel.android.library.view.reader.Panel;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

public final class SearchPanel extends Panel {
  /**
   * Set from outside; searches call it without a check, while cancellation checks it for null.
   */
  SearchListener listener;
  /**
   * The last non-empty text submitted; it is reset to empty each time the panel is enabled.
   */
  String query = "";
  EditText searchInput;

  public SearchPanel(View root) {
    super(root);

    searchInput = (EditText) findView(R.id.search_input);
    searchInput.setText(query);
    searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));

    SearchClickListener clickListener = new SearchClickListener(this);
    findView(R.id.search_next).setOnClickListener(clickListener);
    findView(R.id.search_previous).setOnClickListener(clickListener);
  }

  void submitSearch() {
    if (updateQuery()) {
      listener.onSearchForward(query);
    }
  }

  /**
   * Empty text returns false and keeps the previous query; otherwise the keyboard is hidden before
   * the text is stored.
   */
  boolean updateQuery() {
    String text = searchInput.getText().toString();
    if (text.length() == 0) {
      return false;
    }
    ViewUtils.hideKeyboard(searchInput);
    query = text;
    return true;
  }

  @Override
  protected final void onStateChanged() {
    super.onStateChanged();

    if (state == Panel.State.Disabled) {
      if (listener != null) {
        listener.onSearchCancelled();
      }
      ViewUtils.hideKeyboard(searchInput);
    } else if (state == Panel.State.Enabled) {
      query = "";
      // Focus is requested on a later pass of the message loop through a 1 ms post rather than at
      // once.
      rootView.postDelayed(new SearchFocusRunnable(this), 1L);
    }
  }

  public interface SearchListener {
    void onSearchForward(String query);

    void onSearchBackward(String query);

    void onSearchCancelled();
  }
}
