/*
 * Runnable whose run does nothing; deleteDocument hands it to the deleter as the completion
 * callback.
 */
package com.ixrovel.android.adapters;

final class NoOpRunnable implements Runnable {
  private final DocumentItemHolder holder;

  NoOpRunnable(DocumentItemHolder holder) {
    this.holder = holder;
  }

  @Override
  public final void run() {
  }
}
