/*
 * Maps the login dialog's three buttons onto a LoginListener. The positive button passes the typed
 * login and password plus the chosen account name and its DRM vendor config, negative asks to
 * register with the typed values, and neutral cancels. The views are captured at construction and
 * read only at click time.
 */
package com.ixrovel.android.library.view;

import android.content.DialogInterface;
import android.support.v7.widget.AppCompatSpinner;
import android.widget.EditText;
import android.widget.SpinnerAdapter;

import com.hw.cookie.drm.DrmVendorConfig;
import com.ixrovel.android.prefs.activities.DrmVendorAdapter;

final class LoginClickListener implements DialogInterface.OnClickListener {

    private final EditText loginField;
    private final EditText passwordField;
    private final AppCompatSpinner accountSpinner;
    private final SpinnerAdapter accountAdapter;
    private final LoginDialogs.LoginListener listener;

    @Override
    @SuppressWarnings({"ConstantConditions"})
    public final void onClick(DialogInterface dialog, int which) {
        EditText loginField = this.loginField;
        EditText passwordField = this.passwordField;
        AppCompatSpinner accountSpinner = this.accountSpinner;
        SpinnerAdapter accountAdapter = this.accountAdapter;
        LoginDialogs.LoginListener listener = this.listener;
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                String login = loginField.getText().toString();
                String password = passwordField.getText().toString();
                String accountName = null;
                DrmVendorConfig config = null;
                // Account and config stay null unless the spinner and an adapter were supplied and
                // an item is selected. LoginListenerAdapter relies on both being null to recognise
                // a plain credentials login.
                if (accountSpinner != null && accountAdapter != null && accountSpinner.getSelectedItem() != null) {
                    accountName = accountSpinner.getSelectedItem().toString();
                    // The config is taken at the selected position from the spinner's own adapter.
                    // That adapter must be a DrmVendorAdapter whose configs list lines up with the
                    // spinner items, or the cast or the get fails.
                    DrmVendorAdapter drmVendorAdapter = (DrmVendorAdapter)accountSpinner.getAdapter();
                    int pos = accountSpinner.getSelectedItemPosition();
                    config = drmVendorAdapter.configs.get(pos);
                }
                listener.onLogin(login, password, accountName, config);
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                listener.onRegister(loginField.getText().toString(), passwordField.getText().toString());
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                listener.onCancel();
                break;
            // Any other button code is ignored.
            default:
        }
    }

    LoginClickListener(final EditText loginField, final EditText passwordField, final AppCompatSpinner accountSpinner, final SpinnerAdapter accountAdapter, final LoginDialogs.LoginListener listener) {
        this.loginField = loginField;
        this.passwordField = passwordField;
        this.accountSpinner = accountSpinner;
        this.accountAdapter = accountAdapter;
        this.listener = listener;
    }
}
