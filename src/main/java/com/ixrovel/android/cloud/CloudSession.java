/*
 * Only holds FinishCallback; the private constructor keeps any instance from being made.
 */
package com.ixrovel.android.cloud;

/**
 * The cloud session of a screen.
 */
public final class CloudSession {
    /** Tells whether the screen is going away (its sync events are then dropped). */
    public interface FinishCallback {
        boolean isFinishing();
    }

    private CloudSession() {
    }
}
