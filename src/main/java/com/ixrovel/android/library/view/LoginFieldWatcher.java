/*
 * Keeps the login dialog's OK button enabled only while every required field is non-empty, and
 * restores the normal user-name hint on any edit.
 */
package com.ixrovel.android.library.view;

import android.text.Editable;
import android.widget.Button;
import android.widget.EditText;

import com.ixrovel.android.utils.SimpleTextWatcher;

final class LoginFieldWatcher extends SimpleTextWatcher {

    final EditText loginField;
    final boolean loginRequired;
    final boolean passwordRequired;
    final EditText passwordField;
    final Button loginButton;

    LoginFieldWatcher(final EditText loginField, final boolean loginRequired, final boolean passwordRequired, final EditText passwordField, final Button loginButton) {
        this.loginField = loginField;
        this.loginRequired = loginRequired;
        this.passwordRequired = passwordRequired;
        this.passwordField = passwordField;
        this.loginButton = loginButton;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        LoginDialogs.setUserNameHint(loginField, false);
        // A field that is not required is counted as filled by using a non-empty placeholder. For
        // example, with only the password required, typing one character enables OK. Whitespace
        // counts as content here.
        String login = loginRequired ? loginField.getText().toString() : "ok";
        String password = passwordRequired ? passwordField.getText().toString() : "ok";
        loginButton.setEnabled(login.length() > 0 && password.length() > 0);
    }
}
