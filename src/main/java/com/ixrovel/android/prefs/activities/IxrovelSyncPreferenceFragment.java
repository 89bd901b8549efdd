/*
 * Builds the cloud sync settings screen from an XML resource and tailors it to the account held by
 * the cloud service. onCreatePreferences wires the folder, auto-sync, logout and upgrade controls
 * to small listener classes. It also renders usage statistics as HTML into one preference's
 * summary and removes categories that do not apply. The listeners call back into
 * applySyncFrequency, chooseSyncFolder and the cloudAccountHelper field, and folder choices go
 * under the syncFolder key that onResume reads back into the summary. firstSync must be set
 * through setFirstSync before the preferences are created, because it is only read there.
 */
package com.ixrovel.android.prefs.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceGroup;
import android.text.Html;
import android.text.Spanned;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrovel.android.cloud.login.CloudLoginManager;
import com.ixrovel.android.cloud.activities.CloudSelectFolderActivity;
import com.ixrovel.android.cloud.avatar.AvatarLoader;
import com.ixrovel.android.cloud.services.BackgroundSyncService;
import com.ixrovel.android.library.model.Book2;
import com.ixrovel.android.library.services.SyncFolderResolver;
import com.ixrovel.android.popups.SyncTokenSender;
import com.ixrovel.android.prefs.StatsFormatter;
import com.ixrovel.android.view.MnoLinearLayoutManager;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.CloudService;
import com.ixrovel.cloud.model.EndUserSubscription;
import com.ixrovel.cloud.model.Stat;
import com.ixrovel.cloud.preferences.RefreshFrequency;
import com.ixrovel.widgets.ViewPreferenceScreenCompat;
import org.apache.commons.lang.StringUtils;

public class IxrovelSyncPreferenceFragment extends AbsPreferenceFragment {

    /**
     * Created in onCreatePreferences and used by LogoutClickListener to show the logout dialog.
     */
    CloudLoginManager cloudAccountHelper;
    /**
     * Shows the resolved sync folder as its summary; SyncFolderChoiceListener also updates it
     * directly.
     */
    ViewPreferenceScreenCompat syncFolderPreference;
    private CloudService cloudManager;
    /**
     * Read only while the screen is built. When true, it enables the folder widgets and removes
     * the account preference that holds the logout and upgrade buttons.
     */
    private boolean firstSync = false;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        // The host must be an EditIxrovelSyncPreferences, since it is handed to CloudLoginManager
        // and its toolbar is used below; any other activity fails this cast.
        EditIxrovelSyncPreferences activity = (EditIxrovelSyncPreferences) getActivity();
        addPreferencesFromResource(R.xml.preferences_bookari_sync);
        cloudManager = application.getCloudService();

        this.cloudAccountHelper = new CloudLoginManager(activity, application, activity);

        syncFolderPreference = (ViewPreferenceScreenCompat) findPreference("displaySyncFolder");
        // The folder widgets are enabled only on first sync, so setFirstSync has to run before
        // this method.
        syncFolderPreference.setWidgetsEnabled(firstSync);
        syncFolderPreference.setWidgetClickListener(R.id.sync_folder_settings, new ChooseSyncFolderClickListener(this));

        Preference usageStatistics = findPreference("displayUsageStatistics");
        EndUserSubscription endUserSubscription = cloudManager.getSubscription();
        AvatarLoader.setPreferenceAvatar(usageStatistics, getActivity());
        usageStatistics.setTitle(endUserSubscription.getAccountName());
        StatsFormatter statsFormatter = new StatsFormatter(getActivity());

        // Non-restricted accounts get the full statistics summary. Restricted accounts get only
        // their email, and only when it differs from the account name.
        final boolean standardAccount = !cloudManager.isRestrictedAccount();
        if (standardAccount) {
            final boolean showBooksAndAnnotations = !cloudManager.isRestrictedAccount();
            StringBuilder sb = new StringBuilder("<body>");
            // A plan name, when present, leads the summary in upper case, followed by a blank
            // line.
            if (endUserSubscription.getFeatures().getPlanName() != null) {
                sb.append("<font color=\"grey\">");
                sb.append(StringUtils.upperCase(endUserSubscription.getFeatures().getPlanName()));
                sb.append("</font>");
                sb.append("<br/>");
                sb.append("<br/>");
            }
            Stat diskSpaceStat = endUserSubscription.getDiskSpaceStat();
            sb.append("<font color=\"").append(statsFormatter.valueColor).append("\"><strong>");
            // Both the used value and the maximum are divided by 1024*1024 before display, to
            // match the megaoctet label appended after the used value.
            sb.append(diskSpaceStat.value / (1024 * 1024)).append(" ");
            sb.append(statsFormatter.context.getString(R.string.megaoctet));
            sb.append("</strong></font>");
            sb.append("<font color=\"").append(statsFormatter.maxValueColor).append("\"> / ");
            sb.append(diskSpaceStat.maxValue / (1024 * 1024)).append("</font>");

            // Usage follows the value and maximum; books and annotations then come on their own
            // lines.
            statsFormatter.appendUsage(sb, diskSpaceStat);
            if (showBooksAndAnnotations) {
                sb.append("<br/>");
                statsFormatter.appendStat(sb, R.string.stats_books, endUserSubscription.getBooksStat());
                sb.append("<br/>");
                statsFormatter.appendStat(sb, R.string.stats_annotations, endUserSubscription.getAnnotationsStat());
            }

            sb.append("</body>");
            Spanned html = Html.fromHtml(sb.toString());
            usageStatistics.setSummary(html);

        } else if (!StringUtils.equals(endUserSubscription.getAccountName(), endUserSubscription.getUserEmail())) {
            Spanned html = Html.fromHtml("<body>" +
                    "<font color=\"" + statsFormatter.valueColor + "\"><strong>" + endUserSubscription.getUserEmail() + "</strong></font>" +
                    "</body>");
            usageStatistics.setSummary(html);
        }

        // Auto-sync frequency changes go to applySyncFrequency, which reschedules background sync.
        Preference syncAutoPref = findPreference("syncAuto");
        syncAutoPref.setOnPreferenceChangeListener(new SyncPreferenceChangeListener(this));

        // This preference carries the logout and upgrade buttons, and its widgets are always
        // enabled.
        ViewPreferenceScreenCompat disableBookariSyncAccountPref = (ViewPreferenceScreenCompat) findPreference("disableBookariSyncAccount");
        disableBookariSyncAccountPref.setWidgetsEnabled(true);
        disableBookariSyncAccountPref.setWidgetClickListener(R.id.logout_settings,
                new LogoutClickListener(this));
        disableBookariSyncAccountPref.setWidgetClickListener(R.id.upgrate_settings,
                new UpgradeClickListener(activity));


        PreferenceGroup cloudSyncAccount = (PreferenceGroup) findPreference("CloudAccountCategory");
        // On first sync the account preference is removed from its category. Otherwise the upgrade
        // button is hidden when the subscription cannot upgrade or the account is restricted, and
        // refreshWidgets applies the visibility map.
        if (firstSync) {
            removeFromGroup(cloudSyncAccount, disableBookariSyncAccountPref);
        } else {
            boolean canUpgradeSubscription = cloudManager.getSubscription().getFeatures().isCanUpgrade();
            boolean hasUpgraded = cloudManager.isRestrictedAccount();
            if (!canUpgradeSubscription || hasUpgraded) {
                disableBookariSyncAccountPref.widgetVisibility.put(R.id.upgrate_settings, false);
                disableBookariSyncAccountPref.refreshWidgets();
            }
        }

        // Restricted accounts get an empty category title and the my_account toolbar title; others
        // keep the category title and show bookari_sync.
        boolean hasCloudAccount = cloudManager.isRestrictedAccount();
        if (hasCloudAccount) {
            cloudSyncAccount.setTitle("");
        }
        activity.toolbar.setTitle(hasCloudAccount ? R.string.my_account : R.string.bookari_sync);

        boolean isFactorReleaseAccount = cloudManager.isRestrictedAccount();
        boolean isBookariSyncEnabled = cloudManager.isSyncEnabled();
        // The sync settings and notification categories stay only when sync is enabled and the
        // account is not restricted. The start options category is removed under the same
        // condition below.
        if (!isBookariSyncEnabled || isFactorReleaseAccount) {
            removePreference(findPreference("CloudSyncSettingsCategory"));
            removePreference(findPreference("CloudSyncNotificationsCategory"));
        }

        PreferenceGroup cloudSyncStartOptionPrefs = (PreferenceGroup) findPreference("CloudSyncStartOptionsCategory");
        if (isBookariSyncEnabled && !isFactorReleaseAccount) {
            if (isFactorReleaseAccount) {
                removeFromGroup(cloudSyncStartOptionPrefs, findPreference("syncLastPageReadPosition"));
            }
        } else {
            removePreference(cloudSyncStartOptionPrefs);
        }
    }

    /**
     * Parses the chosen frequency string and reschedules background sync with its interval in
     * milliseconds, or with 0 when the subscription is not valid. It returns true unconditionally,
     * so the new value is stored.
     */
    final boolean applySyncFrequency(Object newValue) {
        RefreshFrequency frequency = RefreshFrequency.from((String) newValue);
        long interval = 0L;
        EndUserSubscription endUserSubscription = cloudManager.getSubscription();
        if (endUserSubscription.isValid()) {
            interval = frequency.milliseconds;
        }
        BackgroundSyncService.scheduleAutoSync(application, interval);

        return true;
    }

    /**
     * Sends the account token through SyncTokenSender; the upgrade button reaches it via
     * UpgradeClickListener.
     */
    static final void showAccountDialog(EditIxrovelSyncPreferences activity) {
        SyncTokenSender.sendAccountToken(activity);
    }


    /**
     * Affects only preferences built afterwards, so call it before onCreatePreferences.
     */
    public void setFirstSync(boolean firstSync) {
        this.firstSync = firstSync;
    }

    /**
     * Re-reads the stored syncFolder on every resume, so the summary shows the currently stored
     * path in resolved form whenever the screen returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        SyncFolderResolver syncFolderResolver = SyncFolderResolver.getInstance();
        final String syncFolder = syncFolderResolver.resolvePath(getPrefs().getString("syncFolder", null));
        syncFolderPreference.setSummary(syncFolder);
    }

    /**
     * When the stored folder equals the library root after normalization, the folder picker opens
     * directly. Otherwise a dialog offers the default folder or a custom choice, and
     * SyncFolderChoiceListener handles the selection.
     */
    public void chooseSyncFolder() {
        SyncFolderResolver syncFolderResolver = SyncFolderResolver.getInstance();
        String syncFolderPath = getPrefs().getString("syncFolder", null);
        final String syncFolder = syncFolderResolver.resolvePath(syncFolderPath);
        final String hostFolder = Book2.getInstance().getRootFolder();

        // Normalizing without trailing separators makes /x/books/ and /x/books compare equal;
        // StringUtils.equals also treats two nulls as equal.
        boolean isThisHostRoot = StringUtils.equals(org.apache.commons.io.FilenameUtils.normalizeNoEndSeparator(hostFolder),
                org.apache.commons.io.FilenameUtils.normalizeNoEndSeparator(syncFolder));
        if (isThisHostRoot) {
            openSelectFolderActivity(syncFolder);

        } else {
            // Let the user pick between the default folder and a custom one
            com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter adapter =
                    new com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter(new SyncFolderChoiceListener(this, syncFolder));

            // The order of these two items fixes the positions SyncFolderChoiceListener checks: 0
            // resets to the default folder, 1 opens the picker.
            adapter.add(new com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem.Builder(getActivity()).content(R.string.default_).build());
            adapter.add(new com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem.Builder(getActivity()).content(R.string.choose).build());

            new MaterialDialog.Builder(getActivity())
                    .title(R.string.sync_folder)
                    .adapter(adapter, new MnoLinearLayoutManager(getActivity(), 1, false))
                    .negativeText(R.string.cancel_label)
                    .show();
        }
    }

    /**
     * Opens the folder picker seeded with the given folder through the FOLDER extra.
     */
    public void openSelectFolderActivity(String syncFolder) {
        Intent intent = new Intent(getActivity(), CloudSelectFolderActivity.class);
        intent.putExtra("FOLDER", syncFolder);
        startActivity(intent);
    }
}
