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
     * An intent that views the URL.
     *
     * @throws NoMarketInstalledException for a market: link when no app store is installed
     */
    public static Intent create(Context context, String url) throws NoMarketInstalledException {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (url.startsWith("market:") && intent.resolveActivity(context.getPackageManager()) == null) {
            throw new NoMarketInstalledException(url);
        }
        return intent;
    }
}
