/*
 * ErrorReporter that writes only to the app log. setUser logs the subscription at debug level,
 * report logs the throwable with its attributes as an error, and the context is not used.
 */
package com.ixrovel.android.utils;

import android.content.Context;

import com.ixrovel.cloud.model.EndUserSubscription;
import com.ixrovel.util.ErrorReporter;

import java.util.Map;

import logging.core.Logger;

/**
 * Stand-in for the outside crash-reporting service: reports are only written to the log, nothing
 * is sent anywhere.
 */
public final class CrashReporter implements ErrorReporter {

    public CrashReporter(Context context) {
    }

    @Override
    public void setUser(EndUserSubscription subscription) {
        Logger.debug("crash reports user: " + subscription);
    }

    @Override
    public void report(Throwable throwable, Map<String, String> attributes) {
        Logger.error("crash report " + attributes, throwable);
    }
}
