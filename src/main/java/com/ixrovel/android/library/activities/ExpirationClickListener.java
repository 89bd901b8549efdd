/*
 * Handles the expiration dialog's buttons. Positive (-1) starts an external intent and leaves the
 * activity open. Neutral (-3) refreshes the license and then finishes. Any other button, such as
 * negative, just finishes.
 */
package com.ixrovel.android.library.activities;

import android.content.DialogInterface;

import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.license.LicenseManager;

final class ExpirationClickListener
    implements android.content.DialogInterface.OnClickListener
{

    private final ExpirationActivity activity;
    private final BookariApplication app;
    private final LicenseManager license;

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        ExpirationActivity expirationactivity = activity;
        BookariApplication bookariapplication = app;
        LicenseManager licensemanager = license;
        // -1 is DialogInterface.BUTTON_POSITIVE. The early return keeps the activity running.
        if (i == -1)
        {
            bookariapplication.startExternalIntent("com.ixrovel.reader.android");
            return;
        }
        // -3 is BUTTON_NEUTRAL. Execution falls through to finish after the refresh.
        if (i == -3)
        {
            licensemanager.refreshLicense();
        }
        expirationactivity.finish();
    }

    ExpirationClickListener(ExpirationActivity expirationactivity, BookariApplication bookariapplication, LicenseManager licensemanager)
    {
        activity = expirationactivity;
        app = bookariapplication;
        license = licensemanager;
    }
}
