/*
 * Registers a global RxJava error hook when run; the context given to the constructor is not kept.
 */
package com.ixrovel.android.utils;

import android.content.Context;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;
import logging.core.Logger;

/**
 * Installs the app-wide handler of RxJava errors that no subscriber could take (for instance
 * after the screen that started the work is gone): they are logged instead of ending the app.
 */
public final class RxErrorHandler implements Runnable {

    public RxErrorHandler(Context context) {
    }

    @Override
    public void run() {
        RxJavaPlugins.setErrorHandler(error -> {
            // RxJava wraps errors it couldn't deliver in UndeliverableException, so the wrapped
            // cause is what gets logged.
            Throwable cause = error instanceof UndeliverableException ? error.getCause() : error;
            Logger.warn("undeliverable Rx error", cause);
        });
    }
}
