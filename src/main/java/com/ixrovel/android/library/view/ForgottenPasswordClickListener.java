/*
 * Handles a tap on the login dialog's forgotten-password link. With a non-blank login it opens the
 * password-reset URL built from that login; otherwise it switches the login field's hint to the
 * fill-in-your-user-name prompt.
 */
package com.ixrovel.android.library.view;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.ixrovel.android.utils.ActivityUtils;
import com.ixrovel.sync.SyncUrls;
import org.apache.commons.lang.StringUtils;

final class ForgottenPasswordClickListener implements View.OnClickListener {

    private final EditText loginField;
    private final Context context;

    @Override
    public final void onClick(View v) {
        EditText loginField = this.loginField;
        Context context = this.context;
        String login = loginField.getText().toString();
        // isNotBlank rejects empty and whitespace-only text, so a login of "  " shows the prompt
        // instead of opening a URL.
        if (StringUtils.isNotBlank(login)) {
            ActivityUtils.openUrl(SyncUrls.sendPasswordUrl(login), context);
        } else {
            LoginDialogs.setUserNameHint(loginField, true);
        }
    }

    ForgottenPasswordClickListener(final EditText loginField, final Context context) {
        this.loginField = loginField;
        this.context = context;
    }
}
