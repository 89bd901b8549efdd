/*
 * Answers the login dialog raised for an OPDS load. Entered credentials are stored in the shared
 * HTTP client for the URL, the task's progress dialog is dismissed, and the host reloads the URL
 * with the same silent setting. Cancelling sends the host back. Registering opens the registration
 * URL in WebViewActivity.
 */
package com.ixrovel.android.opds.utils;

import android.content.Intent;

import com.ixrovel.android.library.activities.WebViewActivity;
import com.ixrovel.android.library.view.LoginDialogs;
import com.ixrovel.android.utils.DialogUtils;

final class OpdsLoginListener extends LoginDialogs.LoginListenerAdapter
{
    final OpdsLoaderTask task;
    final String url;
    final boolean silent;
    final String registerUrl;

    OpdsLoginListener(OpdsLoaderTask task, String url, boolean silent, String registerUrl) {
        this.task = task;
        this.url = url;
        this.silent = silent;
        this.registerUrl = registerUrl;
    }

    @Override
    public final void onCredentialsEntered(String login, String password) {
        // Credentials go into the shared client before the reload, so the new request to this URL
        // can use them.
        task.client.httpClient.addCredentials(url, login, password);
        DialogUtils.dismissDialog(task.activity, task.dialog);
        task.callbacks.loadUrl(url, silent);
    }

    @Override
    public final void onCancel() {
        task.callbacks.onBackPressed();
    }

    @Override
    public final void onRegister(String login, String password) {
        Intent intent = WebViewActivity
                .createIntent(task.activity, registerUrl, "Register", false);
        task.activity.startActivity(intent);
    }
}
