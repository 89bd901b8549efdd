/*
 * Checks under Robolectric that CrashReports.reportCloudError logs at ERROR level. The log entry
 * must carry the same exception object and a message containing the URL's host and path.
 */
package com.ixrovel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.ixrovel.android.library.BookariApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * A crash report of the app (the reporting service's stand-in keeps it on this device) reaches the
 * log as an error, with its exception and attributes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BookariApplication.class)
public class CrashReportsTest {

    @Test
    public void cloudErrorIsReportedToTheLogWithItsUrl() {
        RuntimeException failure = new RuntimeException("unreachable");
        CrashReports.reportCloudError(failure, "https://svc5.readerhub.example/api/books");

        // The entry is found by the identity of its throwable, so other log lines do not matter;
        // get() throws and fails the test when none matches.
        ShadowLog.LogItem item = ShadowLog.getLogs().stream().filter(log -> log.throwable == failure).findFirst().get();
        assertEquals(Log.ERROR, item.type);
        assertTrue(item.msg, item.msg.contains("svc5.readerhub.example/api/books"));
    }
}
