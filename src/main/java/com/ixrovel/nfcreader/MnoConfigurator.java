/*
 * Gives the NFC code static access to the cloud service the application holds; it reads the
 * application instance on every call and keeps nothing itself.
 */
package com.ixrovel.nfcreader;

import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.cloud.CloudService;

/**
 * Gives the NFC sign-in the app's services.
 */
public final class MnoConfigurator {
    private MnoConfigurator() {
    }

    /**
     * @return the cloud service, which signs in with the account a tag carries
     */
    public static CloudService getSyncService() {
        return BookariApplication.getInstance().getCloudService();
    }
}
