/*
 * Groups the reader view, presenter, menu inflater and context in one object, with a static helper
 * that shows or hides one menu item by id.
 */
package com.ixrovel.android.reader.views;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.ixrovel.android.reader.presenters.ReaderPresenter;

public final class ReaderMenuHolder {
  final BaseReaderView host;
  final ReaderPresenter presenter;
  final MenuInflater inflater;
  final Context context;

  ReaderMenuHolder(BaseReaderView baseReaderView, ReaderPresenter readerPresenter, MenuInflater menuInflater, Context context) {
    this.host = baseReaderView;
    this.presenter = readerPresenter;
    this.inflater = menuInflater;
    this.context = context;
  }

  /**
   * An id not found in the menu is ignored instead of failing.
   */
  public static void setItemVisible(Menu menu, int i, boolean z) {
    MenuItem item = menu.findItem(i);
    if (item != null) {
      item.setVisible(z);
    }
  }
}
