/*
 * Connects the app to a Dropbox account and browses it for the explorer screen. The constructor
 * reads a stored access token from the private "prefs" preferences; if one exists, initClient
 * builds or reuses the client in DropboxClientHolder. loadRootFolder, listFolder2 and
 * getTemporaryLink2 all go through that client, so they expect initClient to have run first.
 * openExplorer either opens the explorer or starts OAuth, depending on a feature flag and the
 * linked state.
 */
package com.ixrovel.android.library.services.dropbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.ixrovel.android.FeatureFlags;
import com.ixrovel.android.explorer.model.ExplorerBookEntry;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.popups.PremiumDialogPresenter;
import com.ixrovel.config.defaults.AppDefaults;

import java.util.List;

public final class DropboxManager {
    private static final String appKey = AppDefaults.dropboxAppKey;
    public boolean linked;
    public boolean syncPending;
    private DbxClientV2 client;
    private final Context context;

    public DropboxManager(Context context) {
        // The application context is kept so the manager does not hold on to the activity that
        // created it.
        this.context = context.getApplicationContext();
        String accessToken = getAccessToken();
        // Without both an app key and a token, client stays null and linked stays false.
        if (appKey != null && accessToken != null) {
            initClient(accessToken);
        }
    }

    public void initClient(String str) {
        // Only the first call builds the shared client with str; later calls reuse it and ignore
        // their argument.
        if (DropboxClientHolder.client == null) {
            DropboxClientHolder.client = new DbxClientV2(DbxRequestConfig.newBuilder("bookari").withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient())).build(), str);
        }
        if (DropboxClientHolder.client != null) {
            this.client = DropboxClientHolder.client;
            // linked reflects whether a token is stored in preferences, not the str that was
            // passed in.
            this.linked = getAccessToken() != null;
            return;
        }
        throw new IllegalStateException("Client not initialized.");
    }

    public String getAccessToken() {
        return getPreferences().getString("ACCESS_TOKEN", null);
    }

    public final ExplorerBookEntry loadRootFolder() {
        // A root entry with empty paths and "/" as its label stands for the account's top folder.
        ExplorerBookEntry explorerBookEntry = new ExplorerBookEntry(this, null, FolderMetadata.newBuilder("", "").withPathDisplay("").withPathLower("").build(), "/");
        try {
            // On DbxException the error is logged and the entry is returned with loaded left
            // unassigned.
            explorerBookEntry.loaded = ExplorerBookEntry.populate(this, listFolder2(""), explorerBookEntry);
        } catch (DbxException e2) {
            Log.e("DropboxManager", "" + e2.getMessage(), e2);
        }
        return explorerBookEntry;
    }

    public final List<Metadata> listFolder2(String str) throws DbxException {
        // The empty path lists the account root; only the entries of this one listFolder response
        // are returned.
        return this.client.files().listFolder(str).getEntries();
    }

    public final String getTemporaryLink2(Metadata metadata) {
        try {
            // Returns null if the request fails, so callers must handle a missing link.
            return this.client.files().getTemporaryLink(metadata.getPathLower()).getLink();
        } catch (DbxException e2) {
            Log.e("DropboxManager", "" + e2.getMessage(), e2);
            return null;
        }
    }

    public static void startAuthentication(Context context) {
        // The stored app key is Base64-decoded (flag 0, the default mode) before OAuth starts.
        String str = new String(Base64.decode(appKey.getBytes(), 0));
        Auth.startOAuth2Authentication(context, str);
    }

    public final void openExplorer(MnoActivity mnoActivity) {
        if (FeatureFlags.coreFeatures.isEnabled()) {
            if (this.linked) {
                mnoActivity.gotoDropboxExplorer();
                return;
            } else {
                // syncPending is set after OAuth starts; nothing in this class clears it.
                startAuthentication(mnoActivity);
                this.syncPending = true;
                return;
            }
        }
        new PremiumDialogPresenter(mnoActivity).showPremiumDialog();
    }

    public SharedPreferences getPreferences() {
        return this.context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }
}
