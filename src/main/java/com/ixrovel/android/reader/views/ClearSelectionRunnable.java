/*
 * Wraps a selection handler in a Runnable that clears its selection when run, so the clear can be
 * passed wherever a Runnable is taken.
 */
package com.ixrovel.android.reader.views;

import com.ixrovel.android.library.view.SelectionHandler;

final class ClearSelectionRunnable implements Runnable {
  private final SelectionHandler target;

  @Override
  public final void run() {
    target.clearSelection();
  }

  private ClearSelectionRunnable(SelectionHandler selectionHandler) {
    this.target = selectionHandler;
  }

  /**
   * The constructor is private, so instances come only from here.
   */
  static Runnable create(SelectionHandler selectionHandler) {
    return new ClearSelectionRunnable(selectionHandler);
  }
}
