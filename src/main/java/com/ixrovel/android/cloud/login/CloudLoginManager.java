/*
 * Drives cloud sign-in, registration and sign-out for one activity. Sign-in uses Google
 * credentials and Firebase when they are available; otherwise a login dialog passes the
 * credentials to syncWithCloud. That method runs loginAndSync on an io thread, and failures coming
 * back through the response disable the account and dispatch the API error. A successful login
 * stores the subscription, sets a default book-sync preference and fires the activation listener,
 * which the constructor always sets to a CloudActivationListener wrapping the caller's listener.
 * Google results return through onActivityResult, which uses the app-wide login handler that
 * startSignIn fills in.
 */
package com.ixrovel.android.cloud.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.ixrovel.android.LocalBookManager;
import com.ixrovel.android.auth.CloudLoginHandler;
import com.ixrovel.android.auth.LoginConnectionCallbacks;
import com.ixrovel.android.auth.LoginListener;
import com.ixrovel.android.auth.SignInCompleteListener;
import com.ixrovel.android.auth.TaskCompleteLogger;
import com.ixrovel.android.cloud.errors.CloudErrorDispatcher;
import com.ixrovel.android.cloud.errors.ErrorHandler;
import com.ixrovel.android.cloud.services.BackgroundSyncService;
import com.ixrovel.android.sync.signup.SignupTask;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.LibraryActivity;
import com.ixrovel.android.library.activities.NotebookActivity;
import com.ixrovel.android.library.model.Book2;
import com.ixrovel.android.library.services.SyncFolderResolver;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.library.view.LoginDialogs;
import com.ixrovel.android.note.util.NoteFileManager;
import com.ixrovel.android.popups.EditDialogs;
import com.ixrovel.android.popups.TextInputClickListener;
import com.ixrovel.android.popups.forms.FormDialogs;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.android.utils.DialogFieldBinder;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.android.utils.DisplayUtils;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.model.EndUserSubscription;
import com.ixrovel.cloud.preferences.CloudPreferences;
import com.ixrovel.cloud.preferences.SyncBookPref;
import com.ixrovel.library.cache.CoverCache;
import com.ixrovel.library.app.AppComponent;
import com.ixrovel.sync.ApiError;
import com.ixrovel.sync.CloudAccountListener;
import com.ixrovel.sync.Synchronizer;
import com.ixrovel.sync.responses.CloudApiResponse;
import com.ixrovel.sync.responses.SubscriptionResponse;
import com.ixrovel.util.CrashReports;

import io.reactivex.internal.functions.Functions;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public final class CloudLoginManager implements ErrorHandler {
    public final ActivityWrapper activity;
    private final Context context;
    final AppComponent library;
    /**
     * Always the CloudActivationListener built in the constructor, so every activation also picks
     * a sync folder.
     */
    private final CloudAccountListener listener;
    /**
     * App-wide handler shared by all managers; startSignIn writes its session and listener, so the
     * manager that most recently started a Google sign-in receives the callbacks.
     */
    private final CloudLoginHandler signInState;

    /**
     * Handles responses that arrive without an exception. Successful ones need nothing here,
     * because loginAndSync has already stored the subscription and fired activation.
     */
    private static final class SignInResponseConsumer implements Consumer {
        private final CloudLoginManager owner;
        private final String email;
        private final String idToken;

        private SignInResponseConsumer(CloudLoginManager owner2, String email2, String idToken2) {
            this.owner = owner2;
            this.email = email2;
            this.idToken = idToken2;
        }

        @Override
        public final void accept(Object obj) throws Exception {
            SubscriptionResponse response = (SubscriptionResponse) obj;
            if (!response.getError().isSuccess()) {
                // The account is torn down before the error is dispatched, so error handling
                // starts from a signed-out state.
                this.owner.disableCloudAccount();
                ApiError p = response.firstError();
                // The idToken and email go along with the error so the error handling can use
                // them; both are null when the login came from the password dialog.
                Map<String, Object> hashMap = new HashMap<>();
                hashMap.put("idToken", this.idToken);
                hashMap.put("email", this.email);
                CloudErrorDispatcher.dispatch(this.owner, p, this.owner.activity, hashMap);
            }
        }
    }

    private String getString(int i) {
        return this.context.getString(i);
    }

    /**
     * Shows the sync preferences after activation by default.
     */
    public CloudLoginManager(ActivityWrapper activity2, AppComponent library2, CloudAccountListener listener2) {
        this(activity2, library2, listener2, true);
    }

    public CloudLoginManager(ActivityWrapper activity2, AppComponent library2, CloudAccountListener listener2, boolean displaySyncPreferences) {
        this.activity = activity2;
        this.context = activity2.getContext();
        this.library = library2;
        this.listener = new CloudActivationListener(listener2, this.context, library2, displaySyncPreferences);
        this.signInState = BookariApplication.getInstance().libraryServices.cloudLoginHandler;
    }

    public final void showLogoutDialog() {
        AlertDialog.Builder builder = DialogBuilder.create(this.context);
        builder.setTitle(getString(R.string.logout));
        builder.setMessage(getString(R.string.logout_sync_confirmation) + "\n" + getString(R.string.action_confirmation));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.ok_label, new LogoutClickListener(this));
        builder.setNegativeButton(R.string.no, DismissClickListener.INSTANCE);
        DialogUtils.showDialog(this.activity, builder);
    }

    /**
     * Order: clear the crash-report user, cancel scheduled background sync, stop the running sync,
     * then sign out of Firebase only when Google login is available and a user is signed in. The
     * library and notebook screens are flagged for refresh before the listener is told.
     */
    public final void disableCloudAccount() {
        CrashReports.setUser(EndUserSubscription.EMPTY);
        BackgroundSyncService.cancelSync(this.context);
        this.library.getCloudService().stopSync();
        if (DisplayUtils.isGoogleLoginAvailable(this.context)) {
            ActivityWrapper activity2 = this.activity;
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                // Needs the wrapped activity to be a FragmentActivity, or the cast throws.
                AuthUI.getInstance().signOut((FragmentActivity) activity2.getActivity()).addOnCompleteListener(TaskCompleteLogger.INSTANCE);
            }
        }
        LibraryActivity.notifyMustRefresh();
        NotebookActivity.notifyMustRefresh();
        if (this.listener != null) {
            this.listener.onDisableCloudAccount();
        }
    }

    /**
     * With Google login available, this primes the shared handler and connects a Credentials API
     * client whose connection callbacks continue the flow. Otherwise it shows the login dialog,
     * which can also branch to registration.
     */
    public final void startSignIn(LoginListener loginListener) {
        final SignInListener signInListener = new SignInListener(this.library, loginListener);
        if (DisplayUtils.isGoogleLoginAvailable(this.context)) {
            CloudLoginHandler signInState2 = this.signInState;
            ActivityWrapper activity2 = this.activity;
            // Stored before connecting, so later client callbacks and onActivityResult reach this
            // manager and this listener.
            signInState2.session = this;
            signInState2.loginListener = signInListener;
            Context applicationContext = activity2.getContext().getApplicationContext();
            GoogleApiClient client = new GoogleApiClient.Builder(applicationContext).addApi(Auth.CREDENTIALS_API).build();
            client.registerConnectionCallbacks(new LoginConnectionCallbacks(signInState2, client, activity2));
            client.connect();
            return;
        }
        String login_prompt = getString(R.string.login_prompt_label);
        LoginDialogs.createLoginDialog(this.activity, R.layout.dialog_cloud_login, login_prompt, null, null, getString(R.string.signin_label), getString(R.string.cancel_label), true, true, true, null, null, null, null, new LoginDialogs.LoginListenerAdapter() {
            @Override
            public final void onCredentialsEntered(String login, String password) {
                // The login runs asynchronously, so onLoginEnd fires as soon as the request
                // starts, before the server answers.
                CloudLoginManager.this.syncWithCloud(login, password, null, null, null, null, null, null, null, true);
                signInListener.onLoginEnd();
            }

            @Override
            public final void onRegister(String login, String password) {
                // The typed login and password prefill the register form, and the email field
                // starts empty.
                CloudLoginManager.this.createRegisterDialog(login, null, password, null, signInListener);
            }
        });
    }

    /**
     * With async set, this subscribes and returns at once. Otherwise it blocks the calling thread
     * until the observable ends. Both paths use the same three callbacks.
     */
    public void syncWithCloud(final String login, final String password, final String idToken, final String captchaId, final String accountType, final String firstName, final String email, final String birthDate, final String vendor, boolean async) {
        final Synchronizer sync = new Synchronizer(this.library, Book2.getInstance(), SyncFolderResolver.getInstance(), CoverCache.getInstance(), NoteFileManager.getInstance(), BookariApplication.getPlatformReaderSdk(), LocalBookManager.peekInstance().bookInfos);
        // loginAndSync reads this listener from the synchronizer to fire activation after a
        // successful login.
        sync.accountListener = this.listener;
        // Deferring makes the login happen at subscription time on the io scheduler, not when the
        // observable is built.
        Observable observable = Observable.defer(new Callable<Observable<SubscriptionResponse>>() {
            @Override
            public Observable<SubscriptionResponse> call() throws Exception {
                return CloudLoginManager.loginAndSync(sync, login, password, idToken, captchaId, accountType, firstName, email, birthDate, vendor);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        // Given email and idToken so a failed response can be dispatched with them.
        SignInResponseConsumer consumer = new SignInResponseConsumer(this, email, idToken);
        // Errors emitted by loginAndSync are shown to the user as a generic error message.
        Consumer onError = new Consumer<Throwable>() {
            @Override
            public void accept(Throwable t) throws Exception {
                Log.w("CloudLoginManager", "Login failed", t);
                CloudLoginManager.this.handle(null, CloudLoginManager.this.activity, null);
            }
        };
        // Completion needs no handling because the next-item callback has already done the work.
        Action onComplete = Functions.EMPTY_ACTION;
        if (async) {
            observable.subscribe(consumer, onError, onComplete);
            return;
        }
        // Blocking subscription on the calling thread
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(consumer, "onNext is null");
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(onError, "onError is null");
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(onComplete, "onComplete is null");
        io.reactivex.internal.operators.observable.ObservableBlockingSubscribe.subscribe(observable, new io.reactivex.internal.observers.LambdaObserver<>(consumer, onError, onComplete, Functions.emptyConsumer()));
    }

    /**
     * Runs on the io thread. A non-success response is still emitted as a normal item, so
     * SignInResponseConsumer can report it. Only thrown exceptions become error events, and
     * syncWithCloud reports those as an unknown error.
     */
    static Observable<SubscriptionResponse> loginAndSync(Synchronizer sync, String login, String password, String idToken, String captchaId, String accountType, String firstName, String email, String birthDate, String vendor) {
        try {
            SubscriptionResponse response = sync.login(login, password, idToken, captchaId, accountType, firstName, email, birthDate, vendor);
            if (response.getError().isSuccess()) {
                EndUserSubscription subscription = response.subscription;
                sync.accountStore.setSubscription(subscription);
                CrashReports.setUser(subscription);
                // With the sync feature on, the cloud service's local store is cleared before the
                // new subscription JSON is saved.
                if (subscription.getFeatures().isSync()) {
                    sync.cloudService.store.clear();
                }
                sync.accountStore.saveSubscriptionJson(subscription.toJson());
                CloudPreferences preferences = sync.cloudService.preferences;
                // Large libraries default to syncing only selected books
                if (preferences.store.getString("syncBooks", null) == null) {
                    SyncBookPref pref = preferences.documents.getAllBookInfos().size() > 30 ? SyncBookPref.SELECTED_BOOKS_ONLY : SyncBookPref.ALL;
                    preferences.store.putString("syncBooks", pref.name());
                }
                // Called inside the deferred call, so it runs on the io thread, and the activation
                // listener's folder selection runs there too.
                if (sync.accountListener != null) {
                    sync.accountListener.onActivateCloudAccount();
                }
            }
            return Observable.just(response);
        } catch (Exception e) {
            return Observable.error(e);
        }
    }

    @Override
    public final void handle(ApiError error, ActivityWrapper activity2, Map<String, Object> map) {
        String message;
        if (error != null) {
            message = error.getMessage();
        } else {
            message = this.context.getString(R.string.unknown_error);
        }
        DialogBuilder.showMessage(activity2, this.context.getString(R.string.error), message, null);
    }

    /**
     * Builds, shows and returns the registration dialog, prefilled with the given values and the
     * errors text. On confirm a signup task runs. If the server reports errors, a fresh dialog
     * opens with those messages, the same values and a null listener, so onLoginEnd is not
     * signalled a second time.
     */
    AlertDialog createRegisterDialog(String login, String email, String password, String errors, final LoginListener loginListener) {
        Log.i("CloudLoginManager", "Create account !");
        ActivityWrapper activity2 = this.activity;
        EditDialogs.EditDialogListener dialogListener = new EditDialogs.EditDialogListener() {
            @Override
            public final void onConfirm(String login, String email, String password) {
                CloudLoginManager manager = CloudLoginManager.this;
                new SignupTask(BookariApplication.getInstance(), login, email, password) {
                    @Override
                    protected final void onResult(CloudApiResponse response, ActivityWrapper activity) {
                        super.onResult(response, activity);
                        if (!response.hasErrors()) {
                            DialogBuilder.showMessage(manager.activity, manager.getString(R.string.account_created_title), manager.getString(R.string.account_created_message), null);
                            return;
                        }
                        // Each message is followed by a newline, so errors A and B give the text
                        // "A\nB\n".
                        StringBuilder messages = new StringBuilder();
                        for (ApiError error : response.errors) {
                            messages.append(error.getMessage());
                            messages.append("\n");
                        }
                        AlertDialog dialog = manager.createRegisterDialog(login, email, password, messages.toString(), null);
                        new DialogFieldBinder(dialog).field(R.id.input_email).setText(email);
                    }
                }.execute(manager.activity);
                // Signalled right after the task starts, not when its result arrives.
                if (loginListener != null) {
                    loginListener.onLoginEnd();
                }
            }

            @Override
            public final void onCancel() {
                if (loginListener != null) {
                    loginListener.onLoginEnd();
                }
            }
        };
        Context context = activity2.getContext();
        String title = context.getString(R.string.register_label);
        String validate = context.getString(R.string.validate);
        String cancel = context.getString(R.string.cancel_label);
        Context inflaterContext = activity2.getContext();
        AlertDialog.Builder builder = DialogBuilder.create(inflaterContext);
        View view = LayoutInflater.from(inflaterContext).inflate(R.layout.dialog_cloud_register, null);
        EditText inputEmail = (EditText) view.findViewById(R.id.input_email);
        EditText inputLogin = (EditText) view.findViewById(R.id.input_login);
        EditText inputPassword = (EditText) view.findViewById(R.id.input_password);
        ViewUtils.setText((TextView) view.findViewById(R.id.errors), errors);
        builder.setTitle(title).setView(view);
        // One listener serves both buttons and is given the three input fields.
        TextInputClickListener clickListener = new TextInputClickListener(inputLogin, inputEmail, inputPassword, dialogListener);
        builder.setPositiveButton(validate, clickListener);
        builder.setNegativeButton(cancel, clickListener);
        AlertDialog alertDialog = builder.create();
        // The dialog must be shown before getButton, which returns null until the dialog has been
        // shown.
        DialogUtils.show(activity2, alertDialog, false);
        Button positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        FormDialogs.Validator validator = new FormDialogs.Validator(alertDialog, positive);
        EditText email2 = validator.findField(R.id.input_email);
        // The email field is registered for email checking as well as watched for changes.
        validator.emailFields.add(email2);
        validator.watch(email2);
        // The watched fields include the second password field used by the match check.
        for (int fieldId : new int[]{R.id.input_login, R.id.input_password, R.id.input_password2}) {
            EditText editText = validator.findField(fieldId);
            validator.watch(editText);
        }
        // Rules: the two passwords must match, the login must be 6 to 50 characters long, and the
        // password must be at least 6; each rule is tied to its own message view, e.g. a
        // 5-character login ties to the too-short view.
        validator.addMatchCheck(R.id.input_password, R.id.input_password2, R.id.passwords_different);
        validator.addMinLengthCheck(R.id.input_login, 6, R.id.login_too_short_view);
        validator.addMaxLengthCheck(R.id.input_login, 50, R.id.login_too_long_view);
        validator.addMinLengthCheck(R.id.input_password, 6, R.id.password_too_short_view);
        // Evaluated once right away, before the fields are prefilled below.
        validator.validate();
        DialogFieldBinder binder = new DialogFieldBinder(alertDialog);
        binder.field(R.id.input_login).setText(login);
        binder.field(R.id.input_password).setText(password);
        binder.field(R.id.input_email).setText(email);
        return alertDialog;
    }

    /**
     * Returns true only for request code 100, the sign-in result. An OK result with a
     * signed-in user forces a token refresh; cancel, or OK with no user, ends the login process.
     */
    public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean onActivityResult;
        CloudLoginHandler signInState2 = this.signInState;
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if (user != null) {
                    user.getToken(true).addOnCompleteListener(new SignInCompleteListener(signInState2, data, user));
                } else {
                    signInState2.loginProcessEnd();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                signInState2.loginProcessEnd();
            }
            onActivityResult = true;
        } else {
            onActivityResult = false;
        }
        return onActivityResult;
    }
}
