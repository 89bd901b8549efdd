/*
 * Runs cloud, DRM and branding synchronization off the main thread in response to intents built by
 * the static helpers below. onStartCommand dispatches each intent by action on a runAsync task.
 * Registration actions update the cloud service's registration state. START and START_IF_NEEDED
 * queue sync types and start one SynchronizerThread if none exists. UPLOAD_LAST_POSITION spawns a
 * SendBookPositionRunnable. The worker drains pendingSyncTypes one type at a time, then posts
 * onSyncFinished to the handler, which resets the shared syncing, cancelled-queue and
 * lastBroadcast state and stops the service.
 */
package com.ixrovel.android.cloud.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.common.collect.ImmutableMap;
import com.hw.cookie.common.util.ContextHelper;
import com.hw.cookie.drm.DrmActivation;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.synchro.model.SynchroConstants;
import com.ixrovel.android.FeatureFlags;
import com.ixrovel.android.LocalBookManager;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.model.Book2;
import com.ixrovel.android.library.services.MnoService;
import com.ixrovel.android.library.services.SyncFolderResolver;
import com.ixrovel.android.note.util.NoteFileManager;
import com.ixrovel.android.prefs.AppPreferences;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.model.C2dmRegistration;
import com.ixrovel.cloud.model.EndUserSubscription;
import com.ixrovel.cloud.preferences.CloudPreferences;
import com.ixrovel.cloud.services.DialogLifecyle;
import com.ixrovel.cloud.services.SyncNotification;
import com.ixrovel.library.cache.CoverCache;
import com.ixrovel.library.services.readerengines.ReaderSDK;
import com.ixrovel.sync.ApiError;
import com.ixrovel.sync.CloudAPIError;
import com.ixrovel.sync.DefaultSubscriptionSync;
import com.ixrovel.sync.subscription.SubscriptionSync;
import com.ixrovel.sync.Synchronizer;
import com.ixrovel.sync.SyncResult;
import com.ixrovel.sync.config.SyncConfig;
import com.ixrovel.util.CrashReports;
import com.ixrovel.util.network.NetworkUtils;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import io.reactivex.schedulers.Schedulers;

/**
 * Service that runs the synchronization in the background of the application.
 * The sync is started by the startSync methods, which send an intent (with
 * the proper extras) to this service.
 */
public class BackgroundSyncService extends MnoService {
    /**
     * The sync service types waiting to run, without duplicates.
     */
    final BlockingQueue<SyncServiceType> pendingSyncTypes = new LinkedBlockingQueue<>();
    /**
     * Within these files only runSync writes this flag, setting it to false after a subscription
     * sync returns without throwing.
     */
    private static boolean running = false;
    /**
     * The current sync service type running, null if none.
     */
    volatile SyncServiceType currentSyncType;
    /**
     * Created in onCreate, which runs on the main thread, so worker threads can post
     * onSyncFinished back to it; it is also handed to each SyncListener.
     */
    Handler handler;
    /**
     * Extra to specify which SyncServiceTypes to sync.
     * The extra is an array of SyncServiceTypes ordinal.
     */
    private final static String EXTRA_ACTIVE_SYNC_SERVICE_TYPES = "EXTRA_ACTIVE_SYNC_SERVICE_TYPES";
    /**
     * startSyncInternal starts a new worker only while this is null; cancellation reaches the
     * running cloud sync through this thread's own synchronizer field.
     */
    SynchronizerThread synchronizer;
    /**
     * Replaced at the start of each worker run; onStartCommand uses its context to re-show the
     * sync dialog when the user asks for a sync already in progress.
     */
    private SyncListener syncListener;
    BookariApplication application;

    /**
     * Last intent sent through this service's sendBroadcast, kept so a worker that finds a sync
     * already marked running can replay current progress; onSyncFinished clears it.
     */
    private Intent lastBroadcast;

    /**
     * Forwards tokens broadcast locally by RegistrationIntentService to registerC2dm; registered
     * on each start command that gets past the empty check, unregistered in onDestroy.
     */
    private TokenReceiver tokenReceiver;

    /**
     * True from tryBeginSync until onSyncFinished.
     */
    private boolean syncing;

    /**
     * Set by CANCEL intents and by SyncListener.setCancelled, reset at the start of each runSync,
     * and exposed to the sync engine through SyncListener.isCancelled.
     */
    private boolean cancelled;

    /**
     * Rebuilt on every start command that arrives while connected, so isSyncAllowed and the upload
     * branch see the current auto-sync and Wi-Fi-only settings.
     */
    private CloudPreferences syncPreferences;

    public static void setRunning(boolean value) {
        running = value;
    }

    public static boolean isRunning() {
        return running;
    }

    // ///////////////////////////////////////////////////
    // MnoService
    // ///////////////////////////////////////////////////

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be created here, on the main thread, so that posts from worker threads land on it.
        handler = new Handler();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        application = getBookariApplication();
        runAsync(new Runnable() {
            @Override
            public void run() {
                // With no sync service configured, or a null intent, there is nothing to do and
                // the service stops at once.
                if (application.getAvailableSyncServices().isEmpty() || intent == null) {
                    stopSelf();
                    return;
                }
                tokenReceiver = new TokenReceiver();
                LocalBroadcastManager.getInstance(BackgroundSyncService.this).registerReceiver(tokenReceiver,
                        new IntentFilter("registrationComplete"));

                // Ignored for this run (the extra), or for good ("Don't show again", stored by IgnoreProtocolClickListener).
                final boolean suggestedProtocolErrorIgnored = intent.getBooleanExtra(EXTRA_IGNORE_SUGGESTED_PROTOCOL_ERROR, false)
                        || getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE).getBoolean("suggestedProtocolErrorIgnored", false);
                // Cancel and registration actions are handled whatever the connectivity; every
                // other action needs a connection, otherwise the service stops.
                final String action = intent.getAction();
                if ("CANCEL".equals(action)) {
                    cancelled = true;
                    // empty the queue and cancel current sync if needed
                    Schedulers.io().scheduleDirect(new ClearQueueRunnable(BackgroundSyncService.this));
                } else if ("C2DM_REGISTRATION_ERROR".equals(action)) {
                    String error = intent.getStringExtra("error");
                    Log.w("BackgroundSyncService", "C2DM Error - " + error);
                    // SERVICE_NOT_AVAILABLE is treated as transient: the Retry state makes the
                    // next runSync start registration again, while any other error resets the
                    // registration to None.
                    if ("SERVICE_NOT_AVAILABLE".equals(error)) {
                        application.getCloudService().setC2dmRegistration(new C2dmRegistration(C2dmRegistration.State.Retry));
                    } else {
                        resetRegistration();
                    }
                } else if ("C2DM_REGISTER".equals(action)) {
                    String registrationId = intent.getStringExtra("registration_id");
                    application.getCloudService().setC2dmRegistration(new C2dmRegistration(C2dmRegistration.State.Present, registrationId));
                } else if ("C2DM_UNREGISTER".equals(action)) {
                    resetRegistration();
                } else if (NetworkUtils.instance.isConnected()) {
                    syncPreferences =
                        new CloudPreferences(AppPreferences.from(application.getAppPreferences()), application.getReaderStore());

                    if (START.equals(intent.getAction())) {
                        boolean autoSync = intent.getBooleanExtra("autoSync", false);
                        boolean fromUser = intent.getBooleanExtra("fromUser", false);
                        // A user-requested START during a running sync broadcasts
                        // DISPLAY_SYNCHRO_DIALOG so the UI shows progress. The types still go to
                        // startSyncInternal, which drops duplicates.
                        if (fromUser && syncing && syncListener != null) {
                            Intent dialogIntent = new Intent("com.ixrovel.reader.android.INTENT_SYNC_NOTIFY");
                            dialogIntent.putExtra("DISPLAY_SYNCHRO_DIALOG", true);
                            syncListener.context.sendBroadcast(dialogIntent);
                        }
                        startSyncInternal(autoSync, suggestedProtocolErrorIgnored, parseSyncTypes(intent));
                    } else if ("START_IF_NEEDED".equals(intent.getAction())) {
                        // Syncs the cloud only when the caller's count is newer than the stored
                        // last USN. For example, 42 against a stored 40 starts an auto-sync, while
                        // 40 or less does nothing. A missing extra reads as 0.
                        int lastUpdateCount = intent.getIntExtra("lastUpdateCount", 0);
                        int lastUpdateCountSav = application.getCloudService().syncState.getLastUsn();
                        if (lastUpdateCount > lastUpdateCountSav) {
                            startSyncInternal(true, suggestedProtocolErrorIgnored, Collections.singleton(SyncServiceType.BOOKARI_CLOUD));
                        }
                    } else if (ContextHelper.isOneOf(intent.getAction(), new String[] {"UPLOAD_LAST_POSITION"})) {
                        // A position upload needs auto-sync enabled, a valid subscription and an
                        // allowed network; if any check fails the intent is dropped and the
                        // service is not stopped.
                        boolean autoSync = syncPreferences.isAutoSyncEnabled();
                        boolean canSync = autoSync && hasValidSubscription() && isSyncAllowed();
                        if (!canSync) {
                            return;
                        }
                        int bookUuid = intent.getIntExtra("bookUuid", 0);
                        int readerSDKId = intent.getIntExtra("readerSDK", ReaderSDK.UNKNOWN.id);
                        ReaderSDK readerSDK = ReaderSDK.from(readerSDKId);
                        if ("UPLOAD_LAST_POSITION".equals(intent.getAction())) {
                            Annotation lastPositionSaved = null;
                            // If the book is gone (null) or has no saved position, the upload ends
                            // with nothing sent.
                            BookInfos bookInfos = findBook(bookUuid);
                            if (bookInfos != null) { // if book has been deleted
                                lastPositionSaved = getBookariApplication().getAnnotationManager().getLastPosition(bookInfos, readerSDK);
                            }
                            BookInfos bookToSend = findBook(bookUuid);

                            if (lastPositionSaved == null) {
                                return;
                            }

                            if (bookToSend == null) {
                                return;
                            }

                            // Runs on its own thread, outside the worker's queue, so it does not
                            // wait for a full sync in progress.
                            new Thread(new SendBookPositionRunnable(BackgroundSyncService.this, bookToSend, lastPositionSaved)).start();
                        }
                    }
                } else {
                    stopSelf();
                }
            }
        });

        // Not sticky: if the process is killed, the system does not recreate the service for this
        // command.
        return START_NOT_STICKY;
    }

    /**
     * Parse the intent extra to get the defined SyncServiceTypes to use, empty if not found.
     */
    private static Set<SyncServiceType> parseSyncTypes(final Intent intent) {
        final Set<SyncServiceType> syncTypes = new HashSet<>();
        final int[] values = intent.getIntArrayExtra(EXTRA_ACTIVE_SYNC_SERVICE_TYPES);
        if (values != null) {
            for (final int value : values) {
                // Each value is an ordinal written by the static helpers, so it indexes values()
                // directly; a value out of range throws ArrayIndexOutOfBoundsException, and
                // repeated values collapse in the set.
                syncTypes.add(SyncServiceType.values()[value]);
            }
        }
        return syncTypes;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
    }

    void cancelSynchronizer() {
        // Cancellation is attempted only when the worker holds a cloud Synchronizer, and it runs
        // on a separate thread so the caller does not wait on the cancel call.
        if (synchronizer != null && synchronizer.synchronizer != null) {
            new Thread(new CancelSyncRunnable(this)).start();
        }
    }

    private boolean isSyncAllowed() {
        // Wi-Fi-only defaults to true when unset. For example, on mobile data with the default the
        // result is false; with syncWifiOnly turned off it is true.
        boolean syncWiFiOnly = syncPreferences.preferences.getBoolean("syncWifiOnly", true);
        boolean wifiConnected = NetworkUtils.instance.isWifiConnected();
        return wifiConnected || !syncWiFiOnly;
    }

    private static boolean hasValidSubscription() {
        EndUserSubscription subscription = BookariApplication.getInstance().getCloudService().getSubscription();
        return subscription.isValid();
    }

    private void resetRegistration() {
        application.getCloudService().setC2dmRegistration(new C2dmRegistration(C2dmRegistration.State.None));
    }

    /**
     * A cloud request while the cloud sync is running cancels it and clears currentSyncType, so
     * the type is re-queued and runs again from the start; any other type already running or
     * queued is skipped. Example: with BOOKARI_CLOUD running and DRM_STORE queued, requesting both
     * leaves the queue as DRM_STORE then BOOKARI_CLOUD.
     */
    private void startSyncInternal(boolean autoSync, boolean suggestedProtocolErrorIgnored, final Set<SyncServiceType> syncServiceTypes) {
        for (final SyncServiceType syncServiceType : syncServiceTypes) {
            // cancel everything if sync cloud
            if (syncServiceType == currentSyncType && syncServiceType == SyncServiceType.BOOKARI_CLOUD) {
                cancelSynchronizer();
                currentSyncType = null;
            }
            if (syncServiceType != currentSyncType && !pendingSyncTypes.contains(syncServiceType)) {
                pendingSyncTypes.add(syncServiceType);
            }
        }
        // While the field holds a thread, new types are only added to the queue, for the existing
        // worker's polling loop.
        if (synchronizer == null) {
            synchronizer = new SynchronizerThread(autoSync, suggestedProtocolErrorIgnored, application);
            synchronizer.start();
        }
    }

    private BookInfos findBook(int bookUuid) {
        return getBookariApplication().getReaderStore().findById(bookUuid);
    }

    @Override
    public synchronized void sendBroadcast(Intent intent) {
        lastBroadcast = intent;
        super.sendBroadcast(intent);
    }

    private synchronized void resendLastBroadcast() {
        if (lastBroadcast != null) {
            super.sendBroadcast(lastBroadcast);
        }
    }

    // ///////////////////////////////////////////////////
    // START SYNC
    // ///////////////////////////////////////////////////
    /*
     * methods used to start the synchronizeService
     */

    private static final String START = "START";

    private static final String EXTRA_IGNORE_SUGGESTED_PROTOCOL_ERROR = "extraSuggestedProtocolErrorIgnored";

    public static void startSync(final Context newContext, final Set<SyncServiceType> syncServiceTypes) {
        startSyncWithOptions(newContext, false, syncServiceTypes, false);
    }

    public static void startSyncFromUser(final Context newContext, final Set<SyncServiceType> syncServiceTypes, boolean fromUser) {
        startSyncWithOptions(newContext, false, syncServiceTypes, fromUser);
    }

    /**
     * Encodes the set as the ordinal array parseSyncTypes reads back, in the set's iteration
     * order; an empty set gives an empty array, which queues nothing.
     */
    public static void startSyncWithOptions(final Context newContext, final boolean autoSync, final Set<SyncServiceType> syncTypes, boolean fromUser) {
        Intent startIntent = createIntent(newContext, START);
        startIntent.putExtra("autoSync", autoSync);
        final int[] activeSyncTypesOrdinals = new int[syncTypes.size()];
        int index = 0;
        for (final SyncServiceType syncServiceType : syncTypes) {
            activeSyncTypesOrdinals[index] = syncServiceType.ordinal();
            index++;
        }
        startIntent.putExtra(EXTRA_ACTIVE_SYNC_SERVICE_TYPES, activeSyncTypesOrdinals);
        startIntent.putExtra("fromUser", fromUser);
        newContext.startService(startIntent);
    }

    /**
     * The service syncs only if lastUpdateCount exceeds its stored USN.
     */
    public static void startSyncIfNeeded(final Context newContext, final int lastUpdateCount) {
        Intent startIntent = createIntent(newContext, "START_IF_NEEDED");
        startIntent.putExtra("lastUpdateCount", lastUpdateCount);
        newContext.startService(startIntent);
    }

    /**
     * Restarts a cloud-only sync with the suggested-protocol error ignored for this run only;
     * autoSync and fromUser are unset and read as false.
     */
    public static void startSyncErrorIgnored(final Context newContext) {
        Intent startIntent = createIntent(newContext, START);
        startIntent.putExtra(EXTRA_IGNORE_SUGGESTED_PROTOCOL_ERROR, true);
        startIntent.putExtra(EXTRA_ACTIVE_SYNC_SERVICE_TYPES, new int[]{SyncServiceType.BOOKARI_CLOUD.ordinal()});
        newContext.startService(startIntent);
    }

    public static void cancelSync(final Context newContext) {
        Intent cancelIntent = createIntent(newContext, "CANCEL");
        cancelIntent.putExtra("autoSync", false);
        newContext.startService(cancelIntent);
    }

    public static void registerC2dm(final Context context, final String registrationId) {
        Intent startIntent = createIntent(context, "C2DM_REGISTER");
        startIntent.putExtra("registration_id", registrationId);
        context.startService(startIntent);
    }

    public static void unregisterC2dm(final Context context) {
        context.startService(createIntent(context, "C2DM_UNREGISTER"));
    }

    public static void reportC2dmError(final Context context, final String errorMessage) {
        Intent intent = createIntent(context, "C2DM_REGISTRATION_ERROR");
        intent.putExtra("error", errorMessage);
        context.startService(intent);
    }

    /**
     * Does nothing unless sync is enabled by feature flag and the book is synchronized; the
     * service checks auto-sync, subscription and network again before sending.
     */
    public static void uploadLastPosition(final Context context, final BookInfos book, ReaderSDK readerSDK) {
        if (FeatureFlags.coreFeatures.isSyncEnabled() && book.isSynchronized()) {
            Intent intent = createIntent(context, "UPLOAD_LAST_POSITION");
            intent.putExtra("bookUuid", book.id);
            intent.putExtra("readerSDK", readerSDK.id);
            context.startService(intent);
        }
    }

    private static Intent createIntent(Context context, String action) {
        Intent intent = new Intent(context, BackgroundSyncService.class);
        intent.setAction(action);
        return intent;
    }

    /**
     * Repeats a cloud auto-sync every delay milliseconds, first firing delay from now; a delay of
     * zero or less cancels it. The PendingIntent always has the same component, action and request
     * code 0, so rescheduling replaces the existing alarm and cancel matches it.
     */
    public static void scheduleAutoSync(Context context, long delay) {
        Intent startIntent = createIntent(context, START);
        startIntent.putExtra("autoSync", true);
        startIntent.putExtra(EXTRA_ACTIVE_SYNC_SERVICE_TYPES, new int[]{SyncServiceType.BOOKARI_CLOUD.ordinal()});
        PendingIntent pendingSync = PendingIntent.getService(context, 0, startIntent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (delay <= 0) {
            alarmManager.cancel(pendingSync);
        } else {
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, delay, pendingSync);
        }
    }

    /**
     * RegistrationIntentService also calls registerC2dm itself, so a token can reach the service
     * by both paths.
     */
    private final class TokenReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            registerC2dm(context, intent.getStringExtra("TOKEN"));
        }
    }

    /**
     * Drains pendingSyncTypes in order, adding each type's counts into one SyncResult, and always
     * ends by posting onSyncFinished to the handler, whether it synced, was not allowed to, or
     * failed.
     */
    final class SynchronizerThread extends Thread {
        private boolean autoSync;
        private final boolean suggestedProtocolErrorIgnored;
        private final BookariApplication application;
        /**
         * Non-null only while runSync is syncing the cloud; CancelSyncRunnable reaches through it
         * to cancel the current subscription sync.
         */
        Synchronizer synchronizer;

        private SynchronizerThread(boolean autoSync, boolean suggestedProtocolErrorIgnored, BookariApplication application) {
            super("Synchronizer");
            this.autoSync = autoSync;
            this.suggestedProtocolErrorIgnored = suggestedProtocolErrorIgnored;
            this.application = application;
        }

        @Override
        public final void run() {
            Thread.currentThread().setPriority(MIN_PRIORITY);
            // Silent for auto-syncs, which suppresses toasts and error dialogs from onApiError.
            syncListener = new SyncListener(BackgroundSyncService.this, application, handler, autoSync);
            boolean syncAlreadyDoneOrIdle;
            SyncServiceType syncServiceType = currentSyncType;
            // The check uses currentSyncType as it stands before any type is polled. A cloud
            // auto-sync on a disallowed network, or any cloud sync without a valid subscription,
            // skips straight to onSyncFinished. Because && binds tighter than ||, the two halves
            // are separate conditions.
            if (syncServiceType == SyncServiceType.BOOKARI_CLOUD && autoSync && !isSyncAllowed() || (syncServiceType == SyncServiceType.BOOKARI_CLOUD && !hasValidSubscription())) {
                syncAlreadyDoneOrIdle = true;
            } else {
                // If a sync is already marked running, the last broadcast is replayed, but the
                // loop below still runs.
                if (!tryBeginSync()) {
                    // already syncing: send the last notification again
                    resendLastBroadcast();
                }
                syncAlreadyDoneOrIdle = false;
            }

            if (!syncAlreadyDoneOrIdle) {
                final SyncResult syncResult = new SyncResult();
                boolean all_done = false;
                try {
                    while (!all_done) {
                        // poll returns null once the queue is empty, ending the loop; types added
                        // meanwhile by startSyncInternal are taken in the same pass.
                        currentSyncType = pendingSyncTypes.poll();
                        if (currentSyncType != null) {
                            // sync with respect to the pending sync order
                            switch (currentSyncType) {
                                case BOOKARI_CLOUD:
                                    syncResult.add(runSync());
                                    break;
                                // DRM sync runs only with at least one activation; otherwise an
                                // empty result is added.
                                case DRM_STORE:
                                    final List<? extends DrmActivation> drmActivations = application.libraryServices.drmManager.getActivations();
                                    final SyncResult drmResult = new SyncResult();
                                    if (!drmActivations.isEmpty()) {
                                        application.libraryServices.drmManager.synchronize(null, drmResult, false);
                                    }
                                    syncResult.add(drmResult);
                                    break;
                                case BRANDING_STORE:
                                    final SyncResult brandingResult = new SyncResult();
                                    syncResult.add(brandingResult);
                                    break;
                                default:
                                    break;
                            }
                            // After each type, an UPDATE notification is sent through the
                            // listener, and a second intent carries the running totals with fixed
                            // progress values.
                            SyncNotification notification = SyncNotification.UPDATE;
                            syncListener.broadcastNotification(notification, -2f, new Object[0]);
                            Intent updateIntent = new Intent("com.ixrovel.reader.android.INTENT_SYNC_NOTIFY");
                            updateIntent.putExtra("SYNC_NOTIFY_TYPE", notification.id);
                            updateIntent.putExtra("SYNC_MESSAGE", syncListener.context.getString(SyncNotificationMessages.getMessageResource(notification)));
                            updateIntent.putExtra("SYNC_PROGRESS", -200L);
                            updateIntent.putExtra("NB_ANNOTATION_OBJECTS_UPDATED", syncResult.annotationsUpdated);
                            updateIntent.putExtra("NB_BOOK_OBJECTS_UPDATED", syncResult.booksUpdated);
                            syncListener.context.sendBroadcast(updateIntent);
                        } else {
                            all_done = true;
                        }
                    }
                } catch (Exception e) {
                    Log.e("BackgroundSyncService", "sync error for " + currentSyncType, e);
                    CrashReports.report(e, Collections.<String, String>emptyMap());
                } finally {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onSyncFinished();
                        }
                    });
                }
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSyncFinished();
                    }
                });
            }
        }

        /**
         * Retries push registration if the last attempt asked for it, refreshes local books,
         * builds a Synchronizer and a DefaultSubscriptionSync from its config, and syncs only with
         * a valid subscription. Errors become an ERROR notification instead of propagating, and an
         * invalid subscription or an error yields an empty result.
         */
        private SyncResult runSync() {
            if (BackgroundSyncService.this.application.getCloudService().getC2dmRegistration().state == C2dmRegistration.State.Retry) {
                GcmRegistrationStarter.startRegistration(application);
            }

            SyncResult result = new SyncResult();
            try {
                // Clears any cancel flag left from earlier so it does not carry into this sync.
                cancelled = false;
                LocalBookManager localBookManager = LocalBookManager.peekInstance();
                localBookManager.refresh();

                synchronizer =
                    new Synchronizer(application.libraryServices, Book2.getInstance(), SyncFolderResolver.getInstance(), CoverCache.getInstance(),
                            NoteFileManager.getInstance(), BookariApplication.getPlatformReaderSdk(), localBookManager.bookInfos);
                Synchronizer currentSynchronizer = synchronizer;
                SyncConfig syncConfig = currentSynchronizer.createConfig(suggestedProtocolErrorIgnored);
                // Published on currentSync so CancelSyncRunnable can cancel it, and unset once
                // sync returns.
                SubscriptionSync subscriptionSync = currentSynchronizer.currentSync = new DefaultSubscriptionSync(syncConfig);
                EndUserSubscription subscription = currentSynchronizer.cloudService.getSubscription();
                result = new SyncResult();
                if (subscription.isValid()) {
                    result = subscriptionSync.sync(subscription, syncListener);
                }
                currentSynchronizer.currentSync = null;
                BackgroundSyncService.setRunning(false);
            } catch (Exception e) {
                Log.e("BackgroundSyncService", "Sync error: " + e.getMessage(), e);
                syncListener.notifyStatus(SyncNotification.ERROR);
            } finally {
                // Cleared in every case so cancelSynchronizer stops targeting a finished sync.
                synchronizer = null;
            }
            return result;
        }

        /**
         * Clears syncing, the saved broadcast, any queued types and the current type, sends
         * FINISH, then stops the service; types queued after the loop ended but before this runs
         * are discarded.
         */
        protected final void onSyncFinished() {
            syncing = false;
            lastBroadcast = null;

            pendingSyncTypes.clear();
            currentSyncType = null;

            syncListener.notifyStatus(SyncNotification.FINISH);

            stopSelf();
        }

        /**
         * Returns false when a sync is already marked running; otherwise it sets the flag and
         * returns true.
         */
        private synchronized boolean tryBeginSync() {
            if (syncing) {
                return false;
            }

            syncing = true;
            return true;
        }
    }

    /**
     * Turns API errors into dialogs, toasts or crash reports, hides UI when silent, and handles
     * each CloudAPIError kind at most once per listener.
     */
    final class SyncListener extends BaseSyncListener {
        private boolean silent;
        private final Set<CloudAPIError> reportedErrors = EnumSet.noneOf(CloudAPIError.class);

        public SyncListener(Context context, BookariApplication application, Handler handler, boolean silent) {
            super(context, handler, application);
            this.silent = silent;
        }

        @Override
        public final void onApiError(ApiError apiError, String uiDisplayableErrorMessage) {
            CloudAPIError cloudAPIError = CloudAPIError.findByUniqueCode(apiError.uniqueCode);
            // Logged with a fresh exception to capture the call stack, even for kinds already
            // handled.
            Log.w("BackgroundSyncService", "Sync Quota Error - " + cloudAPIError.name() + " - " + uiDisplayableErrorMessage, new Exception());
            if (reportedErrors.contains(cloudAPIError)) {
                return;
            }
            if (!silent) {
                String message;
                // For a known error, a FINISH lifecycle shows a dialog and any other lifecycle
                // shows a sync_quota_error toast. An unknown error is crash-reported with both
                // messages and shown as a combined toast.
                if (cloudAPIError != CloudAPIError.UNKNOWN_ERROR) {
                    if (apiError.getDialogLifecycle() == DialogLifecyle.FINISH) {
                        showErrorDialog(SynchroConstants.getInstance().errorMessageId, apiError);
                    } else {
                        message = BackgroundSyncService.this.getString(R.string.sync_quota_error, apiError.getErrorMessage());
                        showToast(message);
                    }
                } else {
                    // We don't know the error : let's report this
                    Map<String, String> reportExtraData =
                        ImmutableMap.<String, String>builder().put("responseApiError", ContextHelper.nullSafeToString(apiError))
                            .put("errorMessage", ContextHelper.nullSafeToString(uiDisplayableErrorMessage)).build();
                    CrashReports.report(new Exception(uiDisplayableErrorMessage), reportExtraData);
                    message = apiError.getErrorMessage() + " - " + uiDisplayableErrorMessage;
                    showToast(message);
                }
            }
            // Recorded even when silent, so this listener never surfaces the same kind twice.
            reportedErrors.add(cloudAPIError);
        }

        @Override
        public final void onApiError(int messageId, ApiError apiError) {
            showErrorDialog(messageId, apiError);
        }

        @Override
        protected final void showToast(String msg) {
            if (!silent) {
                super.showToast(msg);
            }
        }

        @Override
        public final boolean isCancelled() {
            return BackgroundSyncService.this.cancelled;
        }

        @Override
        public final void setCancelled(boolean value) {
            BackgroundSyncService.this.cancelled = true;
        }
    }
}
