/*
 * Coordinates a screen's cloud syncing. synchronize runs a ConnectionCheck on the io scheduler and
 * hands the result to SyncOnConnected on the main thread; sync does the same for the library's
 * enabled services. resume registers one receiver for the three sync broadcast actions and pause
 * unregisters it, so the two must follow the screen's visibility. The receiver turns each
 * broadcast into a LoginListener call or a protocol dialog, and unregisters itself once the screen
 * is finishing. Sign-in is delegated to the login package's CloudLoginManager.
 */
package com.ixrovel.android.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.hw.cookie.document.model.DocumentType;
import com.ixrovel.android.cloud.errors.ApiProtocolDialog;
import com.ixrovel.android.cloud.errors.SuggestedApiProtocolDialog;
import com.ixrovel.android.cloud.services.SyncServiceType;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.callbacks.LibraryComponent;
import com.ixrovel.cloud.services.SyncNotification;
import com.ixrovel.json.JSONException;
import com.ixrovel.json.JsonObject;
import com.ixrovel.sync.CloudAPIError;
import com.ixrovel.sync.SyncResult;

import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The cloud sync of a screen: starts syncs when the cloud can be reached, signs in, and passes the
 * background sync's broadcasts to the screen's listener while the screen is there.
 */
public final class CloudLoginManager implements CloudSyncer {

    /** The screen's side of the sync. */
    public interface LoginListener {
        void onSyncDone();

        void onSyncResult(SyncResult syncResult);

        void onGlobalProgress(double progress, boolean visible);

        void onSyncError();

        void onDocumentChanged(DocumentType documentType);

        void showSyncTip();
    }

    /** Told when a sync could not start for want of a connection. */
    public interface Callback {
        void onConnectionFailed();
    }

    /** The sync services of the screen's library. */
    public final class Config {
        public Set<SyncServiceType> getSyncServices() {
            // Read on every call, so a change to the library's enabled services applies to the
            // next sync.
            return library.getEnabledSyncServices();
        }
    }

    /**
     * Same object as activity, held as a Context for registering and unregistering the receiver.
     */
    final Context context;
    private final MnoActivity activity;
    private final LibraryComponent library;
    private final LoginListener listener;
    private final CloudSession.FinishCallback finishCallback;
    public final Config config = new Config();
    /** Set once a sync asked for by the screen was started. */
    public boolean syncStarted;
    /**
     * Public and not set by the constructor, so it stays null until a screen assigns it.
     */
    public Callback callback;
    /**
     * Non-null exactly while registered. resume and pause use it as the registration flag, so the
     * receiver is never registered twice or unregistered when absent.
     */
    private BroadcastReceiver receiver;

    public CloudLoginManager(MnoActivity activity, LibraryComponent library, LoginListener listener,
                             CloudSession.FinishCallback finishCallback) {
        this.activity = activity;
        this.context = activity;
        this.library = library;
        this.listener = listener;
        this.finishCallback = finishCallback;
    }

    /** Starts a sync of the services once the cloud (or the network) is found reachable. */
    public void synchronize(Set<SyncServiceType> serviceTypes, boolean force) {
        // defer runs ConnectionCheck only at subscription and on the io thread, so the check never
        // blocks the UI. SyncOnConnected then runs on the main thread with the requested services
        // and force flag.
        Observable.defer(new ConnectionCheck(this, serviceTypes)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new SyncOnConnected(this, serviceTypes, force));
    }

    /** Syncs the library's enabled services. */
    @Override
    public void sync() {
        // This path always passes force as false.
        synchronize(config.getSyncServices(), false);
    }

    /** Starts listening to the background sync again (the screen is shown). */
    public void resume() {
        // A second resume without a pause finds the receiver and does nothing; registering again
        // would deliver each broadcast twice.
        if (receiver == null) {
            receiver = new SyncReceiver();
            // One filter carries all three actions, and onReceive tells them apart by action name.
            IntentFilter filter = new IntentFilter("com.ixrovel.reader.android.INTENT_SYNC_NOTIFY");
            filter.addAction("com.ixrovel.reader.android.INTENT_SYNC_GLOBAL_PROGRESS");
            filter.addAction("com.ixrovel.reader.android.INTENT_SYNC_ERROR");
            context.registerReceiver(receiver, filter);
        }
    }

    /** Opens the sign-in of the cloud account. */
    public void login(MnoActivity host) {
        // Both login entry points call startSignIn with no listener.
        startSignIn(null);
    }

    public void showLogin(LoginListener loginListener) {
        startSignIn(null);
    }

    public void startSignIn(com.ixrovel.android.auth.LoginListener loginListener) {
        // Each call builds a fresh login-package CloudLoginManager from the activity and the
        // application's library services, then starts its sign-in.
        new com.ixrovel.android.cloud.login.CloudLoginManager(activity, BookariApplication.getInstance().libraryServices, activity)
                .startSignIn(loginListener);
    }

    /** Stops listening to the background sync (the screen is hidden). */
    public void pause() {
        // Nulling the field after unregistering lets a later resume register again and makes
        // repeated pause calls harmless.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /** Passes the sync broadcasts on to the listener; stops once the screen is finishing. */
    private final class SyncReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {
            // A finishing screen unregisters here, so later broadcasts never reach a listener
            // whose screen is going away.
            if (finishCallback != null && finishCallback.isFinishing()) {
                pause();
                return;
            }
            String action = intent.getAction();
            if ("com.ixrovel.reader.android.INTENT_SYNC_GLOBAL_PROGRESS".equals(action)) {
                // Missing extras default to progress 0 and hidden.
                listener.onGlobalProgress(intent.getDoubleExtra("SYNC_GLOBAL_PROGRESS", 0),
                        intent.getBooleanExtra("SYNC_SHOW_GLOBAL_PROGRESS", false));
            } else if ("com.ixrovel.reader.android.INTENT_SYNC_ERROR".equals(action)) {
                // a protocol newer than the app's has its own dialogs
                int code;
                try {
                    // SYNC_MESSAGE is parsed as JSON for its uniqueCode; a missing or unparseable
                    // message yields 0 instead of an exception.
                    code = new JsonObject(intent.getStringExtra("SYNC_MESSAGE")).optInt("uniqueCode", 0);
                } catch (JSONException | RuntimeException e) {
                    code = 0;
                }
                // Only the two protocol codes get dialogs; every other code reaches the listener's
                // onSyncError.
                if (code == CloudAPIError.API_PROTOCOL_NEEDED.uniqueCode) {
                    new ApiProtocolDialog().show(activity);
                } else if (code == CloudAPIError.API_PROTOCOL_SUGGESTED.uniqueCode) {
                    new SuggestedApiProtocolDialog().show(activity);
                } else {
                    listener.onSyncError();
                }
            } else {
                // Any action other than progress or error is read as a notify broadcast, and its
                // type defaults to 0 when the extra is missing.
                SyncNotification status = SyncNotification.from(intent.getIntExtra("SYNC_NOTIFY_TYPE", 0));
                // Statuses other than FINISH, UPDATE and SYNCHRONIZED_DOCUMENT are ignored.
                if (status == SyncNotification.FINISH) {
                    // syncStarted is cleared only here, when the background sync reports it has
                    // finished.
                    syncStarted = false;
                    listener.onSyncDone();
                } else if (status == SyncNotification.UPDATE) {
                    SyncResult result = new SyncResult();
                    // Missing counts default to 0. For example, a notify carrying only
                    // NB_BOOK_OBJECTS_UPDATED=3 gives booksUpdated 3 and annotationsUpdated 0.
                    result.booksUpdated = intent.getIntExtra("NB_BOOK_OBJECTS_UPDATED", 0);
                    result.annotationsUpdated = intent.getIntExtra("NB_ANNOTATION_OBJECTS_UPDATED", 0);
                    listener.onSyncResult(result);
                } else if (status == SyncNotification.SYNCHRONIZED_DOCUMENT) {
                    int typeId = intent.getIntExtra("SYNC_DOCUMENT_TYPE", 0);
                    // Any type id other than DocumentType.BOOK.id is reported as ANNOTATION.
                    listener.onDocumentChanged(typeId == DocumentType.BOOK.id ? DocumentType.BOOK : DocumentType.ANNOTATION);
                }
            }
        }
    }
}
