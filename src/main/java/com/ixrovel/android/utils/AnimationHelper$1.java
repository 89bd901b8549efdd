/*
 * Animation listener bound to one view and one animation. When that animation ends, it can reset
 * the view's position through AnimationHelper and then applies the stored visibility.
 */
package com.ixrovel.android.utils;

import android.view.View;
import android.view.animation.Animation;

/**
 * Ends an animation of a view: gives the view its final visibility and, if asked, removes the
 * animation and resets the view's position.
 */
public final class AnimationHelper$1 implements Animation.AnimationListener {
    private final View view;
    private final Animation animation;
    private final boolean reset;
    private final Integer visibility;

    public AnimationHelper$1(View view, Animation animation, boolean reset, Integer visibility) {
        this.view = view;
        this.animation = animation;
        this.reset = reset;
        this.visibility = visibility;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation ended) {
        // The end of any other animation is ignored; only the animation given at construction
        // triggers the reset and visibility change.
        if (ended != animation) {
            return;
        }
        if (reset) {
            AnimationHelper.resetViewPos(view);
        }
        // A null visibility leaves the view's visibility unchanged.
        if (visibility != null) {
            view.setVisibility(visibility);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
