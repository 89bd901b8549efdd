package com.ixrovel.util;

import com.ixrovel.cloud.model.EndUserSubscription;

import java.util.Map;

/**
 * Abstract API for reporting errors. Provide a general interface to the
 * underlying library implementation (ex: Bugsnag)
 */
public interface ErrorReporter {
    /**
     * Implementations are installed through CrashReports.reporter.
     */
    void setUser(EndUserSubscription subscription);

    void report(Throwable throwable, Map<String, String> attributes);
}
