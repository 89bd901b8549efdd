/*
 * Builds and shows the app's login dialogs. buildLoginBuilder inflates the layout and wires the
 * optional account spinner, the forgotten-password link and the buttons to a single
 * LoginClickListener. createLoginDialog creates and shows the dialog, disables OK, attaches a
 * LoginFieldWatcher that re-enables it once the required fields are filled, and then fills any
 * preset values. The remaining factories fix the layout, strings and flags and delegate to
 * createLoginDialog; callers receive the result through a LoginListener.
 */
package com.ixrovel.android.library.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.hw.cookie.drm.DrmVendorConfig;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;

import io.reactivex.internal.functions.Functions;
import io.reactivex.functions.Consumer;

public final class LoginDialogs {

    /**
     * Receives the outcome of a login dialog: LoginClickListener calls onLogin for the positive
     * button, onRegister for the negative one and onCancel for the neutral one.
     */
    public interface LoginListener {
        void onCancel();

        /**
         * account and config are both null when no account spinner item was selected.
         */
        void onLogin(String login, String password, String account, DrmVendorConfig config);

        void onRegister(String login, String password);
    }

    /**
     * No-op base for listeners, so subclasses override only what they need. onLogin forwards only
     * when neither an account nor a config was chosen, so a login with a selected account is
     * dropped unless onLogin itself is overridden.
     */
    public abstract static class LoginListenerAdapter implements LoginListener {
        @Override
        public void onCancel() {
        }

        @Override
        public void onLogin(String login, String password, String account, DrmVendorConfig config) {
            if (account == null && config == null) {
                onCredentialsEntered(login, password);
            }
        }

        /** Called on login when neither an account nor a DRM vendor was selected */
        public void onCredentialsEntered(String login, String password) {
        }

        @Override
        public void onRegister(String login, String password) {
        }
    }


    /**
     * Returns an unshown builder; the caller must create and show the dialog. The spinner and the
     * forgotten-password link are optional in the layout and are used only when found.
     */
    private static AlertDialog.Builder buildLoginBuilder(Context context, int layoutId, String title, String errorMessage, String errorService, String okLabel, String cancelLabel, boolean needLogin, boolean needPassword, boolean register, SpinnerAdapter accountList, Consumer<Integer> selectAccount, LoginListener listener) {
        AlertDialog.Builder builder = DialogBuilder.createBuilder(context);
        View layout = LayoutInflater.from(context).inflate(layoutId, null);
        EditText loginEditText = (EditText) layout.findViewById(R.id.input_login);
        EditText passwordEditText = (EditText) layout.findViewById(R.id.input_password);
        AppCompatSpinner accountSpinner = (AppCompatSpinner) layout.findViewById(R.id.account_list);
        View drmAccountTypeArea = layout.findViewById(R.id.drm_account_type_area);
        // The spinner is wired only when both an account list and the spinner view exist. Item
        // selections are then pushed to selectAccount through RxBinding.
        if (accountList != null && accountSpinner != null) {
            accountSpinner.setAdapter(accountList);
            if (accountSpinner != null && selectAccount != null) {
                com.jakewharton.rxbinding2.internal.Preconditions.checkNotNull(accountSpinner, "view == null");
                com.jakewharton.rxbinding2.widget.RxAdapterView.itemSelections(accountSpinner).subscribe(selectAccount);
            } else {
                io.reactivex.disposables.Disposables.fromRunnable(Functions.EMPTY_RUNNABLE);
            }
        }
        // The DRM account area is shown exactly when an account list was supplied.
        ViewUtils.setVisibleIf(drmAccountTypeArea, accountList != null);

        builder.setTitle(title).setView(layout);

        // One listener serves all buttons and tells them apart by the which code it receives.
        LoginClickListener loginClickListener = new LoginClickListener(loginEditText, passwordEditText, accountSpinner, accountList, listener);

        TextView forgottenPassword = (TextView) layout.findViewById(R.id.forgotten_password);
        if (forgottenPassword != null) {
            forgottenPassword.setOnClickListener(new ForgottenPasswordClickListener(loginEditText, context));
        }

        builder.setPositiveButton(okLabel, loginClickListener);
        // The register button is added only on request; without it the negative code never
        // arrives, so onRegister is never called.
        if (register) {
            builder.setNegativeButton(R.string.register_label, loginClickListener);
        }
        builder.setNeutralButton(cancelLabel, loginClickListener);

        // Both error texts are optional; a null leaves the matching view as the layout defines it.
        if (errorMessage != null) {
            TextView messageView = (TextView) layout.findViewById(R.id.error_message);
            ViewUtils.setVisible(messageView);
            ViewUtils.setText(messageView, errorMessage);
        }
        if (errorService != null) {
            TextView messageView = (TextView) layout.findViewById(R.id.drm_account_type);
            ViewUtils.setVisible(messageView);
            ViewUtils.setText(messageView, errorService);
        }

        // Fields that are not needed are hidden. createLoginDialog passes the same flags to
        // LoginFieldWatcher, so hidden fields do not keep OK disabled.
        ViewUtils.setVisibleIf(loginEditText, needLogin);
        ViewUtils.setVisibleIf(passwordEditText, needPassword);
        return builder;
    }

    /**
     * true shows the fill-in prompt and false restores the normal user-name hint. The
     * forgotten-password link sets the prompt, and any edit in either field resets it.
     */
    static void setUserNameHint(EditText loginEditText, boolean alert) {
        if (loginEditText != null) {
            loginEditText.setHint(alert ? R.string.fill_user_name : R.string.username_label);
        }
    }

    /**
     * Returns null when there is no host. The dialog is shown before its fields and OK button are
     * looked up, because AlertDialog installs its content and buttons only then; the OK button
     * starts disabled.
     */
    public static AlertDialog createLoginDialog(ActivityWrapper host, int layoutId, String title, String errorMessage, String errorService, String okLabel, String cancelLabel, boolean needLogin, boolean needPassword, boolean register, String presetLogin, String presetPassword, SpinnerAdapter accountList, Consumer<Integer> selectAccount, LoginListener listener) {
        if (host == null) {
            return null;
        }
        Context context = host.getContext();
        AlertDialog.Builder builder = buildLoginBuilder(context, layoutId, title, errorMessage, errorService, okLabel, cancelLabel, needLogin, needPassword, register, accountList, selectAccount, listener);
        AlertDialog alertDialog = builder.create();
        // Touches outside the dialog do not dismiss it.
        alertDialog.setCanceledOnTouchOutside(false);
        DialogUtils.show(host, alertDialog, false);

        EditText loginEditText = (EditText) alertDialog.findViewById(R.id.input_login);
        EditText passwordEditText = (EditText) alertDialog.findViewById(R.id.input_password);

        Button okButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // OK stays disabled until the watcher sees every required field filled.
        okButton.setEnabled(false);

        LoginFieldWatcher loginFieldWatcher =
            new LoginFieldWatcher(loginEditText, needLogin, needPassword, passwordEditText, okButton);
        // The same watcher is attached to both fields, so an edit in either one re-checks both.
        loginEditText.addTextChangedListener(loginFieldWatcher);
        passwordEditText.addTextChangedListener(loginFieldWatcher);

        // Filled once the watcher listens, so preset fields count as filled in.
        if (presetLogin != null && loginEditText != null) {
            loginEditText.setText(presetLogin);
        }
        if (presetPassword != null && passwordEditText != null) {
            passwordEditText.setText(presetPassword);
        }

        return alertDialog;
    }

    /**
     * Delegates using the dialog_login layout and no register button.
     */
    private static AlertDialog createCompactLoginDialog(ActivityWrapper host, int layoutId, String title, String errorMessage, String errorService, String okLabel, String cancelLabel, boolean needLogin, boolean needPassword, String presetLogin, String presetPassword,  SpinnerAdapter accountList, Consumer<Integer> selectAccount, LoginListener listener) {
        return createLoginDialog(host, R.layout.dialog_login, title, errorMessage, errorService, okLabel, cancelLabel, needLogin, needPassword, false, presetLogin, presetPassword, accountList, selectAccount, listener);
    }

    /**
     * The password field is always shown and required; needLogin decides for the login field.
     */
    public static AlertDialog createSimpleLoginDialog(ActivityWrapper host, String title, String errorMessage, String errorService, String okLabel, String cancelLabel, boolean needLogin, boolean register, String presetUsername, String presetPassword,  SpinnerAdapter accountList, Consumer<Integer> selectAccount, LoginListener listener) {
        return createCompactLoginDialog(host, R.layout.dialog_login, title, errorMessage, errorService, okLabel, cancelLabel, needLogin, true, presetUsername, presetPassword, accountList, selectAccount, listener);
    }

    /**
     * Uses fixed title and message strings and takes only the service, OK and cancel texts from
     * the ids, where an errorServiceId of 0 means no service line. No presets or account list are
     * passed, so the DRM account area is hidden.
     */
    public static AlertDialog createLoginRequiredDialog(ActivityWrapper host, int titleId, int errorMessageId, int errorServiceId, int okLabelId, int cancelLabelId, LoginListener listener) {
        Context context = host.getContext();
        AlertDialog alertDialog = createAccountLoginDialog(host, context.getString(R.string.login_required), context.getString(R.string.please_enter_login_and_password), errorServiceId == 0 ? null : context.getString(errorServiceId), context.getString(okLabelId), context.getString(cancelLabelId), null, null, null, null, listener);
        return alertDialog;
    }

    /**
     * Both the login and the password fields are shown and required, and there is no register
     * button.
     */
    public static AlertDialog createAccountLoginDialog(ActivityWrapper host, String title, String errorMessage, String errorService, String okLabel, String cancelLabel, String presetLogin, String presetPassword, SpinnerAdapter accountList, Consumer<Integer> selectAccount, LoginListener listener) {
        return createCompactLoginDialog(host, R.layout.dialog_login, title, errorMessage, errorService, okLabel, cancelLabel, true, true, presetLogin, presetPassword, accountList, selectAccount, listener);
    }

    /**
     * OPDS variant: its own layout, Connect as the OK label, a register button, both fields
     * required, and a fixed title and message.
     */
    public static AlertDialog createOpdsLoginDialog(MnoActivity activity, int titleId, int errorMessageId, int errorServiceId, int okLabelId, int cancelLabelId, LoginListener listener) {
        AlertDialog alertDialog = createLoginDialog(activity, R.layout.dialog_opds_login,
                activity.getString(R.string.login_required),
                activity.getString(R.string.please_enter_login_and_password),
                null,
                activity.getString(R.string.connect),
                activity.getString(R.string.cancel_label), true, true, true, null, null, null, null,  listener);
        return alertDialog;
    }
}
