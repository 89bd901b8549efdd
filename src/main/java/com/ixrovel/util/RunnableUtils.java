/*
 * Runs optional Runnables now, guarded, or on the Android main thread, with null always ignored.
 * All main-thread posting and cancelling goes through one shared Handler, so cancelRunnable can
 * remove only what this class posted.
 */
package com.ixrovel.util;

import android.os.Handler;
import android.os.Looper;

import logging.core.Logger;

/**
 * Runs optional actions: a null action is skipped.
 */
public final class RunnableUtils {

    /**
     * An action that does nothing.
     */
    public static final Runnable EMPTY = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * The same instance as EMPTY.
     */
    public static final Runnable NO_OP = EMPTY;

    /**
     * Built at class load and bound to the main looper, so posts from any thread run on the main
     * thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private RunnableUtils() {
    }

    /**
     * Runs the action now, on this thread, when it is not null.
     */
    public static void run(Runnable action) {
        if (action != null) {
            action.run();
        }
    }

    public static void runIfNotNull(Runnable action) {
        run(action);
    }

    public static void runNow(Runnable action) {
        run(action);
    }

    /**
     * Like {@link #run}, but a failure of the action is logged instead of thrown.
     */
    public static void runSafely(Runnable action) {
        try {
            run(action);
        } catch (RuntimeException e) {
            Logger.warn("action failed", e);
        }
    }

    public static void safeRun(Runnable action) {
        runSafely(action);
    }

    /**
     * Runs the action on the main thread: now when called there, else posted to it.
     */
    public static void runOnUiThread(Runnable action) {
        // On the main thread the action finishes before this returns; from any other thread it
        // runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run(action);
        } else if (action != null) {
            MAIN_HANDLER.post(action);
        }
    }

    /**
     * Posts the action to the main thread.
     */
    public static void runOnMainThread(Runnable action) {
        // Always posts, even from the main thread, so the action runs after the current work
        // rather than inside this call.
        if (action != null) {
            MAIN_HANDLER.post(action);
        }
    }

    /**
     * Removes the action from the main thread's queue if it was posted there and has not run.
     */
    public static void cancelRunnable(Runnable action) {
        if (action != null) {
            // Removal matches by instance, so the same Runnable object that was posted must be
            // passed.
            MAIN_HANDLER.removeCallbacks(action);
        }
    }
}
