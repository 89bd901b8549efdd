/*
 * Turns a link or a bare app package name into a VIEW intent. A package name becomes a store link,
 * and that link is checked against the installed apps.
 */
package com.ixrovel.android.utils.intents;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixrovel.android.utils.NoMarketInstalledException;

/**
 * Intents that open web and store links.
 */
public final class IntentFactory {

    private IntentFactory() {
    }

    /**
     * An intent that views the URL; an app's package name (no scheme) views its store page.
     *
     * @throws NoMarketInstalledException for a market: link when no app store is installed
     */
    public static Intent create(Context context, String url) throws NoMarketInstalledException {
        if (!url.contains(":")) {
            url = "market://details?id=" + url;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Only market links are checked for a handler; web links are returned even when nothing
        // can open them.
        if (url.startsWith("market:") && intent.resolveActivity(context.getPackageManager()) == null) {
            throw new NoMarketInstalledException(url);
        }
        return intent;
    }
}
