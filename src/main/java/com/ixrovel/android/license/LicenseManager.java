/*
 * Keeps the app's licence state, first-use and expiry dates, licence data and an allowed flag, and
 * persists them as one "::"-separated string that is AES-encrypted into the private file
 * LICENCE_FILE with the key stored in KEY_FILE. applyLicense parses such a string, for example one
 * returned by loadLicense, into the fields, then checks expiry and saves. The LicenseListener
 * callbacks do the same for results that the strategy relays after refreshLicense starts a
 * background check. The key file must exist before saving or loading; otherwise both only log, and
 * nothing is stored or read. Most feature queries delegate to the final DefaultLicenseStrategy
 * field.
 */
package com.ixrovel.android.license;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.hw.cookie.common.AppPaths;
import com.hw.cookie.framework.security.CryptographicUtils;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.license.strategy.DefaultLicenseStrategy;
import com.ixrovel.android.license.url.LicenseUrlBuilder;
import com.ixrovel.android.partners.Partner;
import com.ixrovel.android.partners.PartnerStrategies;
import com.ixrovel.android.partners.PartnerStrategy;
import com.ixrovel.config.defaults.AppDefaults;
import com.ixrovel.util.StringUtils;
import com.ixrovel.utils.MessageParser;

import io.mikael.urlbuilder.UrlBuilder;
import io.reactivex.schedulers.Schedulers;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.io.IOUtils;
public final class LicenseManager implements LicenseListener {
    public static final String KEY_FILE = "ixrovel";
    public static final String LICENCE_FILE = "licence";
    private static final String DATE_FORMAT = "dd/MM/yyyy";
    private static final String SEPARATOR = "::";
    public final LicenseStrategy strategy;
    public final BookariApplication context;
    private boolean allowed;
    private LicenseState state;
    /**
     * Starts as the construction time and is only replaced by a non-null date parsed in
     * applyLicense.
     */
    public Date firstUseDate;
    /**
     * Null when unset; enforceExpiry clears it whenever hasExpiry is false, so it survives only
     * while the strategy is in trial mode.
     */
    public Date expirationDate;
    /**
     * Starts empty, so hasLicenceData is false until licence data arrives.
     */
    public String licenseData;
    /**
     * Kept in memory only, so it is null after each process start and the first refreshIfStale
     * then checks.
     */
    private Date lastCheckDate;
    /**
     * The store the store tab shows (the partner strategy).
     */
    public final PartnerStrategy storeConfig;

    public LicenseManager(BookariApplication application) {
        this.context = application;
        firstUseDate = new Date();
        strategy = new DefaultLicenseStrategy(application, false);
        licenseData = "";
        state = LicenseState.VALID;
        storeConfig = getPartnerStrategy();
    }

    public final boolean isStoreEnabled() {
        return strategy.isTrialMode();
    }

    public final boolean isOfflineAllowed() {
        return strategy.isActivated();
    }

    public final boolean isUpdateRequired() {
        return strategy.needsActivation();
    }

    public final boolean isAdvancedLicense() {
        return strategy.isPaidEdition();
    }

    /**
     * Whole minutes since the epoch, floored by integer division: 119,999 ms gives 1.
     */
    private static long toMinutes(final Date date) {
        return date.getTime() / 60000;
    }

    public final void refreshIfStale() {
        // While a check is pending (setListener has been called and no callback has arrived yet),
        // no new check starts.
        if (!strategy.isListenerSet()) {
            // With no earlier check, the delta is the full minute count since the epoch, far above
            // a day, so the first call refreshes.
            final long delta = lastCheckDate == null ? toMinutes(new Date()) : toMinutes(new Date()) - toMinutes(lastCheckDate);
            final int minDelta = 60 * 24;
            // 60 * 24 = 1440 minutes; the test is strict, so a check exactly 1440 minutes later is
            // skipped and one at 1441 runs.
            if (delta > minDelta) {
                refreshLicense();
            }
        }
    }

    /**
     * Records the check time before registering, so a callback that never arrives still blocks
     * retries for a day, then asks the licence server on a background thread.
     */
    public final void refreshLicense() {
        lastCheckDate = new Date();
        // Marks the strategy as waiting, so refreshIfStale does nothing until one of its callbacks
        // clears the flag and forwards the result here.
        strategy.setListener(this);
        Schedulers.io().scheduleDirect(new LicenseCheckTask(new IxrovelService(context)));
    }

    public void createKeyFile() {
        try {
            // MODE_PRIVATE replaces any earlier key, after which loadLicense can no longer read a
            // licence saved under the old key; failures are only logged.
            CryptographicUtils.generateKey("AES", context.openFileOutput(KEY_FILE, Context.MODE_PRIVATE));
        } catch (Exception e) {
            Log.e("LicenceManager", "KEY_FILE not found or not readable", e);
        }
    }

    public String loadLicense() {
        FileInputStream key = null;
        FileInputStream in = null;
        try {
            key = context.openFileInput(KEY_FILE);
            in = context.openFileInput(LICENCE_FILE);
            // The key stream and the encrypted licence stream are passed together; the text
            // returned is the string that saveLicence built.
            return (String) CryptographicUtils.decrypt("AES", "AES/ECB/PKCS5Padding", key, in);

        } catch (Exception e) {
            // Any failure, such as a missing file, a wrong key or a bad cast, yields null instead
            // of an exception.
            Log.e("LicenceManager", "Licence state not selectedItems: " + e.getMessage());
            return null;
        } finally {
            IOUtils.closeQuietly(key);
            IOUtils.closeQuietly(in);
        }
    }

    public void applyLicense(final String message) {
        // A null message skips parsing but still runs the expiry check and the save below.
        if (message != null) {
            try {
                LicenseState parsedState;
                // Fields are read in the order saveLicence writes them: state, first-use date,
                // expiry date, licence data, allowed.
                final MessageParser parser = parseMessage(message);
                parsedState = parser.getValue(LicenseState.class);
                final Date parsedFirstUseDate = parser.nextDate();
                final Date parsedExpirationDate = parser.nextDate();
                final String parsedLicenceData = StringUtils.orDefault(parser.nextString(), "");
                final String parsedAllowed = parser.nextString();
                // Only the exact text true grants access; null, empty or TRUE give false.
                allowed = org.apache.commons.lang.StringUtils.equals(parsedAllowed, "true");
                // Missing dates keep the current values instead of clearing them.
                if (parsedFirstUseDate != null) {
                    firstUseDate = parsedFirstUseDate;
                }
                if (parsedExpirationDate != null) {
                    expirationDate = parsedExpirationDate;
                }
                applyState(parsedState, parsedLicenceData, allowed);
            } catch (final Exception e) {
                // The error is only logged and the method carries on, so the file below is
                // rewritten from the fields as they now stand.
                Log.w("LicenceManager", "Failed to parse message " + message + "\n => " + e.getMessage());
            }
        }

        // Expiry is checked before saving so a lapsed trial is written as BLOCKED.
        enforceExpiry();
        saveLicence();
    }

    public static MessageParser parseMessage(final String message) {
        final MessageParser parser = new MessageParser(message, SEPARATOR);
        parser.dateFormat = DATE_FORMAT;
        return parser;
    }

    public final boolean isBlocked() {
        return this.state == LicenseState.BLOCKED;
    }

    private void enforceExpiry() {
        // Once the expiry date has passed, the state becomes BLOCKED and the licence data is
        // cleared; allowed keeps its value.
        if (hasExpiry()) {
            if (expirationDate.before(new Date())) {
                applyState(LicenseState.BLOCKED, "", allowed);
            }
        } else {
            // Outside trial mode any expiry date, even one just parsed, is dropped.
            expirationDate = null;
        }
    }

    /**
     * Field order must match applyLicense: state::first::exp::data::allowed. Without an
     * expiry both date fields are left empty.
     */
    private void saveLicence() {
        final StringBuilder licence = new StringBuilder(this.state.toString());
        if (hasExpiry()) {
            licence
                    .append(SEPARATOR).append(formatDate(firstUseDate))
                    .append(SEPARATOR).append(formatDate(expirationDate))
                    .append(SEPARATOR)
                    .append(StringUtils.orDefault(licenseData, ""))
                    .append(SEPARATOR);
        } else {
            licence
                    .append(SEPARATOR).append(SEPARATOR)
                    .append(SEPARATOR)
                    .append(StringUtils.orDefault(licenseData, ""))
                    .append(SEPARATOR);
        }
        // Written as true or false, which the equals check in applyLicense reads back; with state
        // VALID, data abc and no expiry, the whole string is VALID::::::abc::true.
        licence.append(allowed);
        try {
            // Both files are opened here; if KEY_FILE is missing the licence is not saved, so
            // createKeyFile must have run first.
            CryptographicUtils.encrypt("AES", "AES/ECB/PKCS5Padding", context.openFileInput(KEY_FILE), context.openFileOutput(LICENCE_FILE,
                    Context.MODE_PRIVATE), licence.toString());
        } catch (FileNotFoundException e) {
            Log.w("LicenceManager", "KEY_FILE not found");
        }
    }

    public static String formatDate(final Date date) {
        // A new formatter per call, since SimpleDateFormat is not thread-safe; the fixed locale
        // keeps the text the same on every device.
        return new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).format(date);
    }

    @Override
    public final String toString() {
        return "state:" + this.state + ", first:" + formatDate(firstUseDate) + ", exp:" + formatDate(expirationDate);
    }

    private void applyState(final LicenseState newState, final String newLicenceData, final boolean allowed) {
        // Saving is skipped only when nothing changed and there is no expiry; with an expiry the
        // file is rewritten every time.
        if (newState == this.state && !hasExpiry() && this.licenseData.equals(newLicenceData) && this.allowed == allowed) {
            return;
        }
        this.state = newState;
        this.licenseData = newLicenceData;
        this.allowed = allowed;
        saveLicence();
    }

    @Override
    public final void updateState(final LicenseState newState, final String newLicenceData, final boolean allowed) {
        // Reached through the strategy when a check returns; the new state is applied first, then
        // a passed expiry can still block it.
        applyState(newState, newLicenceData, allowed);
        enforceExpiry();
    }

    @Override
    public final void updateStateWithExpiry(final LicenseState newState, final String newLicenceData, final Date expirationDate, final boolean allowed) {
        // Set before applyState so the save inside it already writes the new date.
        this.expirationDate = expirationDate;
        applyState(newState, newLicenceData, allowed);

        final SharedPreferences.Editor edit = context.getPreferences().edit();
        // The expiry is also kept in the app preferences under prefDate as epoch milliseconds;
        // apply writes it in the background.
        edit.putLong("prefDate", this.expirationDate.getTime());
        edit.apply();

        enforceExpiry();
    }

    @Override
    public final void onLicenseChecked() {
        enforceExpiry();
    }

    public final boolean hasExpiry() {
        // The strategy is always a DefaultLicenseStrategy, which keeps the base isTrialMode of
        // false, so this is always false.
        return strategy.isTrialMode() && expirationDate != null;
    }

    public final String getNotesDbName() {
        return strategy.getUserAgent();
    }

    public final boolean hasLicenceData() {
        return !StringUtils.isEmpty(licenseData);
    }

    public final String getLicenceFileName() {
        return strategy.getLicenceFileName();
    }

    public final PartnerStrategy getPartnerStrategy() {
        // Falls back to the default partner strategy when the licence strategy does not also
        // implement PartnerStrategy.
        if (strategy instanceof PartnerStrategy) {
            return (PartnerStrategy) strategy;
        }
        return PartnerStrategies.getDefault();
    }

    public final Partner getPartner() {
        return storeConfig.getPartner();
    }

    public final PartnerStrategy.DownloadBooks getDownloadBooks() {
        return storeConfig.getDownloadBooks();
    }

    /**
     * Support (help) comes with the advanced licence, as the help link of the settings.
     */
    public final boolean hasSupport() {
        return isAdvancedLicense();
    }

    public final boolean isStrategyEnabled() {
        return strategy.isActivatedNow();
    }

    public static String getDictionaryPath() {
        return AppPaths.BASE_DIR + "Assimil/dictionaries/";
    }

    public final String buildOpdsFeedUrl() {
        final LicenseUrlBuilder luBuilder = new LicenseUrlBuilder(context);
        // The path ends with the device's language code, for example /api/opdsFeed/de for German.
        UrlBuilder builder = UrlBuilder.fromString(LicenseUrlBuilder.LICENSING_URL)
                .withPath("/api/opdsFeed/" + Locale.getDefault().getLanguage());

        // A set, so a default folder named android is sent only once; its iteration order, and
        // therefore the parameter order, is not fixed.
        final Set<String> categories = new HashSet<>();
        Collections.addAll(categories, AppDefaults.defaultFolders);
        categories.add("android");

        for (String category : categories) {
            // Each category becomes a repeated c parameter; the returned builder is kept for the
            // next call.
            builder = builder.addParameter("c", category);
        }

        final String str = luBuilder.buildUrl(builder);
        new StringBuilder("buildOpdsFeedUrl: ").append(str);
        new StringBuilder("opds uri: ").append(str);
        return str;
    }
}
