/*
 * Supplies fixed defaults for a licence strategy (never in trial mode, always activated and a paid
 * edition) and relays licence check results. setListener stores the listener, marks a check as
 * pending and publishes this object as the application's licenseState; each LicenseListener
 * callback clears that mark before forwarding to the stored listener, so the callbacks need
 * setListener to have run first. It also builds and caches a browser-style user agent from device
 * and locale values. On initialize it copies the most recently modified legacy database to the
 * current database name when that file does not exist yet.
 */
package com.ixrovel.android.license.strategy;

import android.os.Build;
import android.util.Log;

import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.license.LicenseListener;
import com.ixrovel.android.license.LicenseState;
import com.ixrovel.android.license.LicenseStrategy;
import com.ixrovel.android.store.connector.StoreConnector;
import com.ixrovel.android.store.connector.StoreConnectorType;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

abstract class BaseLicenseStrategy implements LicenseStrategy, LicenseListener {
    /**
     * One connector shared by every instance; it always names the DEFAULT connector type.
     */
    private static final StoreConnector STORE_CONNECTOR = new DefaultStoreConnector();

    private final String assimilDbName;
    private final String notesDbName;

    protected final BookariApplication application;
    /**
     * True from setListener until the next callback; LicenseManager.refreshIfStale reads it to
     * avoid starting a second check.
     */
    private boolean listenerSet;
    private LicenseListener listener;
    private String migratedVersion;
    private String userAgent;

    public BaseLicenseStrategy(final BookariApplication application) {
        this.application = application;
        this.notesDbName = "notes-de-en_UK";
        this.assimilDbName = "assimil-de-en_UK.db";
    }

    @Override
    public boolean isTrialMode() {
        return false;
    }

    @Override
    public boolean isActivated() {
        return true;
    }

    @Override
    public boolean needsActivation() {
        return !isActivated();
    }

    /**
     * Copy failures are logged and swallowed; the caller does not learn of them.
     */
    private static void copyFile(final File src, final File dst) {
        try {
            org.apache.commons.io.FileUtils.copyFile(src, dst);
        } catch (final IOException e) {
            Log.w("LicenseStrategyIxrovel", e.getMessage(), e);
        }
    }

    @Override
    public boolean isPaidEdition() {
        return true;
    }

    @Override
    public void setListener(final LicenseListener listener) {
        this.listenerSet = true;
        this.listener = listener;
        application.licenseState = this;
    }

    @Override
    public boolean isListenerSet() {
        return this.listenerSet;
    }

    @Override
    public String getMigratedVersion() {
        return migratedVersion;
    }

    @Override
    public StoreConnector getStoreConnector() {
        return STORE_CONNECTOR;
    }

    /**
     * Checked in this order; on equal modification times the earlier name wins.
     */
    protected String[] getLegacyDbNames() {
        return new String[]{"mreader.db",
                "mreader-free.db",
                "mreader-lite.db",
                "mreader-normal.db",
                "mreader-premium.db"};
    }

    @Override
    public String getOpdsUrl() {
        return "https://dw.bookari.com/opdsFeed/home?store=bookari-assimil-store";
    }

    @Override
    public boolean isActivatedNow() {
        return isActivated();
    }

    @Override
    public String getUserAgent() {
        // Built on first use and cached, so later changes to the default locale are not reflected.
        if (userAgent == null) {
            final StringBuilder sb = new StringBuilder();
            sb.append(buildUserAgent()).append(" IxrovelReader");
            userAgent = sb.toString();
        }
        return userAgent;
    }

    private synchronized String buildUserAgent() {
        final Locale locale = Locale.getDefault();
        final StringBuilder buffer = new StringBuilder();

        final String version = Build.VERSION.RELEASE;
        if (version.length() > 0) {
            buffer.append(version);
        } else {
            // default to "1.0"
            buffer.append("1.0");
        }
        buffer.append("; ");

        final String language = locale.getLanguage();
        // Language and country are lower-cased and joined with a dash: de and DE give de-de.
        if (language != null) {
            buffer.append(language.toLowerCase());
            final String country = locale.getCountry();
            if (country != null) {
                buffer.append("-").append(country.toLowerCase());
            }
        } else {
            // default to "en"
            buffer.append("en");
        }

        // add the model for the release build
        if ("REL".equals(Build.VERSION.CODENAME)) {
            // The device model is added only on release builds, whose codename is REL, and only
            // when it is not empty.
            final String model = Build.MODEL;
            if (model.length() > 0) {
                buffer.append("; ").append(model);
            }
        }

        final String id = Build.ID;
        if (id.length() > 0) {
            buffer.append(" Build/").append(id);
        }
        // For example, an empty release, locale en-US, model M1 and build ID B1 give a platform
        // part of Android 1.0; en-us; M1 Build/B1 inside fixed browser tokens.
        String userAgent = "Mozilla/5.0 (Linux; U; Android " + buffer + ") " +
                "AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";

        return userAgent;
    }

    @Override
    public void updateState(final LicenseState state, final String licenceData, final boolean allowed) {
        // The pending mark is cleared before forwarding, so a later refreshIfStale can start a new
        // check even if the listener throws.
        this.listenerSet = false;
        this.listener.updateState(state, licenceData, allowed);
    }

    @Override
    public void updateStateWithExpiry(final LicenseState state, final String licenceData, final Date expirationDate, final boolean allowed) {
        this.listenerSet = false;
        this.listener.updateStateWithExpiry(state, licenceData, expirationDate, allowed);
    }

    @Override
    public void onLicenseChecked() {
        this.listenerSet = false;
        listener.onLicenseChecked();
    }

    @Override
    public String getNotesDbName() {
        return notesDbName;
    }

    @Override
    public String getLicenceFileName() {
        return assimilDbName;
    }

    /**
     * Takes over a legacy database when the current one is missing.
     */
    @Override
    public void initialize() {
        migrateDatabase();
    }

    @Override
    public void migrateDatabase() {
        final File assimilFile = application.getDatabasePath(getLicenceFileName());
        // Does nothing once the current database file exists, so a successful copy is never
        // repeated.
        if (!assimilFile.exists()) {
            // get the last modified legacy database, to use it
            File lastModifiedFile = null;
            long lastModified = 0;
            for (final String legacyDbName : getLegacyDbNames()) {
                final File legacyFile = application.getDatabasePath(legacyDbName);
                if (legacyFile.exists()) {
                    final long modified = legacyFile.lastModified();
                    // Only a strictly newer file replaces the choice, so on ties the name listed
                    // first is kept.
                    if (modified > lastModified) {
                        lastModifiedFile = legacyFile;
                        lastModified = modified;
                    }
                }
            }
            if (lastModifiedFile != null) {
                copyFile(lastModifiedFile, assimilFile);
                // The version is what is left of the file name once the common prefix, dashes and
                // .db are removed: prefix-premium.db gives premium, and the bare prefix.db gives
                // an empty string.
                migratedVersion = lastModifiedFile.getName()
                        .replace("mreader", "")
                        .replace("-", "")
                        .replace(".db", "");
                new StringBuilder("Migrated from version ").append(migratedVersion)
                        .append(" (").append(lastModifiedFile.getAbsolutePath()).append(")");
            }
        }
    }

    private static final class DefaultStoreConnector implements StoreConnector {
        @Override
        public final StoreConnectorType getDefaultConnector() {
            return StoreConnectorType.DEFAULT;
        }
    }
}
