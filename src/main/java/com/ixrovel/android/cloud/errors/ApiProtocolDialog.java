/*
 * Tells the user that a newer API protocol is required. The dialog offers only two ways out:
 * updating the app or logging out. It is built with the wrapper's context through DialogBuilder
 * and shown via DialogUtils against the same wrapper.
 */
package com.ixrovel.android.cloud.errors;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.ixrovel.android.account.dialogs.LogoutClickListener;
import com.ixrovel.android.account.dialogs.UpdateAppClickListener;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

public final class ApiProtocolDialog implements ApiProtocolHandler {
    @Override // com.ixrovel.android.cloud.errors.ApiProtocolHandler
    public final void show(ActivityWrapper activityWrapper) {
        Context context = activityWrapper.getContext();
        AlertDialog.Builder builder = DialogBuilder.create(context);
        builder.setTitle(R.string.api_protocol_title);
        builder.setMessage(R.string.needed_api_protocol_message);
        // Unlike SuggestedApiProtocolDialog, there is no ignore choice; the negative button logs
        // out.
        builder.setPositiveButton(R.string.version_update, UpdateAppClickListener.INSTANCE);
        builder.setNegativeButton(R.string.logout, new LogoutClickListener(activityWrapper, context));
        DialogUtils.show(activityWrapper, builder);
    }
}
