/*
 * Forwards to logcat only error and warning messages that carry a throwable. Verbose, debug, info
 * and assert messages are dropped, and so is any message without a throwable.
 */
package com.ixrovel.android.library;

import android.support.annotation.NonNull;
import android.util.Log;

import logging.core.Logger;

final class LogcatLogTree extends Logger.Tree {
    @Override protected final void log(int priority, String tag, @NonNull String message, Throwable throwable) {
        if (priority != Log.VERBOSE && priority != Log.DEBUG && throwable != null) {
            if (priority == Log.ERROR) {
                Log.e(tag, message, throwable);
            } else if (priority == Log.WARN) {
                Log.w(tag, message, throwable);
            }
        }
    }
}
