/*
 * Static entry points that forward the user and exceptions to the one ErrorReporter held in
 * reporter, checking first that it has been set. reportCloudError adds the cleaned URL and a
 * message that holds the URL as given.
 */
package com.ixrovel.util;

import com.google.common.collect.ImmutableMap;
import com.hw.cookie.common.util.ContextHelper;
import com.ixrovel.cloud.model.EndUserSubscription;

import java.util.Map;

/**
 * Define static global functions to report errors. Call ErrorReporter functions
 * but can ensure that reporter has been initialized.
 */
public final class CrashReports {

    /**
     * Must be assigned before any method here is called; otherwise each method throws
     * IllegalStateException.
     */
    public static ErrorReporter reporter;

    public static void setUser(EndUserSubscription subscription) {
        ensureInitialized();
        reporter.setUser(subscription);
    }


    public static void reportCloudError(Throwable throwable, String cloudUrl) {
        // The "cloudUrl" attribute goes through ContextHelper.cleanUrl, while the message embeds
        // cloudUrl unchanged.
        report(throwable, ImmutableMap.<String, String>builder()
                .put("cloudUrl", ContextHelper.cleanUrl(cloudUrl))
                .put("message", "Cloud exception: URL appel\u00e9e: " + cloudUrl)
                .build());
    }


    public static void report(Throwable exception, Map<String, String> attributes) {
        ensureInitialized();
        reporter.report(exception, attributes);
    }

    private static void ensureInitialized() {
        if (reporter == null) {
            throw new IllegalStateException("Bugsnag is not properly initiallized");
        }
    }

}
