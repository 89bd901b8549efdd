/*
 * Builds the subscription link from the params given at construction through
 * SyncUrls.showSubscriptionUrl, then opens it with DialogBuilder.openUrl on the prompt's activity
 * wrapper; the dialog is not dismissed here.
 */
package com.ixrovel.android.account.dialogs;

import android.content.DialogInterface;

import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.sync.SyncUrls;

import java.util.Map;

/**
 * Opens the cloud's subscription page, with the refused request's params.
 */
public final class SubscribeClickListener implements DialogInterface.OnClickListener {
    private final SubscriptionPrompt prompt;
    private final Map<String, Object> params;

    public SubscribeClickListener(SubscriptionPrompt prompt, Map<String, Object> params) {
        this.prompt = prompt;
        this.params = params;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DialogBuilder.openUrl(prompt.activityWrapper, SyncUrls.showSubscriptionUrl(params));
    }
}
