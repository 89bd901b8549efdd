/*
 * A single shared click listener that ignores every click.
 */
package com.ixrovel.android.adapters;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
  static final View.OnClickListener INSTANCE = new NoOpClickListener();

  private NoOpClickListener() {
  }

  @Override
  public final void onClick(View v) {
  }
}
