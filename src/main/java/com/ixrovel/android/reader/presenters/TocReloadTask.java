/*
 * Runnable that reloads the outer TOC presenter's toc state, reached through the given Reloader.
 */
package com.ixrovel.android.reader.presenters;

final class TocReloadTask implements Runnable {

  private final TocPresenter.Reloader owner;

  TocReloadTask(TocPresenter.Reloader owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.outer.tocState.reload();
  }
}
