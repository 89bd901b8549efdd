/*
 * Handles a tap on a theme row. The row's tag holds the theme name, which becomes the listener's
 * selected theme. The list is then refreshed so every row redraws its check mark.
 */
package com.ixrovel.android.library.ui.adapters;

import android.view.View;

final class ThemeClickListener implements View.OnClickListener {
  private final ThemeListAdapter adapter;

  ThemeClickListener(ThemeListAdapter themeListAdapter) {
    this.adapter = themeListAdapter;
  }

  @Override
  public final void onClick(View view) {
    ThemeListAdapter themeListAdapter = this.adapter;
    String str = (String) view.getTag();
    themeListAdapter.listener.setSelectedTheme(str);
    themeListAdapter.notifyDataSetChanged();
  }
}
