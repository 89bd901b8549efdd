/*
 * Appends the query parameters that the licensing server receives to a given UrlBuilder. These are
 * fixed product values, the app's version code and name from the package manager, and the device's
 * Android ID and language. When the cloud service has a valid end-user subscription with a user,
 * that user's email, display name and id are added too. LicenseManager.buildOpdsFeedUrl passes its
 * feed URL through buildUrl.
 */
package com.ixrovel.android.license.url;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.bookari.BookariServiceUrl;
import com.ixrovel.cloud.CloudService;
import com.ixrovel.cloud.model.EndUserSubscription;
import com.ixrovel.cloud.share.GroupMember;

import io.mikael.urlbuilder.UrlBuilder;

import java.util.Locale;

public final class LicenseUrlBuilder {
    public static final String LICENSING_URL = BookariServiceUrl.LICENSING.url;

    public final BookariApplication application;

    public LicenseUrlBuilder(final BookariApplication application) {
        this.application = application;
    }

    public String buildUrl(final UrlBuilder uri) {
        final PackageInfo app = getPackageInfo();
        // Each addParameter call returns the builder the chain continues with; p and version are
        // both sent as 5.
        UrlBuilder builder = uri
                .addParameter("p", Integer.toString(5))
                .addParameter("version", Integer.toString(5))
                .addParameter("sku", "MNO-ASSIMIL-DE-EN_UK-ANDROID")
                .addParameter("versionCode", Integer.toString(app.versionCode))
                .addParameter("versionName", app.versionName)
                .addParameter("deviceUuid", Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID))
                .addParameter("locale", Locale.getDefault().getLanguage());

        // The check at start runs before the library's data (and its cloud service) is loaded.
        final CloudService cloud = application.getCloudService();
        final EndUserSubscription sub = cloud != null ? cloud.getEndUserSubscription() : null;
        // Identity parameters are added only for a valid subscription that has a user.
        if (sub != null && sub.isValid()) {
            final GroupMember user = sub.getUser();
            if (user != null) {
                builder = builder.addParameter("email", user.getEmail())
                        .addParameter("username", user.getDisplayName())
                        .addParameter("groupMemberId", Integer.toString(user.getUuid()));
            }
        }

        return builder.toString();
    }

    private PackageInfo getPackageInfo() {
        try {
            return application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app looks up its own package name, so a NameNotFoundException is rethrown
            // unchecked rather than handled.
            throw new IllegalStateException(e);
        }
    }
}
