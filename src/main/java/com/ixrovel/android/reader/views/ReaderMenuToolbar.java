package com.ixrovel.android.reader.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.ixrovel.android.prefs.ReaderPreferenceManager;
import com.ixrovel.android.utils.AnimationHelper;
import com.ixrovel.android.utils.AnimationHelper$1;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.util.CrashReports;
import com.ixrovel.widgets.MnoFrameLayout;

import java.util.Collections;

/**
 * Shows the top and bottom toolbars with or without slide animations, and pads the content to the
 * window insets.
 */
public final class ReaderMenuToolbar implements MnoFrameLayout.OnInsetsChangedListener {
  public VisibilityListener listener;
  private final Context context;
  private final View bottomView;
  private final View topView;
  private final FrameLayout contentLayout;
  private final ReaderPreferenceManager preferences;
  public boolean animated;
  public boolean visible;
  /** Set when the bars are to hide by themselves after their next show (read by no code yet). */
  public boolean autoHideNeeded;

  public interface VisibilityListener {
    void onVisibilityChanged(boolean visible);
  }

  @Override
  public final void onInsetsChanged(Rect insets) {
    contentLayout.setPadding(insets.left, insets.top, insets.right, insets.bottom);
  }

  public ReaderMenuToolbar(Context context, View bottomView, View topView, FrameLayout contentLayout, ReaderPreferenceManager preferenceManager) {
    this.context = context;
    this.bottomView = bottomView;
    this.topView = topView;
    this.contentLayout = contentLayout;
    this.preferences = preferenceManager;
    // Starts marked visible and not animated, so the first hide() goes through and snaps the bars
    // out of the way without animating.
    this.animated = false;
    this.visible = true;
  }

  // VISIBLE (0) when the flag is set, GONE (8) otherwise
  private int getVisibilityValue() {
    return visible ? View.VISIBLE : View.GONE;
  }

  /**
   * Does nothing on a null view. Load or start failures are logged and reported instead of thrown,
   * so the toolbar keeps working.
   */
  private void applyAnimation(View view, int animationResId, int visibility) {
    if (view != null) {
      try {
        Animation animation = AnimationUtils.loadAnimation(context, animationResId);
        animation.setFillAfter(false);
        // The view is made visible for the animation; the listener then applies the requested
        // visibility when it finishes.
        view.setVisibility(View.VISIBLE);
        view.scrollTo(0, 0);
        animation.setAnimationListener(new AnimationHelper$1(view, animation, true, Integer.valueOf(visibility)));
        view.startAnimation(animation);
      } catch (Exception e) {
        String TAG = "ReaderMenu";
        Log.e(TAG, "applyAnimation: " + e.getMessage(), e);
        CrashReports.report(e, Collections.emptyMap());
      }
    }
  }

  /**
   * Plays the stay-out animation on the bottom bar, only while the bars are hidden and animations
   * are enabled.
   */
  public final void restoreBottom() {
    if (!visible && preferences.isAnimationEnabled()) {
      applyAnimation(bottomView, R.anim.toolbar_bottom_stay_out, getVisibilityValue());
    }
  }

  public final void hide() {
    setVisible(false);
  }

  /** Shows (true) or hides (false) the bars. */
  public final void setVisible(boolean visible) {
    // Returns early if already in that state, so the listener is not notified twice.
    if (this.visible == visible) {
      return;
    }
    this.visible = visible;
    if (listener != null) {
      listener.onVisibilityChanged(this.visible);
    }
    // Hiding takes the "out" animations and the GONE value, showing the "in" ones and VISIBLE.
    if (preferences.isAnimationEnabled() && animated) {
      int topAnimationResId = this.visible ? R.anim.toolbar_top_in : R.anim.toolbar_top_out;
      applyAnimation(topView, topAnimationResId, getVisibilityValue());

      int bottomAnimationResId = this.visible ? R.anim.toolbar_bottom_in : R.anim.toolbar_bottom_out;
      applyAnimation(bottomView, bottomAnimationResId, getVisibilityValue());
    } else {
      // Without animation, the bottom bar's position is reset so a half-finished slide does not
      // leave it offset.
      AnimationHelper.resetViewPos(bottomView);
      ViewUtils.setVisible(topView, this.visible);
      ViewUtils.setVisible(bottomView, this.visible);
    }
  }
}
