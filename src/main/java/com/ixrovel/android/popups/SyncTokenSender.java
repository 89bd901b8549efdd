/*
 * Opens the subscription-upgrade URL for the current sync user, built from a parameter map holding
 * the user's id and, when the cloud service has the account, its token.
 */
package com.ixrovel.android.popups;

import com.hw.cookie.synchro.model.SynchroConstants;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.cloud.model.AccountInfo;
import com.ixrovel.sync.SyncUrls;

import java.util.HashMap;
import java.util.Map;

public final class SyncTokenSender {
    public static void sendAccountToken(ActivityWrapper activityWrapper) {
        int accountId = SynchroConstants.getCurrentUser().id;
        Map<String, Object> params = new HashMap<>();
        // The numeric user id is stored under the key accountUuid.
        params.put("accountUuid", Integer.valueOf(accountId));
        AccountInfo accountInfo = BookariApplication.getInstance().getCloudService().getAccount(accountId);
        // Without account info the URL carries only the id, with no token.
        if (accountInfo != null) {
            params.put("token", accountInfo.token);
        }
        DialogBuilder.openUrl(activityWrapper, SyncUrls.upgradeSubscriptionUrl(params));
    }
}
