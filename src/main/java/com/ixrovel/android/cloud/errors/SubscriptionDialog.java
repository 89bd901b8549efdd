/*
 * Asks whether to subscribe when the API reports no subscription or no active subscription. A
 * SubscriptionPrompt bundles the wrapper, context and error. Its context builds the dialog and its
 * error supplies the message. The Yes and No listeners both receive the prompt, and Yes also gets
 * the params map.
 */
package com.ixrovel.android.cloud.errors;

import android.support.v7.app.AlertDialog;

import com.ixrovel.android.account.dialogs.DeclineSubscriptionClickListener;
import com.ixrovel.android.account.dialogs.SubscribeClickListener;
import com.ixrovel.android.account.dialogs.SubscriptionPrompt;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.sync.ApiError;

import java.util.Map;

public final class SubscriptionDialog implements ErrorHandler {
    @Override // com.ixrovel.android.cloud.errors.ErrorHandler
    public final void handle(ApiError apiError, ActivityWrapper activityWrapper, Map<String, Object> map) {
        SubscriptionPrompt prompt = new SubscriptionPrompt(activityWrapper, apiError);
        AlertDialog.Builder builder = DialogBuilder.create(prompt.context);
        builder.setMessage(prompt.error.getMessage());
        builder.setPositiveButton(R.string.yes, new SubscribeClickListener(prompt, map));
        builder.setNegativeButton(R.string.no, new DeclineSubscriptionClickListener(prompt));
        DialogUtils.show(prompt.activityWrapper, builder);
    }
}
