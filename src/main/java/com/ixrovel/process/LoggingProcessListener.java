/*
 * Process listener that sends process errors, with the failing state's text, to the Android error
 * log under a fixed tag; it also breaks task durations into readable units.
 */
package com.ixrovel.process;

import android.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class LoggingProcessListener implements ProcessListener {
    /**
     * English symbols keep the decimal separator a dot whatever the device locale, so 0.5 formats
     * as 0.50.
     */
    private final NumberFormat progressFormat = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));

    // Only errors are logged; the other messages are built but not written.
    @Override
    public final void onProcessStarted(int taskCount) {
    }

    @Override
    public final void onProcessEnded(int taskCount, int tasksExecuted) {
    }

    @Override
    public final void onProcessError(ProcessState state, Exception exception) {
        Log.e("LoggingProcessLifecycleListener", "onProcessError: " + state, exception);
    }

    @Override
    public final void onTaskStarted(ProcessState state) {
    }

    /**
     * Splits the time elapsed since the state's start into minutes, seconds and milliseconds. The
     * strict comparisons mean exactly 60000 ms gives 60s 0ms, while 125300 ms gives 2mn 5s 300ms.
     */
    @Override
    public final void onTaskEnded(ProcessState state) {
        StringBuilder duration = new StringBuilder();

        long l = System.currentTimeMillis() - state.startTime;

        long conversion = TimeUnit.MINUTES.toMillis(1);
        if (l > conversion) {
            duration.append(l / conversion).append("mn ");
            l = l % conversion;
        }

        if (l > 1000) {
            duration.append(l / 1000).append("s ");
            l = l % 1000;
        }

        duration.append(l).append("ms");

    }

    private String formatPercent(double ratio) {
        return progressFormat.format(ratio);
    }
}
