/*
 * Answers sync questions by reading string and boolean settings and mapping them through
 * RefreshFrequency and SyncBookPref. The constructor reuses the given store when it is already a
 * PreferencesService and otherwise wraps it, so store and preferences always refer to the same
 * object.
 */
package com.ixrovel.cloud.preferences;

import com.hw.cookie.ebookreader.dao.BookInfosLookup;
import com.ixrovel.settings.PreferenceStore;

/**
 * The cloud sync settings (keys of preferences_bookari_sync.xml and the sync dialogs) over the
 * app's preferences, with the library's books for the "sync selected books only" default.
 */
public final class CloudPreferences {
    /** The settings; {@link #preferences} is the same store under the name other callers use. */
    public final PreferencesService store;
    public final PreferencesService preferences;
    public final BookInfosLookup documents;

    public CloudPreferences(PreferenceStore store, BookInfosLookup documents) {
        this.store = store instanceof PreferencesService ? (PreferencesService) store : new PreferencesService(store);
        this.preferences = this.store;
        this.documents = documents;
    }

    /** "Synchronise automatically": its frequency (every hour by default) is not NEVER. */
    public boolean isAutoSyncEnabled() {
        // A missing setting maps to HOUR, so auto sync stays on until the value NEVER or 0 is
        // stored.
        return RefreshFrequency.from(store.getString("syncAuto", null)) != RefreshFrequency.NEVER;
    }

    public boolean isAutoSyncDisabled() {
        return !isAutoSyncEnabled();
    }

    /** Whether books are synced at all ("syncBooks" not NONE). */
    public boolean isSyncEnabled() {
        // A missing or unknown value maps to ALL, so sync stays on unless NONE is stored.
        return SyncBookPref.from(store.getString("syncBooks", null)) != SyncBookPref.NONE;
    }

    /** A deletion also removes the book from the cloud and the other devices. */
    public boolean isDeleteFromEverywhere() {
        return store.getBoolean("syncDeleteFromEverywhere", false);
    }
}
