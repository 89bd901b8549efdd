/*
 * Handles a failed load of an OpdsLoaderTask. Like completion, it first dismisses the dialog and
 * clears the current task, then branches on the error type.
 */
package com.ixrovel.android.opds.utils;

import com.ixrovel.android.library.view.LoginDialogs;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.util.network.MnoHttpClient;

import io.reactivex.functions.Consumer;

/**
 * A protected feed asks for the login (then loads again); any other failure is told to the screen.
 */
final class LoadingErrorConsumer implements Consumer<Throwable> {
    private final OpdsLoaderTask task;

    LoadingErrorConsumer(OpdsLoaderTask task) {
        this.task = task;
    }

    @Override
    public void accept(Throwable error) {
        DialogUtils.dismissDialog(task.activity, task.dialog);
        task.callbacks.resetCurrentTask();
        // An unauthorized answer opens the login dialog with an OpdsLoginListener. That listener
        // carries the task, its URL and silent flag, and the register URL taken from the
        // exception.
        if (error instanceof MnoHttpClient.HttpUnauthorizedException) {
            String registerUrl = ((MnoHttpClient.HttpUnauthorizedException) error).getRegisterUrl();
            LoginDialogs.createOpdsLoginDialog(task.activity, R.string.login_required, R.string.please_enter_login_and_password,
                    0, R.string.connect, R.string.cancel_label, new OpdsLoginListener(task, task.url, task.silent, registerUrl));
        } else {
            // Any other error shows a connection-failed toast and tells the callbacks that the
            // load failed.
            task.activity.showToast(R.string.error_connection_failed, 0);
            task.callbacks.onLoadingFailed();
        }
    }
}
