/*
 * Holds the one signed-in subscription and the one open cloud session, and gets a session by
 * sending the subscription's key to sync/user/token. initialize reads the subscription from the
 * settings and setSubscription replaces it, updating SynchroConstants and the listener;
 * storeSubscription also writes it. refreshSubscription and connectToCloudViaEndUserSubscription
 * store only on success, while login leaves storing to its caller. CloudApi objects built on this
 * service call authenticate before each request, so a missing or expired session is fetched on
 * demand. The sync session, queue, data store and preferences are made once and shared by all
 * callers.
 */
package com.ixrovel.cloud;

import com.ixrovel.cloud.data.CloudDataStore;
import com.ixrovel.cloud.model.AccountInfo;
import com.ixrovel.cloud.model.C2dmRegistration;
import com.hw.cookie.synchro.model.SynchroConstants;
import com.ixrovel.cloud.model.EndUserSubscription;
import com.ixrovel.cloud.preferences.CloudPreferences;
import com.ixrovel.config.settings.Settings;
import com.ixrovel.json.JSONException;
import com.ixrovel.json.JsonObject;
import com.ixrovel.library.app.AppComponent;
import com.ixrovel.sync.CloudAPIError;
import com.ixrovel.sync.SyncUrls;
import com.ixrovel.sync.responses.AccountResponse;
import com.ixrovel.sync.responses.SubscriptionResponse;
import com.ixrovel.sync.session.SyncQueue;
import com.ixrovel.sync.session.SyncSession;
import com.ixrovel.util.Sha1Utils;
import com.ixrovel.util.StringResolver;
import com.ixrovel.util.UrlBuilder;
import com.ixrovel.util.network.MnoHttpClient;
import com.ixrovel.util.network.SSLFactoryMode;

import java.util.HashMap;
import java.util.Map;

import logging.core.Logger;

/**
 * The app's cloud account: the subscription signed in (kept in the settings), the session token
 * of the account, the sync state, session and queue, and the account's settings.
 */
public class CloudService {
    /**
     * The settings key under which initialize reads the subscription's JSON and
     * saveSubscriptionJson writes it.
     */
    private static final String SUBSCRIPTION_KEY = "cloudSubscription";

    /**
     * Built once from the settings and the app's book lookup; config is this same object, so a
     * change through either name shows in both.
     */
    public final CloudPreferences preferences;
    /** The same settings, under the name some callers use. */
    public final CloudPreferences config;
    /** The sync state; {@link #syncState} is the same store. */
    public final CloudDataStore store;
    public final CloudDataStore syncState;
    /**
     * One client for every cloud call, including those of each CloudApi built on this service,
     * which reuses it.
     */
    public final MnoHttpClient httpClient;
    /** Texts of the cloud's errors. */
    public StringResolver resources;

    /**
     * setSubscription never leaves it null; connectToCloudViaEndUserSubscription swaps it only for
     * the span of its own authenticate call.
     */
    public EndUserSubscription subscription = EndUserSubscription.EMPTY;
    /** A subscription received but not yet applied (null: none). */
    public EndUserSubscription pendingSubscription;
    /** The current session of the account (null until authenticated). */
    public AccountInfo account;
    /** Told when the subscription changes (null: none). */
    public SubscriptionListener listener;

    private final Settings settings;
    /**
     * Made with the service and never replaced, so getSyncSession and getSyncQueue always return
     * the same objects; clearLocalState empties the queue but keeps it.
     */
    private final SyncSession syncSession = new SyncSession();
    private final SyncQueue syncQueue = new SyncQueue();
    /**
     * Set back to State.None by clearLocalState.
     */
    private C2dmRegistration c2dmRegistration = new C2dmRegistration(C2dmRegistration.State.None);

    public CloudService(AppComponent app, Settings settings) {
        this.settings = settings;
        this.preferences = new CloudPreferences(settings, app.getBookInfosLookup());
        this.config = preferences;
        this.store = new CloudDataStore(settings);
        this.syncState = store;
        this.httpClient = MnoHttpClient.create(true, false, SSLFactoryMode.BOOKARI_CLOUD);
    }

    /** Reads the stored subscription. */
    public void initialize() {
        // With no stored JSON the subscription stays as it is, EMPTY on a new service; unreadable
        // JSON is logged and likewise changes nothing.
        String json = settings.getString(SUBSCRIPTION_KEY, null);
        if (json != null) {
            try {
                subscription = EndUserSubscription.from(new JsonObject(json));
            } catch (JSONException e) {
                Logger.error("stored subscription unreadable", e);
            }
        }
    }

    /** Asks for a sync run when the account may sync. */
    public void sync() {
        // Only asks the session for a run; with no valid subscription, or a plan without sync,
        // nothing happens and no error is given.
        if (isSyncEnabled()) {
            syncSession.request();
        }
    }

    public EndUserSubscription getSubscription() {
        return subscription;
    }

    /**
     * With no argument this returns the subscription, not the session; getAccount(int) returns the
     * session.
     */
    public EndUserSubscription getAccount() {
        return subscription;
    }

    public EndUserSubscription getEndUserSubscription() {
        return subscription;
    }

    /**
     * @return the open session of the account, null when there is none
     */
    public AccountInfo getAccount(int accountUuid) {
        AccountInfo session = account;
        // One session is kept at a time: another account's uuid gives null even while a session is
        // open. An expired session is still returned; authenticate checks isValid.
        return session != null && session.accountUuid == accountUuid ? session : null;
    }

    public void setSubscription(EndUserSubscription subscription) {
        // Example: setSubscription(null) installs EMPTY, and SynchroConstants then takes EMPTY's
        // account uuid.
        this.subscription = subscription == null ? EndUserSubscription.EMPTY : subscription;
        // the signed-in user, as the annotations and the account pages know it (0: nobody)
        SynchroConstants.getInstance().id = this.subscription.getAccountUuid();
        // Called on every set, even when the subscription did not change, on the caller's thread.
        if (listener != null) {
            listener.onSubscriptionChanged(this.subscription);
        }
    }

    /** Saves the subscription as the signed-in one. */
    public void storeSubscription(EndUserSubscription subscription) {
        setSubscription(subscription);
        // Saves this.subscription, not the argument, so a null argument stores EMPTY's JSON.
        saveSubscriptionJson(this.subscription.toJson());
    }

    /**
     * Signs in with a subscription given whole (account uuid, name and key, as an NFC tag holds
     * them): it is stored only when the cloud opens a session with its key.
     *
     * @return whether the cloud took it (false: refused or unreachable, the signed-in one stays)
     */
    public synchronized boolean connectToCloudViaEndUserSubscription(EndUserSubscription candidate) {
        // The candidate must not be null. Both the subscription and the session are saved first,
        // so a refusal can put both back.
        EndUserSubscription previous = subscription;
        AccountInfo session = account;
        // asked afresh: an open session of the same account would take any key
        subscription = candidate;
        account = null;
        // Re-entrant: authenticate is synchronized on the same object. With no session it uses the
        // candidate's uuid and key, and on success it caches the new session.
        boolean taken = authenticate(candidate.getAccountUuid()) != null;
        // Put back before storing, so on success the listener sees one change from previous to
        // candidate, and on failure it hears nothing.
        subscription = previous;
        if (taken) {
            storeSubscription(candidate);
        } else {
            // On failure the earlier session comes back; on success the session authenticate just
            // opened stays.
            account = session;
        }
        return taken;
    }

    public void saveSubscriptionJson(JsonObject json) {
        settings.putString(SUBSCRIPTION_KEY, json.toString());
    }

    /** Forgets the session, the sync state and the queue. */
    public void clearLocalState() {
        // The subscription is kept, so authenticate can open a new session with its key
        // afterwards; stopSync also replaces the subscription.
        account = null;
        store.clear();
        syncQueue.clear();
        c2dmRegistration = new C2dmRegistration(C2dmRegistration.State.None);
    }

    /**
     * The session of the account, asked from the cloud with the subscription's key when there is
     * none or it expired.
     *
     * @return the session, null when the cloud refuses or can't be reached
     */
    public synchronized AccountInfo authenticate(int accountUuid) {
        // A cached session that is still valid is returned without any network call.
        AccountInfo session = getAccount(accountUuid);
        if (session != null && session.isValid()) {
            return session;
        }
        // Only the signed-in account can get a session. Example: signed in as 42 and asked for 7,
        // the result is null and no request is made.
        if (subscription.getAccountUuid() != accountUuid || subscription.getKey() == null) {
            return null;
        }
        String url = SyncUrls.buildUrl(new UrlBuilder(SyncUrls.cloudRootUrl).appendPath("sync/user/token")
                .addParam("accountUuid", accountUuid).addParam("key", subscription.getKey()));
        // A GET with the key in the query string; a null answer means the cloud could not be
        // reached.
        String answer = httpClient.newRequest(url).fetchContent();
        if (answer == null) {
            return null;
        }
        AccountResponse response = new AccountResponse(answer, resources);
        if (response.hasErrors()) {
            Logger.warn("token refused: " + response.firstError());
            return null;
        }
        // The session takes the folder stored in the settings; setSyncFolder keeps the two in step
        // later.
        response.account.folder = getSyncFolder();
        // Replaces any session of another account, since only one is held.
        account = response.account;
        return account;
    }

    /**
     * Signs in: with a login and password (sent as the account key, sha1(login + sha1(password))),
     * or with a sign-in service's id token. The subscription is not stored here.
     *
     * @return the cloud's answer; UNKNOWN_ERROR when it can't be reached
     */
    public SubscriptionResponse login(String login, String password, String idToken, String captchaId, String accountType,
                                      String firstName, String email, String birthDate, String vendor) {
        Map<String, String> params = new HashMap<>();
        params.put("login", login);
        // With no password no key is sent, as for a sign-in by idToken. Null optional fields are
        // left out by putIfSet.
        if (password != null) {
            params.put("key", accountKey(login, password));
        }
        putIfSet(params, "idToken", idToken);
        putIfSet(params, "captchaId", captchaId);
        putIfSet(params, "accountType", accountType);
        putIfSet(params, "firstName", firstName);
        putIfSet(params, "email", email);
        putIfSet(params, "birthDate", birthDate);
        putIfSet(params, "vendor", vendor);
        String answer = httpClient.newRequest(userUrl("sync/user/login")).withParams(params).post();
        // A null answer becomes UNKNOWN_ERROR, so callers always get a response object and never
        // null.
        return answer == null ? new SubscriptionResponse(CloudAPIError.UNKNOWN_ERROR, resources) : new SubscriptionResponse(answer, resources);
    }

    /**
     * Creates an account (the cloud's clientSignup call).
     *
     * @return the cloud's answer (its errors, if any), null when it can't be reached
     */
    public String signup(String login, String email, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("login", login);
        params.put("email", email);
        params.put("password", password);
        // The password is sent as given here, unlike login, which sends accountKey.
        return httpClient.newRequest(userUrl("sync/user/clientSignup")).withParams(params).post();
    }

    /**
     * Reads the account's subscription from the cloud and stores it when the answer has no error.
     */
    public SubscriptionResponse refreshSubscription() {
        // Signing goes through CloudApi, so a missing session is fetched first; if none can be
        // opened, the CloudApiException from generateUrl is not caught here.
        String answer = new CloudApi(subscription.getAccountUuid(), this).fetch(userUrl("sync/user/subscription"));
        SubscriptionResponse response = answer == null
                ? new SubscriptionResponse(CloudAPIError.UNKNOWN_ERROR, resources) : new SubscriptionResponse(answer, resources);
        if (response.getError().isSuccess()) {
            EndUserSubscription received = response.subscription;
            // the key is never sent back: keep the one signed in with
            storeSubscription(new EndUserSubscription(received.getAccountUuid(), received.getAccountName(), subscription.getKey())
                    .withDetailsOf(received));
        }
        return response;
    }

    /** The key the cloud knows an account's password by. */
    public static String accountKey(String login, String password) {
        // Example: login "ann" with password "pw" gives sha1Hex("ann" + sha1Hex("pw")), the inner
        // hash as hex text.
        return Sha1Utils.sha1Hex(login + Sha1Utils.sha1Hex(password));
    }

    private static void putIfSet(Map<String, String> params, String name, String value) {
        if (value != null) {
            params.put(name, value);
        }
    }

    private static String userUrl(String path) {
        return SyncUrls.buildUrl(new UrlBuilder(SyncUrls.cloudRootUrl).appendPath(path));
    }

    /**
     * Adds the account's uuid and token to a request (a catalogue path of the cloud).
     */
    public void authenticate(int accountUuid, MnoHttpClient.RequestBuilder request) {
        AccountInfo session = authenticate(accountUuid);
        if (session != null) {
            // Headers are added only when a session exists; otherwise the request is left
            // unchanged and no error is given.
            request.headers.put("accountUuid", String.valueOf(session.accountUuid));
            request.headers.put("token", session.token);
        }
    }

    /**
     * The cloud address of the pending shares page, signed for the account.
     */
    public String getPendingSharesUrl(boolean showMore, int max) {
        // Signed through CloudApi, so this throws CloudApiException when the signed-in account has
        // no session.
        return new CloudApi(subscription.getAccountUuid(), this).generateUrl(SyncUrls.pendingSharesUrl(showMore, max));
    }

    /**
     * Reads the purchases document the subscription names (a cloud path).
     */
    public String resolvePurchases(String myPurchases, EndUserSubscription subscription) {
        // The parameter hides the field: the uuid comes from the subscription passed in, which
        // authenticate only serves if it is the signed-in one.
        return new CloudApi(subscription.getAccountUuid(), this).get(myPurchases);
    }

    /** An account signed in. */
    public boolean isEnabled() {
        // isEnabled, isConnected and isSharingAvailable all give the same answer.
        return subscription.isValid();
    }

    public boolean isConnected() {
        return isEnabled();
    }

    /** An account whose plan has no sync (the sync settings and usage are not shown). */
    public boolean isRestrictedAccount() {
        // With a valid subscription, exactly one of isRestrictedAccount and isSyncEnabled is true;
        // without one, both are false.
        return subscription.isValid() && !subscription.getFeatures().isSync();
    }

    public boolean isSyncEnabled() {
        return subscription.isValid() && subscription.getFeatures().isSync();
    }

    public boolean isSharingAvailable() {
        return subscription.isValid();
    }

    public boolean isSyncing() {
        return syncSession.isRunning();
    }

    /** Stops the sync and signs the account out (the settings then show the sign-in again). */
    public void stopSync() {
        // The sync is cancelled before the state is cleared. The store of EMPTY then tells the
        // listener and sets SynchroConstants to EMPTY's uuid.
        syncSession.cancel();
        clearLocalState();
        storeSubscription(EndUserSubscription.EMPTY);
    }

    public SyncSession getSyncSession() {
        return syncSession;
    }

    public SyncQueue getSyncQueue() {
        return syncQueue;
    }

    /** Minutes between two background syncs (0: none). */
    public void setSyncInterval(int minutes) {
        settings.putInt("cloudSyncInterval", minutes);
    }

    /** When the last sync ended (0: never). */
    public void setSyncTime(long time) {
        settings.putLong("cloudLastSyncDate", time);
        // Kept both in the settings and in the live session.
        syncSession.setLastSyncTime(time);
    }

    public String getSyncFolder() {
        return settings.getString("syncFolder", null);
    }

    public void setSyncFolder(String folder) {
        settings.putString("syncFolder", folder);
        // The open session got its folder when it was made, so it is updated here too.
        if (account != null) {
            account.folder = folder;
        }
    }

    public C2dmRegistration getC2dmRegistration() {
        return c2dmRegistration;
    }

    public void setC2dmRegistration(C2dmRegistration registration) {
        this.c2dmRegistration = registration;
    }

    /** Ends the use of the account's screens: forgets the open session. */
    public void release() {
        // Only the session is dropped; the subscription and its key stay, so the next authenticate
        // opens a new one.
        account = null;
    }
}
