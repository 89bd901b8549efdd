/*
 * Fetches the licence state from the licensing server and reports it to the application's current
 * licence listener. With a positive delay, checkLicense only schedules a LicenseCheckTask on
 * RxJava's io scheduler and returns. Otherwise it runs on the calling thread and makes a blocking
 * HTTP request, so that path needs to run off the main thread. The answer is read as: state, a
 * skipped date, the expiry date, the licence data, and the allowed flag.
 */
package com.ixrovel.android.license;

import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.license.url.LicenseUrlBuilder;
import com.ixrovel.android.utils.http.HttpUtils;
import com.ixrovel.utils.MessageParser;

import io.mikael.urlbuilder.UrlBuilder;
import io.reactivex.schedulers.Schedulers;
import logging.core.Logger;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Asks the licence server for the licence state and gives the answer to the listener the licence
 * strategy registered (BookariApplication.licenseState). The server answers with a licence
 * message, "state::first::exp::data::allowed" (LicenseManager.parseMessage).
 */
public final class IxrovelService {
    private final BookariApplication application;

    public IxrovelService(final BookariApplication application) {
        this.application = application;
    }

    /**
     * Checks the licence now (delay 0), or later on a background thread.
     */
    public void checkLicense(final long delayMillis) {
        // A zero or negative delay falls through to an immediate check.
        if (delayMillis > 0) {
            Schedulers.io().scheduleDirect(new LicenseCheckTask(this), delayMillis, TimeUnit.MILLISECONDS);
            return;
        }
        // Read when the check runs, so a listener registered after scheduling is still used; with
        // no listener, the check ends before any request.
        final LicenseListener listener = application.licenseState;
        if (listener == null) {
            return;
        }
        final String url = new LicenseUrlBuilder(application)
                .buildUrl(UrlBuilder.fromString(LicenseUrlBuilder.LICENSING_URL).withPath("/api/license"));
        // A null here counts as a failed request.
        final String message = HttpUtils.getString(url);
        if (message != null) {
            try {
                final MessageParser parser = LicenseManager.parseMessage(message);
                final LicenseState state = parser.getValue(LicenseState.class);
                // The first date field is read and discarded; only the expiry date is passed on.
                parser.nextDate();
                final Date expirationDate = parser.nextDate();
                final String data = parser.nextString();
                // Only the exact string "true" allows; "TRUE" or "1" does not.
                final boolean allowed = "true".equals(parser.nextString());
                // A null expiry selects the listener method without an expiry.
                if (expirationDate != null) {
                    listener.updateStateWithExpiry(state, data, expirationDate, allowed);
                } else {
                    listener.updateState(state, data, allowed);
                }
                return;
            } catch (final Exception e) {
                // The listener's update call is inside this try, so an exception it throws also
                // lands here, and onLicenseChecked then runs after it.
                Logger.warn("Unreadable licence answer: " + message, e);
            }
        }
        // Refused or unreadable: the licence stays as it is (its expiry is still enforced).
        listener.onLicenseChecked();
    }
}
