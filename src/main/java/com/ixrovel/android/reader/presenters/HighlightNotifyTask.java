/*
 * Runnable that reports one page index to every position listener registered on the highlight
 * presenter.
 */
package com.ixrovel.android.reader.presenters;

/**
 * Notify listeners of position change
 */
final class HighlightNotifyTask implements Runnable {

  private final HighlightPresenter presenter;
  private final int pageIndex;

  HighlightNotifyTask(HighlightPresenter presenter, int pageIndex) {
    this.presenter = presenter;
    this.pageIndex = pageIndex;
  }

  @Override
  public void run() {
    // Iterates the presenter's listener collection at run time, so listeners added after
    // construction are included.
    for (HighlightPresenter.PositionListener listener : presenter.listeners) {
      listener.onPositionChanged(pageIndex);
    }
  }
}
