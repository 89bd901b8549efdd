/*
 * Holds one shared DecelerateInterpolator for the popups' animations, and the private constructor
 * stops the class from being instantiated.
 */
package app.popup;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Interpolators of the popups' animations.
 */
final class AnimationInterpolators {
    /** Starts fast and slows down. */
    static final Interpolator interpolator = new DecelerateInterpolator();

    private AnimationInterpolators() {
    }
}
