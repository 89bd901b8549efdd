/*
 * Shared Runnable that does nothing, exposed as the single NO_OP instance.
 */
package com.ixrovel.android.reader.presenters;

final class NoOpRunnable implements Runnable {

  static final Runnable NO_OP = new NoOpRunnable();

  private NoOpRunnable() { }

  @Override
  public void run() {
    // NO OP
  }
}
