/*
 * A shared touch listener that marks every event handled, so the view's own touch handling and
 * click listeners never run.
 */
package com.ixrovel.android.reader.views;

import android.view.MotionEvent;
import android.view.View;

// Swallows every touch event it receives
final class ConsumingTouchListener implements View.OnTouchListener {
  /**
   * Holds no state, so one instance serves every view.
   */
  static final View.OnTouchListener INSTANCE = new ConsumingTouchListener();

  private ConsumingTouchListener() {
  }

  @Override
  public final boolean onTouch(View view, MotionEvent motionEvent) {
    return true;
  }
}
