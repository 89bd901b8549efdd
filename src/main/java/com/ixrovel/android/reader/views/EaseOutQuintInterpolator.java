/*
 * Animation curve (t-1)^5 + 1: it starts fast and slows near the end, and t=0.5 gives 0.96875.
 */
package com.ixrovel.android.reader.views;

import android.view.animation.Interpolator;

public final class EaseOutQuintInterpolator implements Interpolator {
  @Override
  public final float getInterpolation(float input) {
    return (float) (Math.pow(input - 1, 5) + 1);
  }
}
